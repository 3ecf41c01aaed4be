/*
 * Sends text messages from a form: a request carrying id or activityid first fills the name field
 * and a read-only number field from that user's personal information. Action "real" validates the
 * content and each number, then sends one Note per number. Every failure shows a browser alert and
 * stops processing.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.note.Note;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

//发送短信组件
public class NoteSenderComponent extends HTMLBasicComponent {

	public NoteSenderComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		String id = request.getParameter("id");
		User onlineuser = null;
		
		//表示通过员工id发短信
		if(id != null && !id.equals("") ){
			onlineuser = (User)EntityManager.getInstance().getObject(id);
			setNum(onlineuser);
		}
		
		// When both id and activityid are given, the activity's person is filled in last and so
		// replaces the id user.
		String activityid = request.getParameter("activityid");
		
		//如果activityid不为空,进行回复发送短信,否则不进行此段代码
		if(activityid != null && !activityid.equals(""))
		{
			//取得activityid对应的活动
			ActivityInstance ai = ActivityManager.getActivity(activityid);
			if(ai != null)
			{
				//取得对应activity的person
				onlineuser = ai.getPerson();
				setNum(onlineuser);
			}
		}
		
		User user = (User)request.getSession().getAttribute("loginUser");
		String action = request.getParameter("action");
		//点发送按钮,进行内容,号码的检验
		if(action != null && action.equals("real"))
		{
			String content = request.getParameter("f_content");
			//检验短信内容是否合法
			if(!checkContent(content))
			{
				getPage().showMessage("alert('请输入短信,并且不能超过最大长度。')");
				return;
			}
			String numbers = request.getParameter("f_number");
			LinkedList ls = Tools.stringToLinkedList(numbers);
			//输入对象为空的提示
			if(ls.size()==0){
				getPage().showMessage("alert('请输入手机号码')");
				return ;
			}
			//输入框中当前没有有手机号码的提示
			else if(numbers.equals(getNoNumberTipMessage())){
				getPage().showMessage("alert('" + numbers + "')");
				return ;
			}
			//检验各个发送对象的合法性
			for(int i = 0; i< ls.size(); i++){
				String number = (String)ls.get(i);
				if(!check(number)){
					getPage().showMessage("alert('手机号码:" + escapeScript(String.valueOf(number)) + "不正确')");
					return;
				}
			}
			//设置短信属性并发送
			for(int i = 0; i< ls.size(); i++)
			{
				String number = (String)ls.get(i);
				Note note = new Note(user, number, content);
				// A send failure stops at that number; messages already sent to earlier numbers
				// stay sent.
				try {
					//发送短信
					note.sendMessage();
				} catch (Exception ex) {
					getPage().showMessage("alert('短信服务没有启动,发送失败。')");
					return;
				}
			}
			//点击发送按钮后的提示信息
			getPage().showMessage("alert('短信已发送')");
			return;
		}
	}
	
	//设置默认的显示内容
	private void setNum(User user) throws Exception 
	{
		String name = user.getName();
		String num = null;
		//取得User对应的personalinfo
		Hashtable ht = new Hashtable();
		ht.put("userid", user.getID());
		ht.put("entitytype", "personalinfo");
		// Finds the user's PersonalInfo by userid and entitytype and uses the first match's
		// f_mobiletelephone.
		LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo",ht);
		if(ls.size()>0){
			PersonalInfo infor = (PersonalInfo)ls.get(0);
			num = (String)infor.getAttributes().get("f_mobiletelephone");
		}
		
		if(num == null || num.equals("")){
			num = getNoNumberTipMessage();
		}
		
		// get(0) throws if the form has no f_name or f_number element.
		Element ele = (Element)ExtendElement.findElements(getElement(),"name","f_name").get(0);
		ele.setAttribute("value",name);
		ele = (Element)ExtendElement.findElements(getElement(),"name","f_number").get(0);
		ele.setAttribute("value",num);
		ele.setAttribute("readonly","readonly");
	}
	
	private String getNoNumberTipMessage(){
		return "没有手机号码,不能发送短信";
	}
	
	//转义脚本字符串中的字符
	private String escapeScript(String s){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(Character.isLetterOrDigit(c)){
				sb.append(c);
			}else{
				String h = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(h.length())).append(h);
			}
		}
		return sb.toString();
	}
	
	//短信内容合法性的检验
	private boolean checkContent(String content){
		// Content must be 1 to 50 characters long; null or empty content fails.
		if(content != null && !content.equals("")){
			if(content.length()>50)
				return false;
			else
				return true;
		}
		return false;
	}
	//检验是否合法的号码
	private boolean check(String number){
		if(number != null && !number.equals(""))
		{
			// A valid number is exactly 11 characters that Long.parseLong accepts.
			if(number.length() != 11)
				return false;
			else{
				try{
					Long.parseLong(number);
					return true;
				}
				catch(NumberFormatException ex)
				{
					return false;
				}
			}
		}
		return false;
	}

}
