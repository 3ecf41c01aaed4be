/*
 * Holds one queued short message. The constructor appends a sender suffix to the body, so
 * getMessage returns the body followed by a from marker, the sender name, a space and the sender
 * number. NoteTransceiver measures and encodes that full text when sending.
 */
package com.syratra.note;

public class MSM{
	private String message;
	private String id;
	private String receiverUser;
	private String sendUserName;
	private String sendUserNum;
	private MSM() {

	}

	public MSM(String id, String sendName, String sendNum, String receiverUser, String message) {
		this.id = id;
		this.sendUserName = sendName;
		this.sendUserNum = sendNum;
		this.receiverUser = receiverUser;
		this.message = message + "来自:" + sendName + " " + sendNum;
	}

	public String getID() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getReceiverUser() {
		return receiverUser;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public String getSendUserNum() {
		return sendUserNum;
	}

	public void setFail(String message) {

	}
}
