/*
 * Returns the parent of the logged-in User held in ThreadLocals, ignoring the request, element and
 * component; a user must be set for the current thread.
 */
package com.telvalia.entity.entityfinder;

import com.telvalia.util.ThreadLocals;
import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 用户的资源数据
 * 
 */
public class ResourceEntityFinder implements EntityFinder {
		public Entity getEntity(HttpServletRequest request, Element element, HTMLBasicComponent component) {
			User user = (User) ThreadLocals.loginUser.get();
			return user.getParent();
		}
}
