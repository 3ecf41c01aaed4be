/*
 * Supplies the rows of a thread page: one row for the thread post whose id comes from the request,
 * then one row per reply stored with that id as its parentid. init must run before service,
 * because service reads parentID and theme, and service fills datas, which getCount and
 * getInitParams then read. service also writes the thread title into the themetitle element and,
 * for the deleteselected action, deletes the listed entities. updatePageElement clears the
 * allcheck element's children when the session user lacks the right that element names on the
 * thread's parent resource.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class PostContainerModel implements HTMLTableContainerModel{
	protected String parentID =null;
	protected HTMLBasicComponent component =null;
	protected LinkedList datas =null;
	protected OAPost theme =null;
	protected Resource resource =null;
	protected User loginUser =null;

	public int getCount()
	{
		// The extra row is the thread post itself, so a thread with two replies gives a count of
		// 3.
		return datas.size() +1;
	}

	public HashMap getInitParams(int number)
	{
		HashMap result = new HashMap();
		// Floors are numbered from 1: row 0 is floor 1 and the thread itself, while row 2 is floor
		// 3 and shows reply datas[1].
		result.put("floor",Integer.toString(number +1));
		if (number == 0){
			result.put("id",parentID);
		} else {
			String id = ((OAPost)datas.get(number -1)).getID();
			result.put("id",id);
		}
		return result;
	}

	public void init(HttpServletRequest request) throws Exception
	{
		parentID = request.getParameter("id");
		loginUser = (User)request.getSession().getAttribute("loginUser");
		theme = (OAPost)EntityManager.getInstance().getObject(parentID);
		String pid = (String)theme.getAttributes().get("parentid");
		// The thread's parentid attribute points to the resource that updatePageElement uses for
		// its right check.
		resource = (Resource)EntityManager.getInstance().getObject(pid);
	}

	public void service(HttpServletRequest request ,HttpServletResponse response) throws Exception{
		if (parentID !=null && !parentID.equals("")){
			datas =  EntityManager.getInstance().getObjects(OAPost.class.getName(),"parentid",parentID);
		}
		//加入帖子标题
		Element e = (Element)component.getElement().getElementsByTagName("themetitle").item(0);
		String title = (String)theme.getAttributes().get("title");
		ExtendElement.replaceElementContext(e,title);

		//处理删除多项
		String action = request.getParameter("action");
		if (action !=null && action.equals("deleteselected")){
			LinkedList temp = getAllDeletedID(request);
			// Deletion runs after datas is loaded, and deleteEntities also drops each entity from
			// datas, so the rows built later in this request leave it out.
			deleteEntities(temp);
		}

	}

	private void deleteEntities(LinkedList ids){
		try{
			Iterator iter= ids.iterator();
			while(iter.hasNext()){
				String id = (String)iter.next();
				SimpleEntity se = (SimpleEntity)EntityManager.getInstance().getObject(id);
				datas.remove(se);
				se.delete(true);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private LinkedList getAllDeletedID(HttpServletRequest request){
		LinkedList result = new LinkedList();
		String IDS = request.getParameter("comid");
		if (IDS !=null && !IDS.equals("")){
			// An empty or missing comid gives an empty list, so nothing is deleted.
			result = Tools.stringToLinkedList(IDS);
		}
		return result;
	}

	public void setComponent(HTMLBasicComponent component)
	{
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
		LinkedList ls = ExtendElement.findElements(component.getElement(),"allcheck","allcheck");
		if (ls.size() >0){
			Element allcheck =(Element)ls.get(0);
			String righttype = allcheck.getAttribute("righttype");
			if (!LicensePolicyTool.hasRight(loginUser,resource,righttype)){
				ExtendElement.removeChilds(allcheck);
			}
		}
	}



}
