/*
 * On every request, new mail is fetched for each mailbox owned by the session user before the
 * table is rendered. Afterwards, a selectfolder parameter naming one of four folder labels
 * redirects to that folder's maintenance template page.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.user.User;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MailInfolTableModel extends HTMLBasicTableModelAdapter{
	
	public void service(HttpServletRequest request,HttpServletResponse response) 
	throws Exception{
		User loginUser = (User)request.getSession().getAttribute("loginUser");
		// Fetching comes before super.service so the table shows the newly received mails.
		receiveMailsWithLoginUser(loginUser);
		super.service(request,response);
		if(request.getParameter("selectfolder") != null){
			String folder = request.getParameter("selectfolder");
			disposeShowFolderInfo(response,folder);
		}
	}

	/**
	 * 根据文件夹的名字跳转到相应的维护模板.
	 * @param response
	 * @param folder 文件夹的名字
	 */
	private void disposeShowFolderInfo(HttpServletResponse response,String folder){
		// Folder names other than the four labels produce no redirect.
		if(folder.equals("收件箱")){
			sendRedirect(response,"收件箱维护模板");			
		}
		else if(folder.equals("发件箱")){
			sendRedirect(response,"发件箱维护模板");
		}else if(folder.equals("垃圾箱")){
			sendRedirect(response,"垃圾箱维护模板");
		}else if(folder.equals("草稿箱")){
			sendRedirect(response,"草稿箱维护模板");
		}
	}
	private void sendRedirect(HttpServletResponse response,String templateName){
		try {
			// The template name is URL-encoded as UTF-8 so non-ASCII names survive in the query
			// string.
			String dir = "page.jsp?templatename="+URLEncoder.encode(templateName, "UTF-8");
			response.sendRedirect(dir);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
	}
	private void receiveMailsWithLoginUser(User loginUser)
	{
		LinkedList ls = null;
		try{
			// Every mailbox is loaded and filtered here by userid; each mailbox must carry a
			// userid, or the comparison below throws.
			ls = EntityManager.getInstance().getObjects("com.syratra.oa.Mailbox");
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		
		
		for(Iterator iter = ls.iterator();iter.hasNext();){
			Mailbox mailBox = (Mailbox)iter.next();
			String userId = (String)(mailBox.getAttributes().get("userid"));
			if(userId.equals(loginUser.getID())){
				mailBox.receiver();
			}
		}
	}
	
	
	
}
