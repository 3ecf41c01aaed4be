/*
 * Renders a list of users as a table of checkboxes inside a page template, extending the
 * checked-tree component. init finds the element named resulttemplate and captures bare prototypes
 * of the table, row, cell and checkbox markup. updateElement then empties that template and
 * rebuilds one row per user from the HTMLAllSelectorWithSearchModel held in model, ticking the
 * users the model reports as selected. init must run before updateElement, because the prototypes
 * are read there and the template's original children are gone after the first update.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLAllCheckedTreeComponent;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Description: </p>
 * 稍稍改造一下checkedtree
 */
public class HTMLAllSelectorWithSearchComponent extends HTMLAllCheckedTreeComponent {
    /**
     * Container whose children are replaced on every update; set in init.
     */
    Element template = null;
    /**
     * Prototypes captured in init, before the template is emptied; table, row and cell are shallow
     * copies, so they keep their attributes but have no children.
     */
    private Element tableClone = null;
    private Element trClone = null;
    private Element tdClone = null;
    private Element checkClone = null;
    
    
    public HTMLAllSelectorWithSearchComponent(HTMLBasicComponent parent) throws Exception {
         super(parent);
         
    }
   
    protected void updateElement() throws Exception {
        super.updateElement();
        if (ExtendElement.findElements(template, "name", "table").size() > 0) {
            Element tableOld = (Element) ExtendElement.findElements(template, "name", "table").get(0);
            tableOld.getParentNode().removeChild(tableOld);            
        }
        
        // Always removes item 0, because the NodeList is live and shrinks with each removal.
        while (template.getChildNodes().getLength() > 0){
            Node node = template.getChildNodes().item(0);
            template.removeChild(node);
        }
        int length= template.getChildNodes().getLength();
        for (int i = 0; i < length; i ++){
            template.removeChild(template.getChildNodes().item(i));
        }
        
        HTMLAllSelectorWithSearchModel aModel = (HTMLAllSelectorWithSearchModel) model;
        LinkedList users = aModel.getUsers();
        // An empty user list leaves the template empty, with no table at all.
        if (users.size() == 0 ){
            return;
        }
        
        Element table = (Element) tableClone.cloneNode(false);
        for (int i=0; i<users.size(); i++) {
            if (users.get(i) != null) {
          	 User user = (User) users.get(i);
               Element tr	= (Element) trClone.cloneNode(false);
               Element td	= (Element) tdClone.cloneNode(false);
               // The checkbox prototype is a deep copy, so it still contains the element marked
               // choice="true" that the next line looks up.
               Element check	= (Element) checkClone.cloneNode(true);
               Element choice = (Element) ExtendElement.findElements(check, "choice", "true").get(0);
               if (isSelected(user)){
                  choice.setAttribute("checked", "checked");
    			   }
               // Every "result" in the click handler is rewritten with the component name; with
               // name "sel", a reference to result becomes asel_result.
               choice.setAttribute("onclick", choice.getAttribute("onclick").replaceAll("result", "a" + name.concat("_result")));
               String str = choice.getAttribute("name");
               str = str.replaceAll(str, user.getID());
               choice.setAttribute("name", str);
               String temp = user.toString();
               // Each cell holds the user's toString text followed by the checkbox, one cell per
               // row.
               td.appendChild(getPage().getDocument().createTextNode(temp));
               td.appendChild(check);
   				tr.appendChild(td);
    				table.appendChild(tr);
            }
        }
        template.appendChild(table);
    }
    
    /**
     * Membership uses the list's contains, so it depends on User equality.
     */
    private boolean isSelected(User user){
       	return ((HTMLAllSelectorWithSearchModel) model).getSelectedUsers().contains(user);
	}
    
    
    public void service(HttpServletRequest req, HttpServletResponse res) throws Exception {
        super.service(req, res);
    }
    
    
    public void init(HttpServletRequest request, Element e) throws Exception{
        super.init(request, e);
        template = (Element) ExtendElement.findElementsByTagName(element, "template", "name", "resulttemplate").get(0);
        
        // The table is searched from the template's parent, while row, cell and checkbox are
        // searched inside the template; each lookup takes the first match and fails if none
        // exists.
        Element table	= (Element) ExtendElement.findElements((Element)template.getParentNode(), "name", "table").get(0);
  			Element tr			= (Element) ExtendElement.findElements(template, "name", "tr").get(0);
  			Element td			= (Element) ExtendElement.findElements(template, "name", "td").get(0);
  			Element check = (Element) ExtendElement.findElements(template, "name", "check").get(0);
   		tableClone = (Element)table.cloneNode(false);
    		trClone = (Element)tr.cloneNode(false);
    		tdClone = (Element)td.cloneNode(false);
    		checkClone = (Element)check.cloneNode(true);
    }

    
}
