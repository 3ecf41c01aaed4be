/*
 * Stand-alone Swing editor for systemconfig.xml in the directory given as the first argument. main
 * builds a FileService on that file and makes one SystemConfig row per config element under its
 * root Document element. A left click on the confirm button saves every row and writes the shared
 * Document back over the file. It then tells the user to restart the services and exits.
 */
package com.syratra;

import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemConfigFrame extends JFrame implements MouseListener {
	private static final long serialVersionUID = 1204251044141777364L;
	LinkedList configs = new LinkedList();
	Element element;
	/**
	 * Static so that mouseClicked writes back the same Document whose elements the rows edit.
	 */
	static FileService file;

	public SystemConfigFrame(Element e, String path) throws HeadlessException {
		element = e;
		init();
		JPanel panel = new JPanel();
		getContentPane().add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		configs = getConfig(e, path);
		Iterator iter = configs.iterator();
		while (iter.hasNext()) {
			SystemConfig item = (SystemConfig) iter.next();
			panel.add(item);
		}
		panel = new JPanel();
		JButton confirm = new JButton("确认");
		confirm.addMouseListener(this);
		getContentPane().add("South", panel);
		panel.add(confirm);
	}

	private void init() {
		String title = get("title");
		setTitle(title);
		try {
			// A missing or non-numeric height or width reads as text that parseInt rejects, which
			// falls back to 500 by 400.
			int height = Integer.parseInt(get("height"));
			int width = Integer.parseInt(get("width"));
			setSize(width, height);
		} catch (NumberFormatException ex) {
			setSize(500, 400);
		}
	}

	private String get(String name) {
		return element.getAttribute(name);
	}

	public static void main(String[] args) throws Exception {
		String path = args[0];
		file = new FileService(path + "/systemconfig.xml");
		SystemConfigFrame frame = new SystemConfigFrame(file.getDocument().getDocumentElement(), path);
		frame.setVisible(true);
	}

	private LinkedList getConfig(Element e, String path) {
		LinkedList result = new LinkedList();
		// getElementsByTagName searches all descendants, so nested config elements get rows too.
		NodeList nodeList = e.getElementsByTagName("config");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element config = (Element) nodeList.item(i);
			result.add(new SystemConfig(config, path));
		}
		return result;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// 保存文件内容
			Iterator iter = configs.iterator();
			SystemConfig item;
			while (iter.hasNext()) {
				item = (SystemConfig) iter.next();
				try {
					item.save();
				} catch (Exception ex) {
					// A failing row shows a dialog and the loop goes on, so the file is still
					// written.
					JOptionPane.showMessageDialog(this, "保存文件时发生下面的错误:\n" + ex.getMessage(), "保存文件错误",
							JOptionPane.ERROR_MESSAGE);
				}
			}
			// 写回配置文件
			try {
				OutputStream os = new FileOutputStream(file.getFile());
				// A default Transformer copies the Document unchanged into the file, overwriting
				// it.
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(file.getDocument()), new StreamResult(os));
				os.flush();
				os.close();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "保存文件时发生下面的错误:\n" + ex.getMessage(), "保存文件错误",
						JOptionPane.ERROR_MESSAGE);
			}
			JOptionPane.showMessageDialog(this, "系统配置已经改变,重启服务系统后生效。");
			// The process exits even after save errors, so unsaved edits are lost.
			System.exit(0);
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
