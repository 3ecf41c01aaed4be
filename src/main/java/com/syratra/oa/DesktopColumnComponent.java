/*
 * Builds one desktop column from the "默认栏目列表模板" template, given a "functionid" init parameter. An
 * id starting with a digit selects the shared "功能栏目" frame and passes the id on as a request
 * attribute; any other value is used as the column name. The matching template element gets its
 * "#page_name#" placeholders filled with the current page name. It is then imported into the page
 * document, appended under this component, and initialised.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DesktopColumnComponent extends HTMLBasicComponent implements ContainerParam
{
	public DesktopColumnComponent(HTMLBasicComponent parent) throws Exception
	{
		super(parent);
	}
	
	
	public void initParam(HttpServletRequest request,HashMap params)
	{
		try
		{
			String id = (String)params.get("functionid");
			char ch = id.charAt(0);
			
			Template t = TemplateManager.getInstance().getTemplateByName("默认栏目列表模板");
			
			// Same digit test as DesktopColumn.toString, so both agree on which values are
			// function ids.
			if(ch >= '0' && ch <= '9')
			{
				//输入的是功能id
				this.createComponent(t,"功能栏目",request,id);
			}else
			{
				this.createComponent(t,id,request);
			}
		}catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	private void createComponent(Template t,String columnname,HttpServletRequest request)
	{
		this.createComponent(t,columnname,request,null);
	}
	
	private void createComponent(Template t,String columnname,HttpServletRequest request,String functionid)
	{
		try
		{
			Element root = t.getDocument().getDocumentElement();
				
			// Takes the first element whose columnname matches; with no match get(0) fails and the
			// error is wrapped unchecked.
			Element e = (Element)ExtendElement.findElements(root,"columnname",columnname).get(0);
			this.replacePageName(e);
				
			// Import is needed because the template element belongs to another DOM document; true
			// copies its whole subtree.
			Node node = this.getPage().getDocument().importNode(e,true);
			this.getElement().appendChild(node);
			if(functionid != null)
			{
				// Set before init so the components created from the frame can read the function
				// id from the request.
				request.setAttribute("functionid",functionid);
			}
			this.init(request,this.getElement());
				
		}catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	//替换掉创建的新窗口代码中的页面名称
	private void replacePageName(Element e)
	{
		try
		{
			LinkedList ls = ExtendElement.findElementsOfAttr(e,"onclick");
			Iterator iter = ls.iterator();
			
			while(iter.hasNext())
			{
				Element element = (Element)iter.next();
				String onclick = element.getAttribute("onclick");
				// Only onclick attributes that contain the placeholder are rewritten.
				if(onclick.indexOf("page_name") != -1)
				{
					// E.g. "open('#page_name#')" on a page named main becomes "open('main')".
					onclick = onclick.replaceAll("#page_name#",this.getPage().getName());
					element.setAttribute("onclick",onclick);
				}
			}
		}catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
		
	}
}
