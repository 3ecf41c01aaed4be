/*
 * Tree model for a selection popup: after the base init it remembers which opener element receives
 * the choice. setResult passes the value to the inherited disposeSelectResult under that name.
 * service, when asked to really submit, makes the page submit the opener's first form and close
 * the window.
 */
package com.syratra.oa;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReturnValueForOpenerModel extends DisposeSelectResultTreeModel
{
    private String elementName = "";
    
    public void init(HttpServletRequest request) throws Exception
    {
        super.init(request);
        // This may be null when the parameter is absent; setResult then sends nothing.
        elementName = request.getParameter("elementname");
    }
    
    public void service(HttpServletRequest request, HttpServletResponse response)
    {
        String reallsubmit = request.getParameter("reallysubmit");
        if (reallsubmit != null && reallsubmit.equals("reall"))
        {
            component.getPage().showMessage("opener.document.forms[0].submit();window.close();");
        }
    }
    
    public void setResult(String value) throws Exception
    {
        if (disposeSelectResult != null && elementName != null && !elementName.equals(""))
        {
            disposeSelectResult.dispose(elementName, value);
        }
    }
}
