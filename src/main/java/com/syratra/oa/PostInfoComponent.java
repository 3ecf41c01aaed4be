/*
 * Renders one floor of a thread page from the id, floor number and resource passed through
 * initParam, filling the template's placeholder elements with the post's content and its author's
 * forum profile. setAtts fills the portrait, face, profile link, edit link, context and member
 * elements. It also drops the selection checkbox on the thread post, so only replies can be
 * picked. loginUser is set in init and resource in initParam, and both feed the right checks in
 * replacePostID and updateElement. service passes to the form superclass only when the request
 * carries an id.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PostInfoComponent extends HTMLFormComponent implements ContainerParam{
  protected User loginUser =null;
  protected Resource resource =null;

	public void init(HttpServletRequest request,Element e) throws Exception
	{
		super.init(request,e);
		loginUser = (User)request.getSession().getAttribute("loginUser");
	}

	public PostInfoComponent(HTMLBasicComponent parent) throws Exception
	{
		super(parent);
	}

	//楼层的内容来自initParam; 页面的提交(翻页,置顶,删除)没有id, 楼层没有模型可更新
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		if (request.getParameter("id") != null)
			super.service(request, response);
	}

	public void initParam(HttpServletRequest request,HashMap params)
	{
		String floor = (String)params.get("floor");
		String id = (String)params.get("id");
		// The id comes from the container model's init parameters: the thread id for floor 1, a
		// reply id for every later floor.
		OAPost post = (OAPost)EntityManager.getInstance().getObject(id);
		Element e = getElement();
		//楼层参数
		resource = (Resource)params.get("resource");
		setFloor(e,floor);
		//设置属性值
		setAtts(e,post);
	}

	protected void setFloor(Element element,String floor){
		NodeList nl = element.getElementsByTagName("floor");
		if (nl.getLength() >0){
			Element e = (Element)nl.item(0);
			ExtendElement.replaceElementContext(e,floor);
		}
	}

	protected void setAtts(Element element,OAPost post){
		LinkedList ls = ExtendElement.findElements(element,"portrait","portrait");
		if (ls.size() > 0)
			setPortrait(ls,post);

		ls = ExtendElement.findElements(element,"face","face");
		if (ls.size() > 0)
			setFace(ls,post);

		ls = ExtendElement.findElements(element,"memberinfo","memberinfo");
		if (ls.size() > 0) replaceMemberID(ls,post);

		ls = ExtendElement.findElements(element,"modify","modify");
		if (ls.size() >0) replacePostID(ls,post);
		NodeList  nl = element.getElementsByTagName("context");
		//设置具体主题或回复内容
		if (nl.getLength() >0)	setContext(nl,post);

		nl = element.getElementsByTagName("member");
		//设置用户属性值
		if (nl.getLength() >0)	setMemberInfo(nl,post);

		//设置楼层选择框
		ls = ExtendElement.findElements(element,"type","checkbox");
		// Only a post whose entitytype is oatheme counts as the thread; a post with any other
		// type, or none, gets a checkbox.
		if (post.getAttributes().get("entitytype") !=null  && ((String)post.getAttributes().get("entitytype")).equals("oatheme")){
			//主题不需要选择框
			if (ls.size() >0){
				Element checkbox = (Element)ls.get(0);
				checkbox.getParentNode().removeChild(checkbox);
			}
		}else{
			if (ls.size() >0)	setCheckbox(ls,post);
		}
	}

	protected void setCheckbox(LinkedList list,OAPost post){
		Element checkbox = (Element)list.get(0);
		checkbox.setAttribute("name",post.getID());
		String onclick = checkbox.getAttribute("onclick");
		// Every occurrence of result in onclick becomes resultdarpent_ plus the parent component's
		// name, so a parent named list gives resultdarpent_list.
		onclick = onclick.replaceAll("result","resultdarpent_" +getParent().getName());
		checkbox.setAttribute("onclick",onclick);
	}

	protected void setPortrait(LinkedList list,OAPost post){
		Element element = (Element)list.get(0);
		PersonalInfo member = getMember(post);
		String portrait = (String)member.getAttributes().get("f_portrait");
		if ( portrait ==null || portrait.equals(""))
			element.setAttribute("src","../images/portrait_00.gif");
		else{
			element.setAttribute("src",portrait);
		}
	}

	protected void setFace(LinkedList list,OAPost post){
		Element element = (Element)list.get(0);
		String face = (String)post.getAttributes().get("f_face");
		if ( face ==null || face.equals(""))
			face = "../images/face01.gif";
		element.setAttribute("src",face);
	}

	protected void replaceMemberID(LinkedList list,OAPost post)
	{
		Element element = (Element)list.get(0);
		PersonalInfo member = getMember(post);
		String onclick = element.getAttribute("onclick");
		String open = (String)member.getAttributes().get("f_isopen");
		// The profile link gets the member's profile id only when f_isopen equals 是. Otherwise its
		// onclick is replaced by an alert, and a matching title says the profile is not public.
		if (open !=null && !open.equals("") && open.equals("是")){
			onclick = onclick.replaceAll("id=#nodeid#","id=" +member.getID());
			element.setAttribute("onclick",onclick);
		}
		else {
			element.setAttribute("onclick","alert('该会员的个人信息未公开')");
			element.setAttribute("title","该会员的个人信息未公开");
		}

	}

	protected void replacePostID(LinkedList list,OAPost post)
	{
		try{
			Element element = (Element)list.get(0);
			String userid = (String)post.getAttributes().get("userid");
			User user = (User)EntityManager.getInstance().getObject(userid);
			// The edit link stays for the post's author or for a user holding the 维护帖子 right on
			// the resource, and is removed for anyone else. Any exception is printed and leaves
			// the element as it was.
			if (!user.equals(loginUser) && !LicensePolicyTool.hasRight(loginUser,resource,"维护帖子"))
			//删除修改功能
			{
				element.getParentNode().removeChild(element);
			}else{
				String onclick = element.getAttribute("onclick");
				onclick = onclick.replaceAll("id=#nodeid#","id=" +post.getID());
				String entityType = (String)post.getAttributes().get("entitytype");
				// Replies, with entitytype oapost, open the reply template instead of the edit
				// template named in the onclick.
				if (entityType.equals("oapost"))
					onclick = onclick.replaceAll("templatename=帖子编辑模板","templatename=帖子回复模板");
				element.setAttribute("onclick",onclick);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

	}

	protected void setContext(NodeList list,OAPost post)
	{
		for (int i= 0; i < list.getLength(); i++){
			Element e = (Element)list.item(i);
			String name = e.getAttribute("name");
			// Each context element names the post attribute it shows, and a missing attribute
			// shows as empty text.
			String value = (String)post.getAttributes().get(name);
			if (value == null  || value.equals(""))
				value ="";
			//去掉特殊字符,比如:回车
			value = value.replaceAll("\n","");
			ExtendElement.replaceElementContext(e,value);
		}
	}

	/**
	 * Looks up the personalforuminfo entity carrying the post's userid and returns the first
	 * match. Any exception, including get(0) on an empty result list, gives null.
	 */
	protected PersonalInfo getMember(OAPost post){
		try{
			Hashtable ht = new Hashtable();
			String userid = (String)post.getAttributes().get("userid");
			ht.put("userid",userid);
			ht.put("entitytype","personalforuminfo");
			return (PersonalInfo)EntityManager.getInstance().getObjects(PersonalInfo.class.getName(),ht).get(0);
		}catch (Exception ex){
			return null;
		}
	}

	protected void setMemberInfo(NodeList list,OAPost post){
		PersonalInfo member = getMember(post);
		for (int i= 0; i < list.getLength(); i++){
			Element e = (Element)list.item(i);
			String name = e.getAttribute("name");
			String value = (String)member.getAttributes().get(name);
			// Missing profile attributes show as empty text, and f_registertime is cut to its
			// first 10 characters below.
			if (value == null) value ="";
			//处理,去掉时分秒
			if (name.equals("f_registertime"))
				value = value.substring(0,10);
			ExtendElement.replaceElementContext(e,value);

		}
	}


	protected void updateElement() throws Exception {
		super.updateElement();

		//编辑多项按钮控制
		LinkedList ls = ExtendElement.findElements(getElement(),"allcheck","allcheck");
		if (ls.size() >0){
			Element allcheck =(Element)ls.get(0);
			String righttype = allcheck.getAttribute("righttype");
			if (!LicensePolicyTool.hasRight(loginUser,resource,righttype))
				ExtendElement.removeChilds(allcheck);
		}
	}
}
