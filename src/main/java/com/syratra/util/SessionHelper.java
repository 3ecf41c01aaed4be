/*
 * Stores and finds pages and windows in the HTTP session. putPage places a page either in the
 * window named by the "window" parameter or directly under the page's own name. getPage looks in
 * both places, and getWindow creates missing windows on demand.
 */
package com.syratra.util;

import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.htmlcomponent.Window;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionHelper
{
	/**
	 * Creates and stores a new Window when none exists under the name, so callers always get a
	 * non-null window.
	 */
	public static Window getWindow(HttpSession session, String name)
	{
		Window window=(Window)session.getAttribute(name);
		if(window!=null)
		{
			return window;
		}
		else
		{
			window=new Window();
			session.setAttribute(name,window);
			return window;
		}
	}

	public static HTMLPage getPage(HttpSession session, String name)
	{
		HTMLPage page=(HTMLPage)session.getAttribute(name);
		if(page!=null)
		{
			return page;
		}
		// When there is no direct attribute, each Window in the session is checked for a page with
		// the requested name, which finds pages stored by putPage through a window.
		Enumeration en=session.getAttributeNames();
		while(en.hasMoreElements())
		{
			String pname=(String)en.nextElement();
			Object obj=session.getAttribute(pname);
			if(obj instanceof Window)
			{
				Window w=(Window)obj;
				page=w.getPage();
				String p=page.getName();
				if(p.equals(name))
				{
					return page;
				}
			}
		}
		return null;
	}

	public static void putPage(HttpServletRequest request, HTMLPage page)
	{
		HttpSession session=request.getSession();
		String window=request.getParameter("window");
		if(window!=null && !window.equals(""))
		{
			getWindow(session,window).setPage(page);
		}
		else
		{
			session.setAttribute(page.getName(),page);
		}
	}
}
