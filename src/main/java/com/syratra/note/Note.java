/*
 * Represents an outgoing short message and hands it to a separate message server over a socket.
 * Each instance takes a new id from SequenceFind at construction. When a User is given, the sender
 * name and mobile number come from it, and the number is kept only if it passes check. sendMessage
 * connects to the msm ip and port from PropertiesService and writes the five fields joined by
 * o11o, the separator NoteTransceiver.parseMSM splits on. It then closes the socket.
 */
package com.syratra.note;

import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.user.User;

import java.net.Socket;

public class Note {
	private String message;
	private String id = Integer.toString(SequenceFind.getID());
	User sendUser = null;
	private String receiverUser;
	String sendUserName = "GI系统";
	String sendNum = "";

	public Note(String receiverUser, String message) throws Exception {
		this.receiverUser = receiverUser;
		this.message = message;
	}

	public Note(User sendUser, String receiverUser, String message) throws Exception {
		this.sendUser = sendUser;
		this.sendUserName = sendUser.getName();
		this.sendNum = (String) sendUser.getAttributes().get("f_mobiletelephone");
		if (!check(sendNum)) {
			sendNum = "";
		}
		this.receiverUser = receiverUser;
		this.message = message;
	}

	public synchronized void sendMessage() throws Exception {
		String ip = PropertiesService.getProperty("msm", "ip");
		String port = PropertiesService.getProperty("msm", "port");
		Socket socket = new Socket(ip, Integer.parseInt(port));
		try {
			String context = id + "o11o" + sendUserName + "o11o" + sendNum + "o11o" + receiverUser + "o11o" + message;
			socket.getOutputStream().write(context.getBytes());
			socket.getOutputStream().flush();
		} finally {
			socket.close();
		}
	}

	public String getID() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public User getSendUser() {
		return sendUser;
	}

	public String getReceiverUser() {
		return receiverUser;
	}

	public void setFail(String message) {

	}

	/**
	 * Accepts only an 11-character string that starts with 13 and parses as a long; anything else,
	 * including null, is rejected.
	 */
	private boolean check(String number) {
		if (number == null || number.equals("")) {
			return false;
		}
		if (number.length() != 11) {
			return false;
		}
		if (!number.substring(0, 2).equals("13")) {
			return false;
		}
		try {
			Long.parseLong(number);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}
}
