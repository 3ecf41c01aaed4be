/*
 * Polls mailboxes in the background: each pass asks the page for the online-user table and, only
 * when someone is online, starts one receiving thread per mailbox whose userid is a key in that
 * table, then sleeps a minute. An interrupt during the per-mailbox pause or the minute sleep ends
 * the thread.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLPage;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 邮件接收器，后台线程执行
 * 
 * 至少有一个在线用户时，才执行接受邮件服务
 */

public class MailReceiver extends Thread {
	private int sleepTime = 60000; // 线程每次休眠时间一分钟
	protected HTMLPage htmlPage = null;

	public MailReceiver() {
		try {
			this.htmlPage = new HTMLPage(null);
		} catch (Exception e) {
		}
	}

	public void run() {
		while (true) {
			try {
				this.receiveAllMails();
			} catch (Exception e) {
				// receiveAllMails wraps every exception in a RuntimeException, so an interrupt of
				// its 100 ms pause arrives here as the cause; any other failure falls through to
				// the normal sleep.
				if (e.getCause() instanceof InterruptedException)
					return;
			}
			try {
				sleep(sleepTime); // 收取出错时也休眠，不连续访问数据库
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * 更新所有在线用户的邮箱信息
	 */
	protected void receiveAllMails() {
		try {
			if (htmlPage == null)
				return;
			Hashtable onlineUserMap = htmlPage.getOnLineUsers();
			// 有在线用户时，收取最新邮件
			if (null != onlineUserMap && onlineUserMap.size() >= 1) {
				EntityManager manager = EntityManager.getInstance();
				LinkedList mailboxes = manager
						.getObjects("com.syratra.oa.Mailbox");

				Iterator iter = mailboxes.iterator();
				while (iter.hasNext()) {
					sleep(100);
					Mailbox item = (Mailbox) iter.next();
					String userID = (String) item.getAttributes().get("userid");
					Object user = onlineUserMap.get(userID);
					if (user != null) {
						new MailRecieveThread(item).start(); // 只为在线的邮箱所属用户收邮件
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
