/*
 * Runs at web application start: it stores the servlet context in a static field that getContext
 * returns, then calls Server.load, rethrowing any failure as a RuntimeException so the error
 * reaches the container.
 */
package com.syratra.listener;

import com.syratra.Server;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ContextListener implements ServletContextListener {
	private static ServletContext context;

	public void contextInitialized(ServletContextEvent event) {
		context = event.getServletContext();
		try {
			Server.load();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static ServletContext getContext() {
		return context;
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
