/*
 * Accepts names containing .html, .htm, .xml or .xhtml anywhere, not only at the end, so
 * a.html.bak also passes.
 */
package com.syratra.htmlcomponent;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 
 * 过滤模板文件
 * 
 */
class templateFileNameFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		// 按文件扩展名判断是否为模板文件
		return (name.indexOf(".html") != -1)
				|| (name.indexOf(".htm") != -1)
				|| (name.indexOf(".xml") != -1)
				|| (name.indexOf(".xhtml") != -1);
	}
}
