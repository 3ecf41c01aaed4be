/*
 * Handles the personal style chooser. After the base service, action=submit with a styleid assigns
 * that CssStyle to the session's login user and saves the user. action=reset_style assigns a
 * CssStyle whose id is empty instead. Both then close the page with a script that reloads the top
 * window. getOptions supplies every CssStyle for the selection list.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.adapter.UniversalResourceEntityAdapter;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PersonalStyleEntity extends UniversalResourceEntityAdapter {
	
	private static final long serialVersionUID = 3823580980296149126L;
	
	public PersonalStyleEntity(){
		
	}
	public PersonalStyleEntity(Hashtable hashtable) {
		super(hashtable);
	}
	@SuppressWarnings("unchecked")
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		try{
			super.service(request,response);
			String action = request.getParameter("action");
			if(action != null && action.equals("submit")){
				
				String styleId = request.getParameter("styleid");
				if(styleId != null && !styleId.equals("")){
					User user = (User) request.getSession().getAttribute(
					  	 "loginUser");
					CssStyle style = (CssStyle)EntityManager.getInstance().getObject(styleId);
					user.setCssStyle(style);
					user.update();
					this.getComponent().getPage().close("top.location.reload();");
				}
			}
			if(action != null && action.equals("reset_style")){
				User user = (User) request.getSession().getAttribute("loginUser");
				Hashtable hash = new  Hashtable();
				hash.put("id", "");
				// Reset stores a style object that carries only an empty id, rather than clearing
				// the field.
				user.setCssStyle(new CssStyle(hash));
				user.update();
				this.getComponent().getPage().close("top.location.reload();");
			}
			
		}catch(Exception e){
			// Errors are printed and then rethrown, so the caller still receives the failure.
			System.out.println("错啦！！");
			System.out.println(e);
			e.printStackTrace();
			throw e;
		}
	}
	
	public Iterator getOptions() {
		try{
			return  EntityManager.getInstance().getObjects("com.syratra.oa.CssStyle").iterator();
		}catch(Exception ex){
			// A lookup failure yields null instead of an iterator.
			return null;
		}
	}
}
