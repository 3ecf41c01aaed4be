/*
 * Holds one process-wide PropertiesFile in a static field and forwards lookups to it. load must
 * run first, because until then pFile is null and each forwarder throws NullPointerException; a
 * later load replaces the file for all callers.
 */
package com.syratra;

import org.w3c.dom.Document;

/**
 * properties服务
 * 
 */
public class PropertiesService {
	private static PropertiesFile pFile = null;

	public static String getProperty(String objName, String propertyName) {
		return pFile.getProperty(objName, propertyName);
	}

	public static String getProperty(String objName, String propertyName, String init) {
		return pFile.getProperty(objName, propertyName, init);
	}

	public static String getPropertyForInvestment(String objName, String propertyName) throws Exception {
		return pFile.getPropertyForInvestment(objName, propertyName);
	}

	public static void load(String path) throws Exception {
		pFile = new PropertiesFile(path);
	}

	public static PropertiesFile getPropertiesFile() {
		return pFile;
	}

	public static Document getDocument() {
		return pFile.getDocument();
	}
}
