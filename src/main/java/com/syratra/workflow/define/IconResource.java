package com.syratra.workflow.define;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * 设计器的图标，按名称取得。
 * 	   图标文件为 images/<名称>.gif（或.png）：先在类路径上本包的images目录中找，再到Web服务器的
 * 	   http://ip:port/contextpath/images/ 下找；都没有时返回不含图像的图标。
 */
public class IconResource {

	private static final String[] EXTENSIONS = {".gif", ".png"};

	/**
	 * 已取得的图标，名称 -> ImageIcon
	 */
	private static Hashtable icons = new Hashtable();

	/**
	 * Web服务器上图标目录的地址，没有设置时为null
	 */
	private static String baseURL = null;

	/**
	 * Sets the web server the icons are also fetched from. An ip given as host:port (the form the
	 * RMI lookups accept) keeps only the host. An empty or "/" context path means the root.
	 */
	public static void setIP(String ip, String port, String contextPath) {
		if(ip == null || ip.trim().equals("")) {
			baseURL = null;
			return;
		}
		String host = ip.trim();
		if(host.indexOf(":") != -1) {
			host = host.substring(0, host.indexOf(":"));
		}
		String url = "http://" + host;
		if(port != null && !port.trim().equals("")) {
			url += ":" + port.trim();
		}
		String path = contextPath == null ? "" : contextPath.trim();
		while(path.startsWith("/")) {
			path = path.substring(1);
		}
		while(path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		if(!path.equals("")) {
			url += "/" + path;
		}
		baseURL = url + "/images/";
		icons.clear();
	}

	/**
	 * Never returns null: a missing icon is an ImageIcon without an image, which paints nothing
	 * and has a width of -1. Results, missing ones included, are cached by name.
	 */
	public static ImageIcon getIcon(String name) {
		ImageIcon icon = (ImageIcon)icons.get(name);
		if(icon != null) {
			return icon;
		}
		icon = loadFromClassPath(name);
		if(icon == null) {
			icon = loadFromServer(name);
		}
		if(icon == null) {
			icon = new ImageIcon();
		}
		icons.put(name, icon);
		return icon;
	}

	/**
	 * 人员选择器对应的图标名：选择器的类名（不含包名）；没有这个图标时为执行者的图标"actor"。
	 */
	public static String getIconName(String selectorClass) {
		if(selectorClass == null || selectorClass.equals("")) {
			return "actor";
		}
		String name = selectorClass.substring(selectorClass.lastIndexOf(".") + 1);
		if(getIcon(name).getImage() == null) {
			return "actor";
		}
		return name;
	}

	private static ImageIcon loadFromClassPath(String name) {
		for(int i = 0; i < EXTENSIONS.length; i++) {
			URL url = IconResource.class.getResource("images/" + name + EXTENSIONS[i]);
			if(url != null) {
				return new ImageIcon(url);
			}
		}
		return null;
	}

	/**
	 * A server that cannot be reached is not asked again; a missing file (404) only skips that
	 * name.
	 */
	private static ImageIcon loadFromServer(String name) {
		for(int i = 0; baseURL != null && i < EXTENSIONS.length; i++) {
			try {
				URL url = new URL(baseURL + name + EXTENSIONS[i]);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(2000);
				conn.setReadTimeout(2000);
				try {
					if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						continue;
					}
					InputStream is = conn.getInputStream();
					try {
						ImageIcon icon = new ImageIcon(is.readAllBytes());
						if(icon.getImage() != null && icon.getIconWidth() > 0) {
							return icon;
						}
					} finally {
						is.close();
					}
				} finally {
					conn.disconnect();
				}
			} catch(Exception e) {
				System.out.println("不能从" + baseURL + "取得图标：" + e);
				baseURL = null;
			}
		}
		return null;
	}
}
