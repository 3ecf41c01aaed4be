/*
 * Resource tree with a checkbox per node, used to pick rights. A RightNode's checkbox is named
 * "<nodeName>.<rightType>"; any other node's checkbox is named by its model id. updateElement
 * renames the "result" field to "a<name>_result", and each onclick script is rewritten to match,
 * so each tree instance keeps its own result. The checked state comes only from the model. On a
 * request with a non-empty reallysubmit parameter, service hands the submitted result string to
 * the model's setResult after the base service has run.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.ResourceTreeComponent;
import com.syratra.resource.RightNode;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ExtendRightTypeCheckedTreeComponent extends ResourceTreeComponent{
	public ExtendRightTypeCheckedTreeComponent(HTMLBasicComponent parent)throws Exception{
		super(parent);
	}

	protected void updateElement()throws Exception{
		super.updateElement();
		// Only the first element with name="result" is renamed.
		LinkedList list = ExtendElement.findElements(element, "name", "result");
		if(list.size()>0){
			Element result = (Element)list.get(0);
			result.setAttribute("name", "a" + this.name.concat("_result") );
		}
	}

	protected void setNode(Element node, Object modelNode) throws Exception {
		super.setNode(node,modelNode);
		// Every rendered node must contain a checkbox element; get(0) throws on an empty list.
		Element check = (Element) ExtendElement.findElements(node,"type","checkbox").get(0);
		this.setCheckNode(check, node, modelNode);
	}
	protected void setCheckNode(Element check, Element node, Object modelNode)
			 throws Exception{
		if (modelNode instanceof RightNode){
			String name = ((RightNode)modelNode).getNodeName();
			// A RightNode with node name "doc" and right type "read" gives a checkbox named
			// "doc.read".
			check.setAttribute("name", name+ "."+((RightNode)modelNode).getRightType());
			this.setChecked(check, modelNode);
			check.setAttribute("onclick",
							   check.getAttribute("onclick").
							   replaceAll("result", "a" + (this.name + "_result")));
		}else{
			String name = ((HTMLCheckedTreeModel) this.model).getID(modelNode);
			check.setAttribute("name",name);
			this.setChecked(check, modelNode);
			check.setAttribute("onclick",
							   check.getAttribute("onclick").
							   replaceAll("result", "a" + (this.name + "_result")));
		}
	}
	private void setChecked(Element check,Object modelNode){
		try{
			// The model's exceptions are printed and swallowed, leaving the checked attribute
			// unchanged.
			if(this.checkedTrue(modelNode)){
				check.setAttribute("checked","checked");
			}else{
				check.removeAttribute("checked");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private boolean checkedTrue(Object node){
		return ((HTMLCheckedTreeModel)this.model).getChecked(node);
	}
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		super.service(request,response);
		String reallsubmit = request.getParameter("reallysubmit");
		// The result is passed to the model only on a real submit, after the base service has
		// processed the request.
		if(reallsubmit != null && !reallsubmit.equals("")){
			String result = request.getParameter("a" + this.name + "_result");
			((HTMLCheckedTreeModel) this.model).setResult(result);
		}
	}
}
