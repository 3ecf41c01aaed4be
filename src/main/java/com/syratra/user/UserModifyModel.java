/*
 * Lets the logged-in user change their password through a form. service takes the user from the
 * session the first time it runs, keeps it in a field, and then encrypts the old, new and
 * confirmation passwords before handing all three to User.modifyPassword. The attribute methods
 * read and write that same user's attribute table, so they rely on service having run first. The
 * remaining form callbacks do nothing.
 */
package com.syratra.user;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserModifyModel implements HTMLFormModel
{
	/**
	 * Filled lazily from the session on the first service call and reused on every later call to
	 * this instance.
	 */
	User user=null;
	/**
	 * Holds the encrypted form of the last submitted old password, not the plain text.
	 */
	String oldpassword="";
	
	public void init(HttpServletRequest request) throws Exception
	{
	}

	/**
	 * Merges the form values into the live attribute table of the cached user; needs service to
	 * have set user first.
	 */
	public void updateAttributes(Hashtable ht) throws Exception
	{
		user.getAttributes().putAll(ht);
	}

	public Hashtable getAttributes() throws Exception
	{
		return user.getAttributes();
	}

	public Iterator getOptions(String name) throws Exception
	{
		return (new LinkedList()).iterator();
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		if(user==null)
		{
			user=(User)request.getSession().getAttribute("loginUser");
		}
		if(user!=null)
		{
			String oldP=request.getParameter("oldPassword");
			
			// Encrypted with the same "userpassword" key as the new passwords below, so
			// modifyPassword compares values in one form.
			oldP=EncryptTools.getEncryptDataByRight(oldP,"userpassword");
			
			String newP=request.getParameter("newPassword");
			String affirmP=request.getParameter("affirmPassword");
			oldpassword=oldP;
			// All three fields must be present; otherwise the request changes nothing.
			if (oldP != null && newP!=null && affirmP!=null)
			{
				String item="userpassword";
				newP=EncryptTools.getEncryptDataByRight(newP,item);
				affirmP=EncryptTools.getEncryptDataByRight(affirmP,item);
				user.modifyPassword(oldP, newP, affirmP);
			}
		}
	}

	public void setComponent(HTMLBasicComponent component)
	{}

	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{}
}
