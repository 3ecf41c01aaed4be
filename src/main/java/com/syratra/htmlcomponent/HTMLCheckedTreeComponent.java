/*
 * Renders a tree whose leaf nodes carry checkboxes, and tracks which leaves the user toggled.
 * service merges the toggled IDs posted in the a<name>_result field into changed, hands them to
 * the model when reallysubmit is reall, then lets the tree service run. Rendering shows each leaf
 * as the model's checked state flipped by membership in changed.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.Tools;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 可选树组件
 */
public class HTMLCheckedTreeComponent extends HTMLTreeComponent {
	/**
	 * 选中状态被改变的对象列表
	 */
	public LinkedList changed=new LinkedList();
	/**
	 * 构造函数
	 * @param parent 父组件
	 * @throws Exception 初始化错误
	 */
	public HTMLCheckedTreeComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	/**
	 *  覆盖初始化函数(public)
	 */
	public void init(HttpServletRequest request,Element e) throws Exception{
		super.init(request,e);
	}
	
	/**
	 * 覆盖更新页面组件函数，将结果元素名称设为与组件名相关的名称
	 */
	protected void updateElement() throws Exception{
		super.updateElement();
		// The first element named result is renamed to a<name>_result, so several trees on one
		// page post separate fields; setCheckNode rewrites the onclick references to match.
		LinkedList list=ExtendElement.findElements(element,"name","result");
		if (list.size()>0){
			Element result=(Element)list.get(0);
			result.setAttribute("name","a"+name.concat("_result"));
		}
	}
	
	/**
	 * 覆盖设置树节点函数，加入了多选框
	 */
	protected void setNode(Element node,Object modelNode) throws Exception{
		super.setNode(node,modelNode);
		// Every tree node template must hold a checkbox, or get(0) throws.
		Element check=(Element)ExtendElement.findElements(node,"type","checkbox").get(0);
		setCheckNode(check,node,modelNode);
	}
	
	/**
	 * 设置多选框属性
	 * @param check 多选框元素
	 * @param node 树节点元素
	 * @param modelNode 模型节点对象
	 * @throws Exception 设置属性出错
	 */
	protected void setCheckNode(Element check,Element node,Object modelNode) throws Exception{
		// Only leaves keep a checkbox, named by the model ID; branch nodes lose theirs below.
		if(((HTMLTreeModel)model).getChildNodes(modelNode).size()==0){
			String name=((HTMLCheckedTreeModel)model).getID(modelNode);
			check.setAttribute("name",name);
			if(changed.size()>0){
				// The shown state is the model's state flipped when the ID is in changed, so an
				// unchecked node whose ID was toggled appears checked.
				if(!((HTMLCheckedTreeModel)model).getChecked(modelNode)){
					if(!changed.contains(((HTMLCheckedTreeModel)model).getID(modelNode)))
						check.removeAttribute("checked");
					else
						check.setAttribute("checked","checked");
				}
				else{
					if(!changed.contains(((HTMLCheckedTreeModel)model).getID(modelNode)))
						check.setAttribute("checked","checked");
					else
						check.removeAttribute("checked");
				}
			}
			else if(changed.size()==0){
				if(((HTMLCheckedTreeModel)model).getChecked(modelNode))
					check.setAttribute("checked","checked");
				else
					check.removeAttribute("checked");
			}
			
			check.setAttribute("onclick",check.getAttribute("onclick").replaceAll("result","a"+this.name.concat("_result")));
		}
		else{
			Element c=(Element)ExtendElement.findElements(node,"type","checkbox").get(0);
			c.getParentNode().removeChild(c);
		}
	}
	
	/**
	 * 设置节点名称
	 */
	protected void setContextNode(Element nodeLink,Element node,Object modelNode) throws Exception{
		Text name=getPage().getDocument().createTextNode(((HTMLTreeModel)model).getName(modelNode));
		ExtendElement.replaceElementContext(nodeLink,name);
	}
	 
	 /**
	  * 覆盖服务函数 
	  */
	 public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		 String result=request.getParameter("a"+name+"_result");
		 String reallsubmit=request.getParameter("reallysubmit");
		 if(result!=null){
			LinkedList v=Tools.stringToLinkedList(result);
			for(int i=0;i<v.size();i++){
				// Each posted ID toggles its membership, so an ID clicked twice drops out of
				// changed.
				if(!changed.contains(v.get(i)))
					changed.add(v.get(i));
				else
					changed.remove(v.get(i));
			}
		 }
		 if(reallsubmit!=null){
			 if(changed.size()>0){
				 // Changes reach the model only on the reall value and only when there are some;
				 // clearing afterwards makes the model's state the new baseline.
				 if(reallsubmit.equals("reall")){
					 ((HTMLCheckedTreeModel)model).setResult(Tools.LinkedListTostring(changed));
					 changed.clear();
				 }
			 }
		 }
		 super.service(request,response);
	 }
}
