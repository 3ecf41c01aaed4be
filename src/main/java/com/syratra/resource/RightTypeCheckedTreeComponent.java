/*
 * Renders a resource tree with checkboxes on its leaves and keeps pending toggles in a list that
 * lasts across requests. Each request's "a"+name+"_result" parameter flips entries into or out of
 * that list. A checkbox is shown checked when the model's stored state and the entry's presence in
 * the list differ. A non-empty "reallysubmit" parameter passes the list to the model's setResult,
 * which applies the toggles.
 */
package com.syratra.resource;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RightTypeCheckedTreeComponent extends ResourceTreeComponent {

	public RightTypeCheckedTreeComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}
	
	/**
	 * Pending toggles keyed by model ID, with ".rightType" added for RightNodes; kept for the life
	 * of this component.
	 */
	protected LinkedList changed=new LinkedList();
	
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}
	
	protected void updateElement() throws Exception {
		super.updateElement();
		LinkedList list = ExtendElement.findElements(element,"name","result");
		if (list.size() > 0) {
			Element result = (Element) list.get(0);
			// Renamed so the field submits as the "a"+name+"_result" parameter that service reads.
			result.setAttribute("name","a"+name.concat("_result"));
		}
	}
	
	protected void setNode(Element node, Object modelNode) throws Exception {
		super.setNode(node, modelNode);
		Element check = (Element) ExtendElement.findElements(node,"type","checkbox").get(0);
		setCheckNode(check, node, modelNode);
	}
	
	//树结构中叶节点与非叶节点分除理
	protected void setCheckNode(Element check, Element node, Object modelNode) throws Exception {
		// A node is a leaf when the model gives it no children; non-leaf nodes lose their
		// checkbox.
		if(((HTMLCheckedTreeModel) model).getChildNodes(modelNode).size() == 0) {
			if(modelNode instanceof RightNode){
				String name=((RightNode)modelNode).getNodeName();
				// The checkbox is named "resourceId.rightType", the form the model splits at the
				// dot.
				check.setAttribute("name",name+"."+((RightNode)modelNode).getRightType());
				setChecked(check,modelNode);
				// Every "result" in the click script is rewritten to the renamed field name.
				check.setAttribute("onclick",check.getAttribute("onclick").replaceAll("result","a"+this.name.concat("_result")));
			}else{
				String name=((HTMLCheckedTreeModel) model).getID(modelNode);
				check.setAttribute("name",name);
				setChecked(check,modelNode);
				check.setAttribute("onclick",check.getAttribute("onclick").replaceAll("result","a"+this.name.concat("_result")));
			}
		} else {
			Element c = (Element) ExtendElement.findElements(node,"type","checkbox").get(0);
			c.getParentNode().removeChild(c);
		}
	}
	
	//处理节点的check是否被选中的方法
	//根据model的getChecked方法的返回值判断是否需要checked
	private void setChecked(Element check,Object modelNode)
	{
		String rightType = "";
		if(modelNode instanceof RightNode)
		{
			// The suffix is added to the model's ID to form the key looked up in changed.
			rightType = rightType+"."+((RightNode)modelNode).getRightType();//定义权限种类的后缀
		}
		try{
			// The shown state is the stored state flipped when the key is pending in changed.
			if(changed.size()>0)
			{
				if(!((HTMLCheckedTreeModel)model).getChecked(modelNode))//如果该节点一开始没有权限
				{//如果changed队列中存在那么表示需要授予这项权限
					if(changed.contains(((HTMLCheckedTreeModel)model).getID(modelNode)+rightType))
					{
						check.setAttribute("checked","checked");
					}
					else check.removeAttribute("checked");
				}
				else
				{//如果该节点一开始有权限
					//如果changed队列中存在那么表示需要撤消这项权限
					if(!changed.contains(((HTMLCheckedTreeModel)model).getID(modelNode)+rightType))
					{
						check.setAttribute("checked","checked");
					}
					else check.removeAttribute("checked");
				}
			}
			else if(changed.size()==0)
			{
				if(((HTMLCheckedTreeModel)model).getChecked(modelNode)) check.setAttribute("checked","checked");
				else check.removeAttribute("checked");
			}
		}
		catch(Exception e)
		{
			// A model exception is only printed, and the checkbox keeps whatever it had.
			e.printStackTrace();
		}
	}
	
	//每次提交的结果与changed队列比较，已存在的移除，不存在的加入
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String result = request.getParameter("a" + name + "_result");
		if (result != null) {
			Iterator iter=Tools.stringToLinkedList(result).iterator();
			String full;
			while(iter.hasNext()){
				full=(String)iter.next();
				// Submitting an entry already pending cancels it, so two clicks leave no change.
				if(changed.contains(full)) changed.remove(full);
				else changed.add(full);
			}
		}
		String reallsubmit=request.getParameter("reallysubmit");
		if(reallsubmit!=null)
		{//reallsubmit用来区分用户是点模型树还是真正的确定按钮提交。
			// Changes are applied only on a non-empty reallysubmit with pending entries; other
			// submits just move through the tree.
			if(changed.size() > 0&&!reallsubmit.equals("")) ((HTMLCheckedTreeModel) model).setResult(Tools.LinkedListTostring(changed));
		}
		super.service(request, response);
	}
	
}
