package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class UserAdapter extends User
{

	private static final long serialVersionUID = 6149583530892851101L;
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		super.service(request, response);	
		
		String t=request.getParameter("templatename");
		String IP=request.getServerName()+":"+request.getServerPort();
		if(t!=null&&!t.equals("")){
			Element element=this.getComponent().getElement();
			LinkedList ekeyObject=ExtendElement.findElements(element,"id","BSEkey");
			// Without that element a message is printed and the codebase step is skipped.
			if(ekeyObject.size()==0){
				System.out.println("找不到必须的元素，id='BSEkey'");
				return;
			}
			Element obj=(Element)ekeyObject.get(0);
			String codebase=obj.getAttribute("codebase");
			codebase=codebase.replaceAll("http:///","http://"+IP+"/");
			obj.setAttribute("codebase",codebase);
		}
	}
}
