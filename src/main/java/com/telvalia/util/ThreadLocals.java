/*
 * Keeps the current login user, page, request and response in per-thread slots so code on the same
 * thread can read them without parameters; put sets all four together, and StringHelper reads
 * loginUser when resolving variables.
 */
package com.telvalia.util;

import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用来获取传递参数的类
 */

public final class ThreadLocals {

	/**
	 * 当前登陆用户，由主servlet设置，其它地方可以调用获取
	 */
	public static ThreadLocal loginUser = new ThreadLocal();

	/**
	 * 当前页面，由于构造前台代码时，可以使用page.getTemplate()获取模板
	 */
	public static ThreadLocal page = new ThreadLocal();

	/**
	 * 请求对象
	 */
	public static ThreadLocal request = new ThreadLocal();

	/**
	 * 响应对象
	 */
	public static ThreadLocal response = new ThreadLocal();

	/**
	 * 设置当前用户、当前页、请求和响应
	 * 
	 * @param user
	 *            当前登陆用户
	 * @param pg
	 *            当前页
	 * @param reqst
	 *            请求
	 * @param resp
	 *            响应
	 */
	public synchronized static void put(User user, HTMLPage pg,
			HttpServletRequest reqst, HttpServletResponse resp) {
		// Values stay on the thread until the next put, since nothing here clears them.
		loginUser.set(user);
		page.set(pg);
		request.set(reqst);
		response.set(resp);
	}
}
