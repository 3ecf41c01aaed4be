/*
 * Renders a checkbox tree whose selection is kept as node IDs in the inherited changed list. It
 * hides the checkbox of any User node that has no stored mobile number passing check. service
 * toggles whole subtrees when a node is clicked, and on a real submit hands the selection to the
 * HTMLCheckedTreeModel before the parent class does the rest. Every isNoMobiletelephoneUser call
 * queries EntityManager, and createElement, setNode, filtrate and getObjectId all use it.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.resource.BasicResource;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class AllCheckTreeCompForShortMessage extends ExtendAllCheckTreeComponent{
	
	public AllCheckTreeCompForShortMessage(HTMLBasicComponent parent)throws Exception{
		super(parent);
	}

	public void init(HttpServletRequest request,Element e)throws Exception{
		super.init(request,e);
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
	
		// 先得到点击事件
		String result=request.getParameter("a"+name+"_result" );
		// 取是否选择Checkbox
		String action=request.getParameter("checked") ;
		String submit=request.getParameter("reallysubmit");
		// Nothing is toggled unless the click result under a<name>_result and checked=checked both
		// arrive; a submit alone only reaches the publishing step below.
		if (result!=null && action!=null && action.equals("checked")){
			//结果不为空，并且选择了选择框
			// 该结果保存在LinkedList中
			LinkedList list=Tools.stringToLinkedList(result);
			Iterator nodes=list.iterator();
			while(nodes.hasNext()){
				Object node=nodes.next();
					if(!changed.contains(node)){
			// 该节点不存在于已选择列表中，需要加入
						BasicResource resource=(BasicResource)EntityManager.getInstance().getObject((String)node);
						Collection temp=resource.getAllChildrens();
						// getObjectId drops User children without a valid mobile number, so their
						// IDs never enter changed or expandedNodes.
						Collection objs=getObjectId(temp);
						Iterator iterID=objs.iterator();
						while(iterID.hasNext()){
							String id=(String)iterID.next();
							if(!changed.contains(id)){
					//该节点号码是有的，也不存在于选择列表中，则加入。					
								changed.add(id);
							}
						}
			//所有该节点的子节点加入expandedNodes
						Iterator iter=objs.iterator();
						while(iter.hasNext()){
							Object obj=iter.next();
							if(!expandedNodes.contains(obj)){
								expandedNodes.add(obj);
							}
						}
					}else{
			// 选择列表中已经有该节点，这里是要取消选择，因此需要从选择列表中将其所有子节点删除					
						BasicResource resource=(BasicResource)EntityManager.getInstance().getObject((String)node);
						Collection temp=resource.getAllChildrens();
						Collection objs=getObjectId(temp);
						changed.removeAll(objs);
					}	
			}
		}
		// The selection is published only when it is non-empty and reallysubmit equals reall, and
		// clearing it means the next round starts empty.
		if (changed.size()>0 && submit!=null && submit.equals("reall")){
			((HTMLCheckedTreeModel)model).setResult(Tools.LinkedListTostring(changed));
			changed.clear();
		}
		//其余处理交给父类
		super.service(request,response);
	}
	
	/**
	 * Appends modelNode, then its children if it is expanded, depth first; level is the depth, so
	 * a node at level 2 gets two cloned indent blocks before its cloned tree node.
	 */
	protected void createElement(Element e,Object modelNode, int level)throws Exception{
		Element des=(Element)e.getElementsByTagName("description").item(0);
		for(int i=0;i<level;i++){
			Element block=(Element)descriptionElement.getElementsByTagName("indent").item(0);
			des.appendChild(block.cloneNode(true));
		}
		Element node=(Element)getTreeNode(modelNode).cloneNode(true);
		des.appendChild(node);
		if(isNoMobiletelephoneUser(modelNode)){
			LinkedList list=ExtendElement.findElements(node,"type","checkbox");
			Iterator checkIter=list.iterator();
			while(checkIter.hasNext()){
				Element checkbox=(Element)checkIter.next();
				checkbox.getParentNode().removeChild(checkbox);				
			}
		}
		setNode(node,modelNode);
		if(isExpanded(modelNode)){
			LinkedList ls=((HTMLTreeModel)model).getChildNodes(modelNode);
			Iterator iter=ls.iterator();
			while(iter.hasNext()){
				Object childNode=iter.next();
				createElement(e,childNode,level+1);
			}
		}
	}

	/**
	 * True only for a User whose personalinfo record is missing or whose number fails check;
	 * non-user objects count as selectable.
	 */
	private boolean isNoMobiletelephoneUser(Object obj)throws Exception{
		//不是人员类型的，一律返回false		
		if(obj instanceof User){
			//如果有手机号码则返回false		
			if(isHasMobiletelphone((User)obj)){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}			
	}
	
	private boolean isHasMobiletelphone(User user)throws Exception{
		String id=user.getID();
		Hashtable ht=new Hashtable();
		ht.put("entitytype","personalinfo");
		ht.put("userid",id);
		// Only the first personalinfo entity with a matching userid is read, and no match counts
		// as having no number.
		LinkedList list=EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity",ht);
		if(list!=null && list.size()>0){
			SimpleEntity se=(SimpleEntity)list.get(0);
			String haoMa=(String)se.getAttributes().get("f_mobiletelephone");
			return check(haoMa);
		}
		return false;
	}
	
	/**
	 * Accepts only an 11-character string starting with 13 that parses as a long: 13000000000
	 * passes, 1300000000x fails the parse and a 10-digit value fails the length test.
	 */
	private boolean check(String number){
		if(number==null || number.equals(""))return false;
		if(number.length()!=11){
			return false;
		}
		if(!number.substring(0,2).equals("13")){
			return false;
		}
		try{
			Long.parseLong(number);
			return true;
		}catch(NumberFormatException ex){
			return false;
		}
	}

	/**
	 * If any cast or lookup throws, the stack trace is printed and the IDs gathered so far are
	 * returned.
	 */
	protected Collection getObjectId(Collection objects){
		Collection result=new LinkedList();
		try{
			Iterator iter=objects.iterator();
			while(iter.hasNext()){
				BasicResource resource=(BasicResource)iter.next();
				if(isNoMobiletelephoneUser(resource)){
				}else{
					result.add(resource.getID());
				}	
			}		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Removes numberless Users from list in place; iterating a copy lets list.remove run without
	 * disturbing the iterator.
	 */
	private LinkedList filtrate(LinkedList list){
		try{
			LinkedList temp=new LinkedList();
			temp.addAll(list);
			Iterator iter=temp.iterator();
			while(iter.hasNext()){
				Object obj=iter.next();
				if(isNoMobiletelephoneUser(obj)){
					list.remove(obj);
				}
			}
			return list;	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return list;
	}	
	
	/**
	 * While level is above 1 it is decremented and each node's children are recursed into with the
	 * new value; with level 1 only the given nodes are added.
	 */
	public void setLevelNodes(LinkedList list,int level)throws Exception{
		list=filtrate(list);
		addNodes(list);//add第一层的节点
		while(level-1>0){
			level--;
			Iterator nodeIter=list.iterator();
			while(nodeIter.hasNext()){
				Object o=nodeIter.next();
				LinkedList l=((HTMLTreeModel)model).getChildNodes(o);
				setLevelNodes(l,level);
			}
		}
	}	
	
	protected void setNode(Element node,Object modelNode)throws Exception{
		LinkedList list=ExtendElement.findElements(node,"type","treelink");
		if (list.size()>0){
			Element treeLink=(Element)list.get(0);
			setTreeNode(treeLink,node,modelNode);
		}
		Element nodeLink=(Element)ExtendElement.findElements(node,"type","nodelink").get(0);
		((HTMLTreeModel)model).setContextNode(nodeLink,modelNode);
		this.setContextNode(nodeLink,node,modelNode);
		// createElement has already removed the checkbox from a numberless User's clone, so get(0)
		// would hit an empty list; the checkbox is bound only for the other nodes.
		if(!isNoMobiletelephoneUser(modelNode)){
			Element check=(Element)ExtendElement.findElements(node,"type","checkbox").get(0);
			this.setCheckNode(check,node,modelNode);
		}
	}	


}
