/*
 * Declares one callback, doAction, that performs work driven by a request.
 */
package com.telvalia.model;

import javax.servlet.http.HttpServletRequest;

/**
 * 动作接口
 * 
 * 
 */
public interface Action {
	public void doAction(HttpServletRequest request);
}
