/*
 * Reads the request parameter resourceselected before normal rendering. The value is parsed with
 * Tools.stringToLinkedList into the inherited changed list, and the raw string is written back as
 * the value of the element named resourceselected. Then the parent service renders the tree.
 * Without the parameter, changed keeps its earlier contents.
 */
package com.syratra.resource;

import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FiltrateTreeComponentA extends FiltrateTreeComponent{
	public FiltrateTreeComponentA(HTMLBasicComponent parent) throws Exception
    {
      super(parent);
    }
    
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
      String result = request.getParameter("resourceselected");
      if (result != null)
      {
        LinkedList v = Tools.stringToLinkedList(result);
        Iterator iter = v.iterator();
        // The list is cleared only when the parameter is present, so the new ids replace the old
        // ones instead of adding to them.
        changed.clear();

        while (iter.hasNext())
        {
          Object item = iter.next();
          changed.add(item);
        }
        this.getElement("resourceselected").setAttribute("value", result);
      }
      super.service(request, response);

    }
}
