/*
 * Holds one shared factory that creates each authentication mode on its first request and caches
 * it by name. A mode comes from the AuthenticationMode element in the properties document whose
 * name attribute matches. The class named in that element is built by reflection with its
 * no-argument constructor, then given the element.
 */
package com.syratra.authentication;

import com.syratra.ExtendElement;
import com.syratra.PropertiesService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * <p>
 * Title: AuthenticationFactory
 * </p>
 * <p>
 * Description:系统中的所有用户认证模式
 * </p>
 */
public class AuthenticationFactory {

	private Map authenticationModes = new HashMap();
    
	private AuthenticationMode defaultMode;
    
	private static AuthenticationFactory instance = new AuthenticationFactory();

	private AuthenticationFactory() {
	}

	public static AuthenticationFactory getInstance() {
		return instance;
	}

	public synchronized AuthenticationMode getMode(String name) {
		AuthenticationMode mode = (AuthenticationMode) authenticationModes.get(name);

		// A failed creation throws before put, so nothing is cached and the next call tries again.
		if (mode == null) {
			mode = createMode(name);
			authenticationModes.put(name, mode);
		}

		return mode;
	}

	private AuthenticationMode createMode(String name) {
		try {
			Element root = PropertiesService.getDocument().getDocumentElement();

			List list = ExtendElement.findElementsByTagName(root,
					"AuthenticationMode", "name", name);
			Element me = (Element) list.get(0);

			String cname = me.getAttribute("class");
			AuthenticationMode result = (AuthenticationMode) Class.forName(
					cname).newInstance();

			result.setElement(me);

			// The default mode is only known once it has been created through getMode; until then
			// getDefaultMode returns null.
			if (result.isDefaultMode()) {
				this.defaultMode = result;
			}

			return result;
		} catch (Exception ex) {
			throw new RuntimeException("认证方式错误：" + name, ex);
		}
	}

	/**
	 * 返回默认的认证方式，如果有多个有default属性的认证方式，取最后创建的一个
	 * 
	 * @return AuthenticationMode
	 */
	public AuthenticationMode getDefaultMode() {
		return this.defaultMode;
	}
}
