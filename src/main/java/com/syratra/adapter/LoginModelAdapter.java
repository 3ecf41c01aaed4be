/*
 * Authenticates a login form and drives the login page. On a first visit without loginUser,
 * service only patches the codebase of the BSEkey element with the server's host and port. On a
 * submission, checkPassword looks up the user, and the page gets an onload script that either
 * submits to the target page or reports the error. A successful check stores the User in the
 * session under loginUser and increments its login count.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.LoginModel;
import com.syratra.ManagerGroup;
import com.syratra.user.EncryptTools;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * <p>Description: 
 *       通过输入用户名和密码进行身份验证
 * </p>
 */
public class LoginModelAdapter extends LoginModel {
    
//< 通过用户名和密码进行验证,只能通过password验证
     public boolean checkPassword(HttpServletRequest request) throws Exception  {
         // Criteria shared by both queries; only ename changes between them. Hashtable rejects
         // null values, so a missing loginUser parameter, or a missing ekeyuser when the second
         // query runs, ends in a NullPointerException instead of false.
         Hashtable ht = new Hashtable();
         String loginUser = request.getParameter("loginUser");
         String eKeyUser = request.getParameter("ekeyuser");
         ht.put("ename", loginUser);
         String pw = request.getParameter("password");
         // The query compares the encrypted form of the entered password.
         pw = EncryptTools.getEncryptDataByRight(pw, "userpassword");
         ht.put("password", pw);
         ht.put("f_using", "是");
         LinkedList users = ((EntityManager) ManagerGroup.getManagerGroup().getManager("entity")).getObjects("com.syratra.user.User", ht);
         if (users.size() > 0) {
            User user = (User) users.get(0);
            String isEKeyUser = (String) user.getAttributes().get("ekeyuser");
            // A user flagged with ekeyuser "true" must also submit the same name in the ekeyuser
            // parameter; otherwise the login fails without trying the second query.
            if ( isEKeyUser != null && isEKeyUser.equals("true") ) {
            	if ( ! loginUser.equals(eKeyUser)) {
            		return false;
            	}
            }            	
            request.getSession().setAttribute("loginUser", user);
						user.incLoginNumber();
						return true;
          }
         // Fallback: the ekeyuser value is tried as the login name, with the same password and
         // flag.
         ht.put("ename", eKeyUser);
         users = ((EntityManager) ManagerGroup.getManagerGroup().getManager("entity")).getObjects("com.syratra.user.User", ht);
         if (users.size() > 0) {
	         User user = (User) users.get(0);
	         request.getSession().setAttribute("loginUser", user);
	         user.incLoginNumber();
	         return true;
         }
         return false;
     }
//> 

				public void service(HttpServletRequest req,HttpServletResponse res) throws Exception {
					   request = req;
					   if ((req.getParameter("loginUser") == null)){//刚进入，没有填password
					   	  String t = request.getParameter("templatename");
					   	  String IP = req.getServerName() + ":" + req.getServerPort();
					   	  if (t == null || t.equals("")) {
					   	  } else {
					   		    Element element = component.getElement();
					   	  		LinkedList ekeyObject = ExtendElement.findElements(element, "id", "BSEkey");
					   	  		if (ekeyObject.size() == 0) {
					   	  		throw new RuntimeException("找不到必须的元素，id='BSEkey'");
					   	  		}
					   	  		Element obj = (Element) ekeyObject.get(0);
					   	  		String codebase = obj.getAttribute("codebase");
					   	  		codebase = codebase.replaceAll("http:///", "http://" + IP + "/");
					   	  		obj.setAttribute("codebase",codebase);
					   	  	}
					   	  return;
					   }else{
					      Element ce = component.getElement();
					      Element e = (Element) component.getPage().getDocument().getElementsByTagName("body").item(0);
				        if(checkPassword(req)){
				            Element ee = (Element) component.getPage().getDocument().getElementsByTagName("form").item(0);
				            // Missing topage or correctcode attributes fall back to main.jsp and a
				            // script that submits the first form.
				            String action = ce.getAttribute("topage");
				            if (action == null || action.equals(""))
				                action = "main.jsp";
				            ee.setAttribute("action", action);
				            String correctcode =   ce.getAttribute("correctcode");
				            if (correctcode == null || correctcode.equals(""))    
				                correctcode = "document.forms[0].submit()";
				            component.getPage().addOnload(correctcode);
				        }else{
				            // Without an errorcode attribute, the page shows a default alert.
				            String errorcode = ce.getAttribute("errorcode");
				            if (errorcode == null || errorcode.equals(""))   
				                errorcode = "alert('密码不正确')";
				            component.getPage().addOnload(errorcode);
				        }
    				return;
					 }

				}

 
 
}
