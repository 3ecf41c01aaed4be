/*
 * Runs one mailbox's receiver on its own thread and discards any exception it throws.
 */
package com.syratra.oa;

class MailRecieveThread extends Thread {
	private Mailbox item;

	public MailRecieveThread(Mailbox item) {
		this.item = item;
	}

	public void run() {
		try {
			item.receiver();
		} catch (Exception e) {
		}
	}
}
