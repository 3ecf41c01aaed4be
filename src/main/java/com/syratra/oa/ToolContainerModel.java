/*
 * Supplies the tool buttons of a tool container. init loads the login user's tool bar, or the
 * first default bar when the user has none, and sorts its tools by position. getCount and
 * getInitParams then expose one tool per index as the icon, show mode, link and title values under
 * the same keys that ToolComponent.initParam reads.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ToolContainerModel implements HTMLTableContainerModel{

	protected LinkedList datas = new LinkedList();
	protected HTMLBasicComponent component = null;
	protected User loginUser = null;

	public int getCount(){
		return datas.size();
	}

	/**
	 * With no tools an empty map is returned; otherwise number must be below getCount, or get
	 * throws.
	 */
	public HashMap getInitParams(int number){
		HashMap result = new HashMap();
		if(datas.size()>0){
			ToolEntity tool = (ToolEntity)datas.get(number);
			String icon = tool.getIcon();
			result.put("icon",icon);

			String showmodel = tool.getShowModel();
			result.put("showmodel",showmodel);

			String link = tool.getLink();
			result.put("link",link);

			String title = tool.getTitle();
			result.put("title",title);
		}
		return result;
	}

	public void init(HttpServletRequest request) throws Exception {

		// The session must hold a loginUser; its id selects the ToolBarEntity by f_userid, and
		// only the first match is used.
		loginUser = (User)request.getSession().getAttribute("loginUser");
		LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.ToolBarEntity", "f_userid", loginUser.getID());
		if (ls.size() > 0) {
			ToolBarEntity bar = (ToolBarEntity) ls.get(0);
			// getTools returns the bar's own list, so the sort below reorders that list in place.
			datas = bar.getTools();
		} else {
			ls = EntityManager.getInstance().getObjects("com.syratra.oa.DefaultToolBarEntity");
			if (ls.size() > 0) {
				DefaultToolBarEntity defaultBar= (DefaultToolBarEntity) ls.
							get(0);
						datas = defaultBar.getTools();
			}
		}
		// If no bar is found, datas keeps its previous value, which is empty on first use.
		Collections.sort(datas, new PositionComparator());
	}

	public void service(HttpServletRequest request,
						HttpServletResponse response) throws
			Exception {

	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	/**
	 * 位置比较器.
	 */
	class PositionComparator implements Comparator {
		public int compare(Object Obj1, Object Obj2) {
			ToolEntity tool1 = (ToolEntity)Obj1;
			ToolEntity tool2 = (ToolEntity)Obj2;
			String position1 = tool1.getPosition();
			String position2 = tool2.getPosition();
			// Positions compare as strings, so "10" sorts before "9". A missing or empty position
			// sorts before any other position.
			if(position1 != null && !position1.equals("")&&position2 != null && !position2.equals("")){
				return (position1.compareTo(position2));
			}else{
				boolean empty1 = (position1 == null || position1.equals(""));
				boolean empty2 = (position2 == null || position2.equals(""));
				if(empty1 && empty2){
					return 0;
				}
				return empty1 ? -1 : 1;
			}
		}
	}
}
