/*
 * Caches ProcessDef objects in static tables keyed by process name. A file is reparsed only when
 * its last-modified time differs from the one recorded. Every lookup goes through refresh(), so a
 * diagram saved or deleted by the designer is seen on the next read without an explicit reload,
 * and refreshAll() also drops names whose files are gone. The static helpers synchronize on the
 * class, so the definition table and the time table change together. The first instance
 * constructed becomes the shared one.
 */
package com.syratra.workflow.perform;

import com.syratra.Manager;
import com.syratra.PropertiesService;
import com.syratra.listener.ContextListener;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 流程定义管理器：读取属性文件中 <ProcessDef path="..."/> 所指目录下的流程图文件 <流程名>.xml。
 * 在web应用中路径相对于应用的根目录，否则相对于当前目录。
 * 流程设计器保存或删除流程图后，再取流程定义时按文件重新读取。
 * 流程定义由所有实例共用。
 */
public class ProcessDefManager implements Manager {
	private static final long serialVersionUID = 4018514937815390170L;

	/** 流程名 -> ProcessDef */
	private static Hashtable processes = null;

	/** 流程名 -> 读取时文件的修改时间 */
	private static Hashtable modified = new Hashtable();

	private static ProcessDefManager instance = null;

	private static File directory = null;

	public ProcessDefManager() {
		// Locks the class so that concurrent constructors agree on a single first instance.
		synchronized (ProcessDefManager.class) {
			if (instance == null) {
				instance = this;
			}
		}
	}

	/**
	 * 返回最先创建的流程定义管理器（通常是ManagerGroup加载的那个）
	 */
	public static synchronized ProcessDefManager getInstance() {
		if (instance == null) {
			new ProcessDefManager();
		}
		return instance;
	}

	/**
	 * 按流程名取流程定义，没有则返回null
	 */
	public ProcessDef getProcessDef(String name) {
		if (name == null)
			return null;
		return refresh(name);
	}

	/**
	 * 全部流程定义；返回的是Hashtable的枚举，也可以当作Iterator使用
	 */
	public Enumeration getProcesses() {
		// Copies the table so the caller enumerates a snapshot while later refreshes change the
		// cache.
		return new Hashtable(refreshAll()).elements();
	}

	public Iterator getProcessesIterator() {
		return new LinkedList(refreshAll().values()).iterator();
	}

	public Object getObject(String id) {
		return getProcessDef(id);
	}

	/**
	 * 重新读取目录下的全部流程定义
	 */
	public void load() throws Exception {
		loadProcesses();
	}

	public void synchronAdd(String id, Hashtable attributes) {
		refresh(id);
	}

	public void synchronRemove(String id) {
		refresh(id);
	}

	public void synchronUpdate(String id, Hashtable attributes) {
		refresh(id);
	}

	private static synchronized Hashtable getDefs() {
		// The first use loads the whole directory.
		if (processes == null) {
			loadProcesses();
		}
		return processes;
	}

	private static synchronized void loadProcesses() {
		// Clearing the directory makes a changed path property take effect on reload.
		directory = null;
		processes = new Hashtable();
		modified = new Hashtable();
		// processes is already non-null here, so getDefs() inside refreshAll() does not call
		// loadProcesses() again.
		refreshAll();
	}

	/**
	 * 按目录中的文件增加、更新和去掉流程定义
	 */
	private static synchronized Hashtable refreshAll() {
		Hashtable defs = getDefs();
		File dir = getDirectory();
		String[] files = dir.list();
		if (files == null) {
			// A missing directory counts as empty, so every cached definition is then removed.
			System.out.println("流程定义目录不存在：" + dir);
			files = new String[0];
		}
		LinkedList names = new LinkedList();
		for (int i = 0; i < files.length; i++) {
			if (files[i].endsWith(".xml")) {
				String name = files[i].substring(0, files[i].length() - 4);
				names.add(name);
				refresh(name);
			}
		}
		// Keys are copied because entries are removed while walking them.
		LinkedList old = new LinkedList(defs.keySet());
		for (int i = 0; i < old.size(); i++) {
			if (!names.contains(old.get(i))) {
				defs.remove(old.get(i));
				modified.remove(old.get(i));
			}
		}
		return defs;
	}

	/**
	 * 文件改过时重新读取，文件不存在时去掉该流程定义
	 */
	private static synchronized ProcessDef refresh(String name) {
		Hashtable defs = getDefs();
		File file = new File(getDirectory(), name + ".xml");
		if (!file.isFile()) {
			defs.remove(name);
			modified.remove(name);
			return null;
		}
		Long time = (Long) modified.get(name);
		// Any difference in time triggers a reparse, not just a newer time. For example, a
		// recorded 1000 against a file time of 2000 reparses, and so would 2000 against 1000.
		if (time == null || time.longValue() != file.lastModified()) {
			// The time is taken before parsing, so a write during the parse leaves a mismatch and
			// the file is read again next time.
			long lastModified = file.lastModified();
			try {
				defs.put(name, new ProcessDef(parse(file).getDocumentElement()));
			} catch (Exception e) {
				// 一个流程图有错不影响其它流程
				System.out.println("流程定义文件有错，未加载：" + file + "，" + e.getMessage());
				defs.remove(name);
			}
			// The time is recorded even when parsing fails, so a broken file is not reparsed until
			// it changes.
			modified.put(name, Long.valueOf(lastModified));
		}
		return (ProcessDef) defs.get(name);
	}

	// 解析流程图，不解析外部实体和DTD
	private static Document parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(file);
	}

	// 流程定义目录：在web应用中相对于应用根目录，否则相对于当前目录
	private static synchronized File getDirectory() {
		if (directory == null)
			directory = findDirectory();
		return directory;
	}

	private static File findDirectory() {
		String path = PropertiesService.getProperty("ProcessDef", "path");
		ServletContext context = ContextListener.getContext();
		// getRealPath() can return null, for example when the application is not unpacked, and
		// then the relative path is used.
		if (context != null && context.getRealPath(path) != null) {
			return new File(context.getRealPath(path));
		}
		// Leading slashes are stripped so that "/flows" resolves to "flows" under the current
		// directory, not under the file-system root.
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return new File(path);
	}
}
