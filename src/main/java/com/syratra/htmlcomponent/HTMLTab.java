/*
 * Holds a tab's title and URL and renders them as a script object literal, escaping each value for
 * a single-quoted string.
 */
package com.syratra.htmlcomponent;

/**
 * 选项卡，toString()给出脚本中的选项卡对象：{title:'标题',autoLoad:'地址'}
 */
public class HTMLTab {
	private String title = "";
	private String autoLoad = "";

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 选项卡打开时加载的地址
	 */
	public void setAutoLoad(String url) {
		this.autoLoad = url;
	}

	public String toString() {
		return "{title:'" + quote(title) + "',autoLoad:'" + quote(autoLoad)
				+ "'}";
	}

	// 转义脚本字符串中的反斜杠和单引号
	private static String quote(String value) {
		// Backslashes are doubled first, so the backslash added before each quote is not doubled
		// again; it's becomes it\'s.
		return value.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
	}
}
