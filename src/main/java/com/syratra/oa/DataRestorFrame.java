/*
 * Starts a stand-alone restore tool. main first loads the properties file and the connection pool,
 * which the applet works from. It then builds the frame on the event thread and runs the applet's
 * init and start before showing the window. Closing the window ends the JVM.
 */
package com.syratra.oa;

import com.syratra.PropertiesService;
import com.syratra.dbtools.ConnectionPool;
import com.syratra.dbtools.DBToXML;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 在窗口中运行数据恢复小程序：用JFrame代替浏览器承载DataRestorApplet。小程序不读参数，
 * 它在本机按properties.xml的handworkBackup、DataBackup和databasefile恢复数据。
 */
public class DataRestorFrame extends JFrame {

	private static final long serialVersionUID = -2795093358306407651L;

	private DataRestorApplet applet = new DataRestorApplet();

	public DataRestorFrame() {
		super("数据恢复");
		getContentPane().add(applet);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(400, 200);
	}

	public static void main(String[] args) throws Exception {
		PropertiesService.load(DBToXML.getPath());
		ConnectionPool.load();
		// invokeAndWait blocks main until the window is shown.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DataRestorFrame frame = new DataRestorFrame();
				frame.applet.init();
				frame.applet.start();
				frame.setVisible(true);
			}
		});
	}
}
