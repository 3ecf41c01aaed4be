/*
 * Runs the designer applet in a desktop window by acting as its applet stub: the command-line
 * arguments become the applet's ip, port and contextpath parameters, and the document and code
 * base URLs are built from them. main creates the frame on the event thread, then calls init and
 * start and shows the window, in that order.
 */
package com.syratra.workflow.define;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 在窗口中运行流程设计器：用JFrame代替浏览器承载DesignerApplet，并给出小程序的参数。
 * 	   参数依次为 ip、port、contextpath，缺省为本机的服务器：127.0.0.1、8080、/。
 */
public class DesignerFrame extends JFrame implements AppletStub {

	private static final long serialVersionUID = 3316592187215084907L;

	/**
	 * 小程序参数：ip -> RMI服务器，port、contextpath -> Web服务器的端口和上下文路径（图标地址）
	 */
	private Hashtable parameters = new Hashtable();

	private DesignerApplet applet = new DesignerApplet();

	/**
	 * The applet is in the frame before init, as a browser places it in its page.
	 */
	public DesignerFrame(String ip, String port, String contextPath) {
		super("工作流设计器");
		parameters.put("ip", ip);
		parameters.put("port", port);
		parameters.put("contextpath", contextPath);
		applet.setStub(this);
		getContentPane().add(applet);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1024, 768);
	}

	public static void main(String[] args) throws Exception {
		// Missing arguments fall back to defaults one by one, so a single argument sets only the
		// ip.
		final String ip = args.length > 0 ? args[0] : "127.0.0.1";
		final String port = args.length > 1 ? args[1] : "8080";
		final String contextPath = args.length > 2 ? args[2] : "/";
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DesignerFrame frame = new DesignerFrame(ip, port, contextPath);
				frame.applet.init();
				frame.applet.start();
				frame.setVisible(true);
			}
		});
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			// The context path is joined straight after the port, so it must start with a slash to
			// form a path.
			return new URL("http://" + parameters.get("ip") + ":" + parameters.get("port")
					+ parameters.get("contextpath"));
		} catch (MalformedURLException e) {
			// The stub method declares no checked exception, so a bad address is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		// A name that was never put here yields null.
		return (String) parameters.get(name);
	}

	/**
	 * 窗口中没有浏览器提供的小程序环境
	 */
	public AppletContext getAppletContext() {
		// Callers get null here, as no browser context exists.
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
