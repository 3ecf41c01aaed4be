/*
 * Fills a mailbox summary panel: all mails of the session user are grouped by folder name, then
 * for each folder found the mail count and total size are written into elements named folder plus
 * "num" and folder plus "size", and the inbox's unread count into "newmailnum". Folders holding no
 * mails get no group, so their elements keep their template text.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class MailBoxInformationComponent extends HTMLBasicComponent{
	private User user;
	
	public MailBoxInformationComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	
	public void init(HttpServletRequest request,Element pageElement)throws Exception{
		super.init(request,pageElement);
		
        // Requires a loginUser in the session.
        user = (User)(request.getSession().getAttribute("loginUser"));
		
		MailFolderFactory factory = new MailFolderFactory();
		LinkedList mails = EntityManager.getInstance().getObjects("com.syratra.oa.Mail","userid",user.getID());
		for(Iterator iter = mails.iterator();iter.hasNext();){
			Mail mail = (Mail)iter.next();
			String name = mail.getFolderName();
			// Mails without a folder name are skipped; an empty name, as left by a final delete,
			// forms its own group.
			if(name != null){
				MailFolder folder = factory.getMailFolder(name);
				folder.addMail(mail);
			}
		}
		for(Iterator iter = factory.folders.keySet().iterator();iter.hasNext();){
			String key = (String)iter.next();
			MailFolder folder = (MailFolder)factory.folders.get(key);
			
			LinkedList folderMails = folder.getMails();
			int intSize = 0;
			int newMailNum = 0;
			for(Iterator mailIter = folderMails.iterator();mailIter.hasNext();){
				Mail mail = (Mail)mailIter.next();
				try{
					// Sizes that fail to parse are ignored and add nothing.
					intSize += Integer.parseInt(mail.getSize());
				}
				catch(Exception ex){
					
				}
				Object isread = mail.getAttributes().get("f_isread");
				// Counts unread the same way Mail.isRead does: anything but "true".
				if(isread == null 
						|| !isread.equals("true")){
					newMailNum++;
				}				
			}
			String num = key + "num";
			String size = key + "size";
			replaceElement(num,Integer.toString(folderMails.size()));
			// Size in units of 1000 bytes by integer division, e.g. 2500 + 1800 = 4300 gives "4K".
			replaceElement(size,Integer.toString(intSize/1000)+"K");
			if(key.equals("inbox")){
				replaceElement("newmailnum",Integer.toString(newMailNum));
			}
		}
	}
	
	private LinkedList getEle(String value){
		return ExtendElement.findElements(element,"name",value);
	}
	
	private void replaceElement(String element,String value){
		for(Iterator iter = getEle(element).iterator();iter.hasNext();){
			Element matched = (Element)iter.next();
			ExtendElement.replaceElementContext(matched,value);
		}
		
	}
	
    /**
     * Creates each folder on first request by name, so each name maps to a single MailFolder.
     */
    class MailFolderFactory{
    	HashMap folders = new HashMap();
    	public MailFolder getMailFolder(String name){
    		Object folder = folders.get(name);
    		if(folder == null){
    			folders.put(name,new MailFolder(name));
    		}
    		return (MailFolder)folders.get(name);
    	}
    }
    
    
    
}
