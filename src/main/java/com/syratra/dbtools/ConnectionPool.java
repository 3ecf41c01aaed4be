/*
 * Keeps idle JDBC connections in a static list for reuse. It reads its settings lazily from the
 * Database element of the properties document on the first getDBConnection. Callers borrow with
 * getDBConnection and return with putDBConnection. Idle connections are checked before reuse, new
 * ones are opened when the list is empty, and returned connections beyond size are closed. A
 * separate overload opens an unpooled connection to another data source.
 */
package com.syratra.dbtools;

import com.syratra.PropertiesService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * 数据库连接池.
 * 连接参数来自属性文件的 &lt;Database driver url user password stringType numberType characterset size&gt;,
 * size 为池中最多保留的空闲连接数.
 */
public class ConnectionPool {
	//数据库字符串类型
	public static String stringType = "varchar2";
	//数据库数字类型
	public static String numberType = "number";
	//数据库的存储编码
	public static String characterset = "UTF-8";

	private static String url = null;
	private static String user = null;
	private static String password = null;
	/**
	 * Limits how many connections sit idle, not how many are open at once, because getDBConnection
	 * opens new ones without any limit.
	 */
	private static int size = 10;
	//空闲的连接
	private static LinkedList free = new LinkedList();

	public static synchronized void load() throws Exception {
		Element e = (Element) PropertiesService.getDocument().getElementsByTagName("Database").item(0);
		Class.forName(e.getAttribute("driver"));
		url = e.getAttribute("url");
		user = e.getAttribute("user");
		password = e.getAttribute("password");
		if (e.hasAttribute("size"))
			size = Integer.parseInt(e.getAttribute("size"));
		if (e.hasAttribute("stringType"))
			stringType = e.getAttribute("stringType");
		if (e.hasAttribute("numberType"))
			numberType = e.getAttribute("numberType");
		if (e.hasAttribute("characterset"))
			characterset = e.getAttribute("characterset");
	}

	/**
	 * 取得一个连接,空闲的连接失效时丢弃并新建.用完须以putDBConnection交还.
	 */
	public static Connection getDBConnection() throws Exception {
		synchronized (ConnectionPool.class) {
			if (url == null)
				load();
			while (!free.isEmpty()) {
				Connection c = (Connection) free.removeFirst();
				// Each idle connection gets a two-second validity check. A connection that fails
				// is closed and the next one is tried, and when the list runs out a new connection
				// is opened.
				if (c.isValid(2))
					return c;
				close(c);
			}
		}
		// Opened outside the lock, so a slow connect does not block other borrowers or returns.
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * 交还连接,池满时关闭.
	 */
	public static void putDBConnection(Connection c) {
		if (c == null)
			return;
		synchronized (ConnectionPool.class) {
			// The contains check keeps a connection that is returned twice from appearing twice in
			// the list and being handed to two borrowers.
			if (free.size() < size && !free.contains(c)) {
				free.add(c);
				return;
			}
		}
		close(c);
	}

	/**
	 * 按元素(如&lt;source&gt;)的属性 driver url user password stringType numberType characterset
	 * 连接另一个数据源,缺省的类型和编码取本池的.
	 */
	public static BSConnection getDBConnection(Element e) {
		// This connection is never added to the free list; it lives only inside the returned
		// BSConnection.
		try {
			Class.forName(e.getAttribute("driver"));
			Connection c = DriverManager.getConnection(e.getAttribute("url"), e.getAttribute("user"),
					e.getAttribute("password"));
			return new BSConnection(c, attribute(e, "stringType", stringType),
					attribute(e, "numberType", numberType), attribute(e, "characterset", characterset));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private static String attribute(Element e, String name, String defaultValue) {
		return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
	}

	private static void close(Connection c) {
		try {
			c.close();
		} catch (Exception e) {
		}
	}
}
