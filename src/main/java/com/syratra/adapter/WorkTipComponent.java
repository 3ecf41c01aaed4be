/*
 * Puts the number of work items of the session's logged-in user into the page. service takes the
 * "loginUser" session attribute, asks ActivityManager for that user's work items, and swaps the
 * content of the first newworkitem element under this component for a text node holding the count.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 首页提示组件
 */
public class WorkTipComponent extends HTMLBasicComponent
{

	/**
	 * 构造器
	 */
	public WorkTipComponent( HTMLBasicComponent parent ) throws Exception
	{
		super( parent );
	}

	@Override
	public void service( HttpServletRequest request,
			HttpServletResponse response ) throws Exception
	{
		User user = (User) request.getSession().getAttribute( "loginUser" );
		List workItems = ActivityManager.getWorkitemOfUser( user );
		// The count is the list size as a decimal string; an empty list gives "0".
		String num = Integer.toString( workItems.size() );
		Element newElement = ( (Element) getElement()
				.getElementsByTagName( "newworkitem" ).item( 0 ) );
		Text text = getPage().getDocument().createTextNode( num );
		ExtendElement.replaceElementContext( newElement, text );
	}
}
