/*
 * Keeps designer diagrams as XML files in one directory and serves them through RMI and the
 * Manager interface. The directory is the web application's real path of the ProcessDef path
 * property. Reading finds the encoding from the file's own XML declaration, and writing encodes
 * with the encoding declared in the text. File names are checked to be a bare name. Deletion is
 * refused while processins holds instances with that name. The Manager sync methods do nothing,
 * and getObject returns null.
 */
package com.syratra.workflow.perform;

import com.syratra.Manager;
import com.syratra.PropertiesService;
import com.syratra.dbtools.ConnectionPool;
import com.syratra.dbtools.DBTools;
import com.syratra.listener.ContextListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 流程图管理器:流程设计器保存的流程图以 &lt;名称&gt;.xml 存放在 &lt;ProcessDef path&gt; 目录下.
 */
public class DiagramManager extends UnicastRemoteObject implements DiagramManagerRMI, Manager {
	private static final long serialVersionUID = 1L;

	/**
	 * Matches only a declaration at the very start of the text and accepts either quote style
	 * around the encoding name.
	 */
	private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)");

	public DiagramManager() throws RemoteException {
	}

	public void load() throws Exception {
		// Creates the directory so that later listing and writing find it.
		getDirectory().mkdirs();
	}

	public Enumeration getDiagrams() throws RemoteException {
		Vector result = new Vector();
		LinkedList names = getDiagramNames();
		for (int i = 0; i < names.size(); i++)
			result.add(getDiagramByName((String) names.get(i)));
		return result.elements();
	}

	public LinkedList getDiagramNames() throws RemoteException {
		LinkedList result = new LinkedList();
		// list() gives null when the directory is missing, which yields an empty result.
		String[] files = getDirectory().list();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].endsWith(".xml"))
				result.add(files[i].substring(0, files[i].length() - 4));
		}
		return result;
	}

	/**
	 * 没有该流程图时返回null.
	 */
	public Diagram getDiagramByName(String name) throws RemoteException {
		File file = getFile(name);
		if (!file.isFile())
			return null;
		try {
			InputStream is = new FileInputStream(file);
			try {
				Diagram diagram = new Diagram();
				diagram.setName(name);
				byte[] content = is.readAllBytes();
				// ISO-8859-1 maps every byte to one character, so the declaration can be read
				// before the real encoding is known. For example, a file declaring encoding="GBK"
				// is then decoded as GBK.
				diagram.setContext(new String(content, encoding(new String(content, "ISO-8859-1"))));
				return diagram;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// Any read or decode failure reaches the RMI caller as a RemoteException whose message
			// is the diagram name.
			throw new RemoteException(name, e);
		}
	}

	/**
	 * 以新内容保存(或新建)名为name的流程图.
	 */
	public synchronized void replaceDiagramByName(String name, String context) throws Exception {
		OutputStream os = new FileOutputStream(getFile(name));
		try {
			// Encoding with the text's own declaration keeps the stored bytes in agreement with
			// what getDiagramByName() will decode.
			os.write(context.getBytes(encoding(context)));
		} finally {
			os.close();
		}
	}

	/**
	 * 已有流程实例的流程图不能删除.
	 */
	public boolean canDelete(String name) throws Exception {
		// Without the processins table there can be no instances, so deletion is allowed.
		if (!DBTools.isTableExist("processins"))
			return true;
		Connection c = ConnectionPool.getDBConnection();
		try {
			PreparedStatement ps = c.prepareStatement("select count(*) from processins where name=?");
			try {
				ps.setString(1, name);
				ResultSet rs = ps.executeQuery();
				rs.next();
				return rs.getInt(1) == 0;
			} finally {
				ps.close();
			}
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	public synchronized void removeDiagramByName(String name) throws Exception {
		if (!canDelete(name))
			throw new Exception("流程(" + name + ")已有流程实例，不能删除");
		getFile(name).delete();
	}

	public Object getObject(String id) {
		return null;
	}

	public void synchronAdd(String id, Hashtable attributes) {
	}

	public void synchronRemove(String id) {
	}

	public void synchronUpdate(String id, Hashtable attributes) {
	}

	/**
	 * 文件按其XML声明的编码保存和读取,没有声明时为UTF-8.
	 */
	private String encoding(String context) {
		Matcher m = ENCODING.matcher(context);
		return m.find() ? m.group(1) : "UTF-8";
	}

	private File getFile(String name) {
		// The name must equal its own last path part, so a name such as "a/b" or "../x" is
		// rejected rather than reaching outside the directory.
		if (!new File(name).getName().equals(name))
			throw new IllegalArgumentException(name);
		return new File(getDirectory(), name + ".xml");
	}

	private File getDirectory() {
		return new File(ContextListener.getContext().getRealPath(PropertiesService.getProperty("ProcessDef", "path")));
	}
}
