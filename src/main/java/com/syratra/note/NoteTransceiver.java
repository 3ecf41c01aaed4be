/*
 * Runs a standalone short message gateway. main starts a sending thread and queues a test message.
 * It then accepts socket connections on port 9009, or on the port given as the only argument,
 * parsing each into an MSM on the static sendList. The sending thread opens the first COM serial
 * port whose modem answers OK to AT+CSQ. About every two seconds it copies the queue, sends each
 * message as a PDU through AT commands, records the outcome with Log.log and removes the message.
 * Every access to sendList is locked on it.
 */
package com.syratra.note;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class NoteTransceiver implements Runnable {
	OutputStream outputStream;
	SerialPort serialPort;
	InputStream inputStream;
	PortEventListener eventListener;
	static LinkedList sendList = new LinkedList();
	static LinkedList failureList = new LinkedList();
	static int receivedCount = 0;

	public static void main(String[] args) {
		NoteTransceiver t = new NoteTransceiver();
		new Thread(t).start();
		Hashtable ht = new Hashtable();
		ht.put("name", "短信测试");
		try {
			synchronized (sendList) {
				sendList.add(new MSM("11", "测试用户", "13800000000", "13800000000", "示例短信平台已启动"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int port = 9009;
		// A non-numeric argument leaves the port at 9009.
		if (args.length == 1) {
			try {
				port = Integer.parseInt(args[0]);
			} catch (Exception e) {
			}
		}
		try {
			ServerSocket server = new ServerSocket(port);
			// Connections are handled one at a time on this thread; a failure on one connection is
			// printed and accepting continues.
			while (true) {
				Socket socket = server.accept();
				System.out.println(++receivedCount);
				try {
					t.addMessage(socket);
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch (IOException ex1) {
			// Any IOException from the server socket, including one thrown by accept, ends main
			// here.
			System.out.println("9009端口已被占用");
			return;
		}
	}

	public void addMessage(Socket socket) throws Exception {
		MSM message = parseMSM(socket);
		if (message != null) {
			synchronized (sendList) {
				sendList.add(message);
			}
		}
	}

	/**
	 * Takes one read of at most 512 bytes, so a message must arrive in a single chunk of that
	 * size; end of stream, or fewer than five o11o-separated fields, yields null.
	 */
	private MSM parseMSM(Socket socket) {
		String id;
		String sendUserName;
		String sendUserNum;
		String receiverUser;
		String message;
		try {
			InputStream is = socket.getInputStream();
			byte[] content = new byte[512];
			int len = is.read(content);
			if (len == -1) {
				return null;
			}
			String context = new String(content, 0, len);
			String[] contexts = context.split("o11o");
			id = contexts[0];
			sendUserName = contexts[1];
			sendUserNum = contexts[2];
			receiverUser = contexts[3];
			message = contexts[4];
			is.close();
			socket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return new MSM(id, sendUserName, sendUserNum, receiverUser, message);
	}

	/**
	 * Tries each serial port whose name contains COM at 19200 baud, 8 data bits, 1 stop bit and no
	 * parity. The first one that answers OK within about a second is kept in serialPort,
	 * outputStream, inputStream and eventListener for send. Ports that fail are closed.
	 */
	public boolean init() {
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			CommPortIdentifier port = (CommPortIdentifier) portList.nextElement();
			if (port.getPortType() == CommPortIdentifier.PORT_SERIAL && port.getName().indexOf("COM") != -1) {
				try {
					serialPort = (SerialPort) port.open("transeriver", 2000);
					if (serialPort == null) {
						continue;
					}
					serialPort.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					outputStream = serialPort.getOutputStream();
					outputStream.write("AT+CSQ\r".getBytes());
					inputStream = serialPort.getInputStream();
					eventListener = new PortEventListener(inputStream);
					serialPort.addEventListener(eventListener);
					String returnMessage = eventListener.getMessageTimeout(1000);
					serialPort.notifyOnDataAvailable(true);
					if (isContains(returnMessage, "OK")) {
						return true;
					}
					serialPort.close();
					serialPort = null;
				} catch (Exception e) {
					if (serialPort != null) {
						serialPort.close();
						serialPort = null;
					}
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public String getSCA() {
		return null;
	}

	public void setSCA(String num) {
	}

	/**
	 * Lets code in the same JVM queue a Note directly, without going through the socket.
	 */
	public static void sendMessage(Note note) {
		// the send loop only handles MSM entries
		synchronized (sendList) {
			sendList.add(new MSM(note.getID(), note.sendUserName, note.sendNum, note.getReceiverUser(), note.getMessage()));
		}
	}

	/**
	 * Returns at once if no modem answered; otherwise it loops forever, waking every 500 ms and
	 * sending a batch once more than 2000 ms have passed since the last one.
	 */
	public void run() {
		if (!init()) {
			System.out.println("短信平台没有启动，请检查设备是否链接好");
			return;
		}
		long start = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			long current = System.currentTimeMillis();
			if (current - start > 2000) {
				start = System.currentTimeMillis();
				LinkedList messages;
				synchronized (sendList) {
					// The queue is copied under the lock so that sending, which waits seconds on
					// the modem, does not block producers adding messages.
					messages = new LinkedList(sendList);
				}
				Iterator iter = messages.iterator();
				while (iter.hasNext()) {
					MSM message = (MSM) iter.next();
					try {
						boolean isSuccessful;
						if (send(message)) {
							isSuccessful = true;
						} else {
							isSuccessful = false;

						}
						try {
							Log.log(message, isSuccessful);
						} catch (Exception ex3) {
							System.out.print("记录日志失败");
						}
					} catch (Exception ex) {
						try {
							Log.log(message, false);
						} catch (Exception ex2) {
							System.out.print("记录日志失败");
						}
						ex.printStackTrace();
					}
					// Each message is removed by identity after its attempt, whether it succeeded
					// or failed, so it is not tried again.
					synchronized (sendList) {
						sendList.remove(message);
					}
				}
				messages = null;
			}

		}
	}

	/**
	 * Sends one message in PDU mode: AT+CMGF=0 switches the mode, AT+CMGS announces the length and
	 * waits for the > prompt, then the PDU is written ending in Ctrl-Z and a carriage return. It
	 * then waits up to ten seconds for OK. Any missing reply returns false.
	 */
	private boolean send(MSM note) throws Exception {
		// The user data length is two bytes per character in hex; a 5-character message gives 10,
		// written as "a" and padded to "0a".
		String messageHexLength = Integer.toHexString(note.getMessage().length() * 2);
		if (messageHexLength.length() == 1) {
			messageHexLength = "0" + messageHexLength;
		}
		// The receiver is prefixed with 86 and then swapped digit pair by digit pair in
		// changePostion.
		String receiverNumber = "86" + note.getReceiverUser();
		outputStream.write("AT+CMGF=0\r".getBytes());
		String returnMessage = eventListener.getMessageTimeout(1500);
		if (!isContains(returnMessage, "OK")) {
			note.setFail("发送失败。");
			return false;
		}
		String pdu = "0891683110809705F011000D81" + changePostion(receiverNumber) + "0008A8" + messageHexLength;
		pdu += hexString(note.getMessage()) + (char) 26 + (char) 13;
		// The announced length is the user data bytes plus 15; a 5-character message gives
		// AT+CMGS=25.
		String pduHead = "AT+CMGS=" + (note.getMessage().length() * 2 + 15) + "\r";
		outputStream.write(pduHead.getBytes());
		returnMessage = eventListener.getMessageTimeout(1000);
		if (!isContains(returnMessage, ">")) {
			note.setFail("发送失败。");
			return false;
		}
		System.out.println("pdu is :" + pduHead + pdu);
		outputStream.write(pdu.getBytes());
		returnMessage = eventListener.getMessageTimeout(10000);
		if (!isContains(returnMessage, "OK")) {
			note.setFail("发送失败。");
			return false;
		}
		return true;
	}

	private boolean isContains(String parent, String children) {
		if (parent == null) {
			return false;
		}
		if (parent.indexOf(children) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * The character A (code 65) becomes 41, padded to 0041; the whole result is upper-cased.
	 */
	private String hexString(String value) {
		String result = "";
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			int code = (int) c;
			// each UCS2 character takes exactly four hex digits
			String hex = Integer.toHexString(code);
			while (hex.length() < 4) {
				hex = "0" + hex;
			}
			result += hex;
		}
		result = result.toUpperCase();
		return result;
	}

	/**
	 * Pads an odd-length string with F and swaps each pair of characters; 123 becomes 123F and
	 * then 21F3.
	 */
	private String changePostion(String value) {
		if (value.length() % 2 == 1) {
			value += "F";
		}
		String result = "";
		for (int i = 0; i < value.length(); i += 2) {
			result += value.substring(i + 1, i + 2);
			result += value.substring(i, i + 1);
		}
		return result;
	}
}
