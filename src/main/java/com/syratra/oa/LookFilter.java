/*
 * Contract for narrowing a list for a given user, component and request, returning the filtered
 * list.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface LookFilter {
	public List filter(User user,
	                HTMLBasicComponent com,
	                List list,HttpServletRequest request);

}
