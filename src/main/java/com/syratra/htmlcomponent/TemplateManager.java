/*
 * Loads every template file in a configured directory into a static name-to-Template map shared by
 * all instances, and serves them locally and over RMI. getTemplates loads the map on first use,
 * and load() rebuilds it. loadTemplates fills a new TreeMap and swaps it in whole, so a caller
 * holding the map sees either the old set or the new one. The first constructed instance is the
 * one getInstance returns.
 */
package com.syratra.htmlcomponent;

import com.syratra.Manager;
import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.listener.ContextListener;
import com.syratra.util.StreamHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 模板管理器：读取属性文件中 <template path="..."/> 所指目录下的全部模板文件。
 * 模板名为不带扩展名的文件名；相对路径相对于web应用的根目录。
 * 模板由所有实例共用，第一次使用时若还没有加载则自动加载
 */
public class TemplateManager extends UnicastRemoteObject implements
		TemplateManagerRMI, Manager {
	private static final long serialVersionUID = 1L;

	/** 模板名 -> Template */
	private static Map templates = null;

	/**
	 * Set only by the first constructor that runs; later instances exist but never replace it.
	 */
	private static TemplateManager instance = null;

	public TemplateManager() throws RemoteException {
		synchronized (TemplateManager.class) {
			if (instance == null) {
				instance = this;
			}
		}
	}

	/**
	 * 返回最先创建的模板管理器（通常是ManagerGroup加载的那个）
	 */
	public static synchronized TemplateManager getInstance() {
		if (instance == null) {
			try {
				// The constructor stores itself in instance, so the new object is not kept here.
				new TemplateManager();
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	/**
	 * 按名称取模板，名称可带或不带文件扩展名
	 */
	public Template getTemplateByName(String name)
			throws TemplateNotFoundException {
		Map map = getTemplates();
		Template result = (Template) map.get(name);
		// For example, "form.xhtml" misses and then "form" is tried, while a template named "a.b"
		// is found by the first lookup.
		if (result == null && name.lastIndexOf('.') != -1) {
			result = (Template) map.get(name.substring(0, name.lastIndexOf('.')));
		}
		if (result == null) {
			throw new TemplateNotFoundException(name);
		}
		return result;
	}

	/**
	 * 所有模板的名称，每次返回新的列表
	 */
	public LinkedList getTemplateNames() {
		return new LinkedList(getTemplates().keySet());
	}

	/**
	 * 用模板名查找模板，没有则返回null
	 */
	public Object getObject(String id) {
		return getTemplates().get(id);
	}

	/**
	 * 重新读取模板目录下的全部模板
	 */
	public void load() throws Exception {
		loadTemplates();
	}

	public void synchronAdd(String id, Hashtable attributes) {
	}

	public void synchronRemove(String id) {
	}

	public void synchronUpdate(String id, Hashtable attributes) {
	}

	private static synchronized Map getTemplates() {
		if (templates == null) {
			// A load failure becomes a RuntimeException, and because templates stays null, the
			// next call tries again.
			try {
				loadTemplates();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return templates;
	}

	private static synchronized void loadTemplates() throws Exception {
		File dir = getTemplateDirectory();
		String[] files = dir.list(new templateFileNameFilter());
		// dir.list returns null when the directory is missing or cannot be read.
		if (files == null) {
			throw new FileNotFoundException("模板目录不存在：" + dir);
		}
		// A TreeMap keeps the names sorted, so getTemplateNames returns them in order.
		Map map = new TreeMap();
		for (int i = 0; i < files.length; i++) {
			File file = new File(dir, files[i]);
			// Entries that are not regular files are skipped even when the filter accepts them.
			if (!file.isFile()) {
				continue;
			}
			// Keeps everything before the last dot, so a.b.xhtml is named a.b.
			String name = files[i].substring(0, files[i].lastIndexOf('.'));
			try {
				map.put(name, new Template(name, readFile(file)));
			} catch (Exception e) {
				// 一个模板有错不影响其它模板
				System.out.println("模板文件有错，未加载：" + file + "，" + e.getMessage());
			}
		}
		// Assigned only after every file has been read, replacing the previous map in one step.
		templates = map;
	}

	// 模板目录：相对路径在web应用中相对于应用根目录，否则相对于当前目录
	private static File getTemplateDirectory() {
		File dir = new File(PropertiesService.getProperty("template", "path"));
		if (!dir.isAbsolute() && ContextListener.getContext() != null) {
			dir = new File(Tools.getAbsolutePath(), dir.getPath());
		}
		return dir;
	}

	private static byte[] readFile(File file) throws Exception {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Reads the whole file into memory, and the input stream is closed in finally even
			// when copying fails.
			StreamHelper.transformStream(is, os);
			return os.toByteArray();
		} finally {
			is.close();
		}
	}
}
