/*
 * Holds a mutable list of mails; the constructor ignores its name argument.
 */
package com.syratra.oa;

import java.util.LinkedList;

public class MailFolder {
	private LinkedList mails = new LinkedList();
	
	public MailFolder(String name){
		
	}
	
	public void addMail(Mail mail){
		mails.add(mail);
	}
	
	public LinkedList getMails(){
		return mails;
	}
}
