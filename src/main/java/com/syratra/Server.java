/*
 * Starts the server once. load reads properties.xml from the classpath, then opens the connection
 * pool. It creates an RMI registry and binds the remote services, then loads right types and
 * starts the configured background threads. Last it prepares the ID sequence and, if any timetask
 * element exists, starts each timer task. Every later step reads the Document parsed by
 * PropertiesService.load, so that call must come first. The EntityManager taken from ManagerGroup
 * is kept for getEntityManagerRMI.
 */
package com.syratra;

import com.syratra.dbtools.ConnectionPool;
import com.syratra.dbtools.DBToolsRMIP;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.oa.ExecuteTimeTask;
import com.syratra.synchronserver.SynchronServerRMI;
import com.syratra.workflow.perform.DiagramManagerRMI;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Server {
	private static boolean first = true;
	private static EntityManagerRMI entityManager = null;

	public static void load() throws Exception {
		// first is cleared before any step runs, so if a step throws, later calls return at once
		// without retrying.
		if (first) {
			System.out.println("begin load.");
			first = false;
			PropertiesService.load("/properties.xml");
			System.out.println("properties loaded.");
			ConnectionPool.load();
			System.out.println("connection pool load.");
			rmiLoad();
			RightTypeManager.load();
			System.out.println("right loaded.");
			loadThreads();
			SequenceFind.loadID();
			if (PropertiesService.getDocument().getElementsByTagName("timetask").getLength() > 0)
				startTimerTaskThread();
		}
	}

	private static void startTimerTaskThread() { // 启动定时线程
		try {
			NodeList nl = PropertiesService.getDocument().getElementsByTagName("timetask");
			ExecuteTimeTask ett = null;
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String className = e.getAttribute("classname");
				// An absent classname attribute reads as "", which this rejects.
				if (className == null || className.equals(""))
					throw new RuntimeException("未设置className属性");
				ett = (ExecuteTimeTask) Class.forName(className).newInstance();
				ett.start();
			}
		} catch (Exception ex) {
			// Any failure, including a missing classname, is rethrown unchecked and stops load.
			throw new RuntimeException(ex);
		}
	}

	private static void rmiLoad() throws Exception {
		String port = PropertiesService.getProperty("rmi", "port");
		// The rmi port attribute must parse as an int; the registry is created in this JVM on that
		// port.
		Registry r = LocateRegistry.createRegistry(Integer.parseInt(port));

		ManagerGroup group = new ManagerGroup();
		group.load();
		r.bind("ManagerGroup", group);

		EntityManager eManager = (EntityManager) group.getManager("entity");
		entityManager = eManager;

		r.bind("EntityManager", eManager);

		TemplateManager temp = (TemplateManager) group.getManager("template");
		r.bind("TemplateManager", temp);

		DiagramManagerRMI diagram = (DiagramManagerRMI) group.getManager("diagram");
		r.bind("DiagramManager", diagram);

		SequenceImpl s = new SequenceImpl();
		r.bind("sequence", s);

		DBToolsRMIP db = new DBToolsRMIP();
		r.bind("DBToolsRMIP", db);

		// 添加只读属性从远程
		PropertiesServiceRMI ps = new PropertiesServiceRMI();
		r.bind("PropertiesServiceRMI", ps);
		r.bind("SignService", new com.syratra.sign.SignService());

		// Unless exactly one SynchronServer element has a classname attribute, this throws and
		// rmiLoad fails after the earlier bindings; an empty classname skips the binding.
		String synchronServer = PropertiesService.getProperty("SynchronServer", "classname");
		if (synchronServer != null && !synchronServer.equals("")) {
			SynchronServerRMI ssr = (SynchronServerRMI) Class.forName(synchronServer).newInstance();
			r.bind("SynchronServer", ssr);
		}
	}

	private static void loadThreads() {
		String name = null;
		try {
			Document doc = PropertiesService.getDocument();
			NodeList threads = doc.getElementsByTagName("thread");
			for (int i = 0; i < threads.getLength(); i++) {
				Element thread = (Element) threads.item(i);
				name = thread.getAttribute("name");
				// Each thread element's name is a Runnable class built with its no-argument
				// constructor and started on its own Thread.
				Runnable run = (Runnable) Class.forName(name).newInstance();
				new Thread(run).start();
			}
		} catch (Exception e) {
			// name still holds the class being loaded, so the message names the one that failed.
			throw new RuntimeException("产生线程错误，线程名:" + name, e);
		}
	}

	public static EntityManagerRMI getEntityManagerRMI() {
		return entityManager;
	}
}
