/*
 * Contract for a component's model. init runs once while the component tree is built, service runs
 * on each dispatched request before the component's own service, and updatePageElement runs at the
 * start of each update.
 */
package com.syratra.htmlcomponent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*------------------------------------------------------- 
 *功能:模型类的基本接口定义
 *
----------------------------------------------------------*/
public interface HTMLBasicModel {
	void init(HttpServletRequest request) throws Exception;
	void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception;
	void setComponent(HTMLBasicComponent component);
	void updatePageElement(HTMLBasicComponent component) throws Exception;	

}
