/*
 * Renders the users found by HTMLAllSelectorWithSearchModel as a table inside the page's result
 * template, with one row per user holding the user's text and a checkbox. init finds the template
 * and copies its table, row and cell elements without their children, and copies the checkbox
 * markup in full. Each render, updateElement empties the template and rebuilds the table from the
 * model's current users. init must therefore run before any update, because the first render
 * deletes the markup the copies were taken from.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*------------------------------------------------------- 
 *功能:选择几种人员
 *
----------------------------------------------------------*/
public class HTMLAllSelectorWithSearchComponent extends HTMLAllCheckedTreeComponent {
	//模板结点：把查询出的人员赋到这个结点中
	Element template = null;
	/**
	 * These copies keep only the element and its attributes, so each render clones them again and
	 * fills them afresh; checkClone alone is a deep copy that keeps the checkbox markup.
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
		
		if(ExtendElement.findElements(template,"name","table").size()>0)
		{
		  Element tableOld = (Element)ExtendElement.findElements(template,"name","table").get(0);
		  tableOld.getParentNode().removeChild(tableOld);
		}
		
		//如果template有子结点,把所有子结点删除
		while(template.getChildNodes().getLength()>0)
		{
			Node node = template.getChildNodes().item(0);
			template.removeChild(node);
		}
		int length = template.getChildNodes().getLength();
		for (int i =0;i<length;i++)
			template.removeChild(template.getChildNodes().item(i));
		
		//取出数据
		LinkedList users = ((HTMLAllSelectorWithSearchModel)model).getUsers();
		// With no users the template is left empty, so an earlier result list disappears instead
		// of being shown again.
		if (users.size() == 0)
			return;
		
		Element table = (Element)this.tableClone.cloneNode(false);
		//显示人员列表
		for (int i=0;i<users.size();i++)
		{
		  
			Element tr = (Element)this.trClone.cloneNode(false);
			Element td = (Element)this.tdClone.cloneNode(false);
			Element check = (Element)this.checkClone.cloneNode(true);
			
			
			// The checkbox markup must contain an element with choice="true", or get(0) fails. Its
			// name attribute is replaced with the user's ID, which is how a ticked box identifies
			// its user.
			Element choice =(Element)ExtendElement.findElements(check,"choice","true").get(0);
			String str = choice.getAttribute("name");
			str = str.replaceAll(str,((User)users.get(i)).getID());
			choice.setAttribute("name", str);
			
			
			String onclick = choice.getAttribute("onclick");
			// Each "result" in the handler gets this component's sequence name as a prefix. For
			// example, a component named 17 turns result into a17_result, which keeps the handlers
			// of several selectors on one page apart.
			onclick = onclick.replaceAll("result", "a"+name.concat("_result"));
			
			choice.setAttribute("onclick", onclick);
			
			
			//从人员中取出内容
			String temp = ((User)users.get(i)).toString();
			//显示内容
			td.appendChild(this.getPage().getDocument().createTextNode(temp));
			//显示复选框
			
			td.appendChild(check);
			tr.appendChild(td);
		    table.appendChild(tr);	
		}
		template.appendChild(table);
		
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.service(request, response);
	}

	
	
	

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		template = (Element)ExtendElement.findElementsByTagName(element,"template","name","resulttemplate").get(0);
		
		Element table = (Element)ExtendElement.findElements((Element)template.getParentNode(),"name","table").get(0);
		Element tr = (Element)ExtendElement.findElements(template,"name","tr").get(0);
		Element td = (Element)ExtendElement.findElements(template,"name","td").get(0);
		Element check = (Element)ExtendElement.findElements(template,"name","check").get(0);
		
		this.tableClone = (Element)table.cloneNode(false);
		this.trClone = (Element)tr.cloneNode(false);
	    this.tdClone = (Element)td.cloneNode(false);
	    this.checkClone = (Element)check.cloneNode(true);
	    
	}
	

}
