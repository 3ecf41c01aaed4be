package com.syratra.synchronserver;

import static com.syratra.WorkflowTest.page;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.LoginTest;
import com.syratra.PropertiesService;
import com.syratra.WebClient;
import com.syratra.baseadapter.SimpleEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;

import org.junit.Test;

/**
 * Cross-server sync: a second server on this machine (its own JVM, with a copy of properties.xml
 * giving its own rmi port and naming under SynchronIps a server that is down, then this one) adds,
 * updates and deletes a car, and this server's car list, read from its EntityManager, follows.
 */
public class SynchronTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private BufferedReader fromPeer;
	private Writer toPeer;

	@Test(timeout = 300000)
	public void aCarAddedUpdatedAndDeletedOnThePeerShowsInThisServersCarList() throws Exception {
		WebClient.start();
		WebClient admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
		// what the start does when <SynchronServer classname> names SynchronServer
		String port = PropertiesService.getProperty("rmi", "port");
		LocateRegistry.getRegistry(Integer.parseInt(port)).rebind("SynchronServer", new SynchronServer());
		Process peer = startPeer(port);
		try {
			String plate = "SYN" + run;
			String id = send("add " + plate + " driver1");
			assertTrue(page(admin, "车辆列表模板").matches("(?s).*" + plate + "</td>.*?driver1</td>.*"));
			send("update " + id + " driver2");
			assertTrue(page(admin, "车辆列表模板").matches("(?s).*" + plate + "</td>.*?driver2</td>.*"));
			send("delete " + id);
			assertFalse(page(admin, "车辆列表模板").contains(plate));
		} finally {
			peer.destroy();
		}
	}

	private Process startPeer(String port) throws Exception {
		int peerPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			peerPort = socket.getLocalPort();
		}
		Path dir = Files.createTempDirectory("peer");
		String properties = new String(getClass().getResourceAsStream("/properties.xml").readAllBytes(), UTF_8);
		Files.write(dir.resolve("properties.xml"), properties.replaceFirst("<rmi port=\"\\d+\"/>", "<rmi port=\""
				+ peerPort + "\"/><SynchronIps><ip address=\"127.0.0.1:1\"/><ip address=\"127.0.0.1:" + port
				+ "\"/></SynchronIps>").getBytes(UTF_8));
		String classPath = dir + File.pathSeparator
				+ System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
				"-cp", classPath, SynchronTest.class.getName()).redirectErrorStream(true).start();
		fromPeer = new BufferedReader(new InputStreamReader(peer.getInputStream(), UTF_8));
		toPeer = new OutputStreamWriter(peer.getOutputStream(), UTF_8);
		return peer;
	}

	/** Tells the peer what to do and returns the id of the car it did it to. */
	private String send(String command) throws Exception {
		toPeer.write(command + "\n");
		toPeer.flush();
		for (String line; (line = fromPeer.readLine()) != null;)
			if (line.startsWith("peer done "))
				return line.substring("peer done ".length());
		throw new AssertionError("the peer stopped before " + command);
	}

	/**
	 * The peer: serves the web application (its properties.xml is the first on its class path), then
	 * adds, updates and deletes cars through its EntityManager as its standard input says.
	 */
	public static void main(String[] args) throws Exception {
		WebClient.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.split(" ");
			SimpleEntity car;
			if (words[0].equals("add")) {
				car = new SimpleEntity();
				car.setTableName("t_car");
				car.setEntityType("car");
				car.getAttributes().put("tablename", "t_car");
				car.getAttributes().put("entitytype", "car");
				car.getAttributes().put("parentid", "1");
				car.getAttributes().put("f_licenseplate", words[1]);
				car.getAttributes().put("driver_name", words[2]);
				car.insert();
			} else {
				car = (SimpleEntity) EntityManager.getInstance().getObject(words[1]);
				if (words[0].equals("update")) {
					car.getAttributes().put("driver_name", words[2]);
					car.update();
				} else {
					car.delete(false);
				}
			}
			System.out.println("peer done " + car.getID());
		}
		System.exit(0);
	}
}
