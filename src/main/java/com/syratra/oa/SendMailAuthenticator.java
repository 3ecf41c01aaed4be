/*
 * Supplies the SMTP login to JavaMail; check must be called first to set it, otherwise
 * authentication carries a null name and password.
 */
package com.syratra.oa;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 发送邮件时SMTP服务器的用户验证
 */
public class SendMailAuthenticator extends Authenticator {
	private String userName;
	private String password;

	public void check(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName, password);
	}
}
