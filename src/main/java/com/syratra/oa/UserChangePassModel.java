/*
 * Drives a password-change form. service reads the case rule and length limits from t_setpassrule
 * into the form's matchcase, minleng and maxleng elements and keeps the three submitted passwords.
 * updateAttributes then runs any doaction, encrypts the passwords under the case rule, passes them
 * to User.modifyPassword and logs the change. setComponent must be called before service, because
 * changeText reads the component's element. init must be called before updateAttributes, so that
 * user is set.
 */
package com.syratra.oa;

import com.syratra.dbtools.DBTools;
import com.syratra.doaction.DoActionHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.log.LogHelper;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class UserChangePassModel implements HTMLFormModel {
	
	private String oldPass = "";
	private String newPass = "";
	private String affirmPass = "";
	private boolean isMatchCase = true;
	/**
	 * These are the defaults used when t_setpassrule is missing, empty or cannot be queried;
	 * changeText overwrites them from the first data row.
	 */
	private String matchcaseData = "区分大小写";
	private String minlengData = "6";
	private String maxlengData = "12";
	private String tableName = "t_setpassrule";
	private String doAction = "";
	private User user = null;
	private HTMLFormComponent component = null;

	private HttpServletRequest currentRequest = null;

	public void init(HttpServletRequest request) throws Exception {
		// Reads the session's loginUser; updateAttributes dereferences it, so a session without
		// one fails there.
		user = (User) request.getSession().getAttribute("loginUser");
	}

	public Hashtable getAttributes() throws Exception {
		return new Hashtable();
	}

	public Iterator getOptions(String name) throws Exception {
		return new LinkedList().iterator();
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		currentRequest = request;
		doAction = request.getParameter("doaction");
		changeText();
		// A parameter that is absent keeps the previous value, which starts as the empty string.
		if (request.getParameter("oldpassword") != null)
			oldPass=request.getParameter("oldpassword");
		if (request.getParameter("newpassword") != null)
			newPass=request.getParameter("newpassword");
		if (request.getParameter("affirmpassword") != null)
			affirmPass=request.getParameter("affirmpassword");
	}

	public void updateAttributes(Hashtable ht) throws Exception {
		if (doAction != null && !doAction.equals("")){
			DoActionHelper.doAction(component, doAction, currentRequest,user);
		}
		EncryptMachine encryptM = null;
		encryptM = GetEncryptMachineTool.getEncryptMachine();
		// Without case, as at login, the stored value may be the typed or the upper-cased one
		// (a password set before the rule changed keeps its case).
		setIsMatchCase();
		String typedPass = encryptM.getEncryptData(oldPass,"userpassword");
		// When case is ignored and the user types "Abc", the exact encrypted value is kept only if
		// it equals the stored password; otherwise the encrypted value of "ABC" is sent as the old
		// password.
		oldPass = isMatchCase || typedPass.equals(user.getAttributes().get("password")) ? typedPass
				: getNoMatchCasePass(oldPass, "userpassword");
		String item = "userpassword";
		setIsMatchCase();
		// The new and confirm values always go through the same transform, so "abc" and "ABC"
		// encrypt alike when case is ignored and differently when it matters.
		if (isMatchCase) {
			newPass = getMatchCasePass(newPass, item);		
			affirmPass = getMatchCasePass(affirmPass, item);	
		} else {
			newPass = getNoMatchCasePass(newPass, item);
			affirmPass = getNoMatchCasePass(affirmPass, item);
		}
		
		user.modifyPassword(oldPass, newPass, affirmPass);
		LogHelper.logEntity(user, "密码维护", "修改口令");

	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = (HTMLFormComponent) component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

	public String getMatchCasePass(String newPass, String item) throws Exception {
		EncryptMachine em = GetEncryptMachineTool.getEncryptMachine();
		return em.getEncryptData(newPass, item);
	}
	
	public String getNoMatchCasePass(String newPass, String item) throws Exception{
		String pass = newPass;
		String result =null;
		EncryptMachine em = null;
		// Upper-casing before encryption makes "abc1" and "ABC1" produce the same encrypted value.
		pass = pass.toUpperCase();
		em = GetEncryptMachineTool.getEncryptMachine();		
		result = em.getEncryptData(pass, item);
		return result;
}
	
	public void setIsMatchCase(){
		// Only the exact text 不区分大小写 clears the flag; any other rule text, including the default,
		// leaves it unchanged.
		if("不区分大小写".equals(matchcaseData)){
			isMatchCase=false;
		}		
	}
	public void changeText(){
		Element matchcase = (Element) component.getElement().getElementsByTagName("matchcase").item(0);
		Element minleng = (Element) component.getElement().getElementsByTagName("minleng").item(0);
		Element maxleng = (Element) component.getElement().getElementsByTagName("maxleng").item(0);
		try {
			if (DBTools.isTableExist(tableName)) {
				String sqlData = "select f_matchcase,f_minleng,f_maxleng "
					 + "from " + tableName;
				// Row 0 holds the column heads, so row 1 is the first data row and any later rows
				// are ignored.
				String[][] result = DBTools.executeQueryWithTableHead(sqlData);
				if(result.length > 1){
					matchcaseData = result[1][0];
					minlengData = result[1][1];
					maxlengData = result[1][2];
				}
			
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Each of the three elements must exist and must have a first child node whose value is
		// replaced here; if one is missing, this line throws.
		matchcase.getChildNodes().item(0).setNodeValue(matchcaseData);
		minleng.getChildNodes().item(0).setNodeValue(minlengData);
		maxleng.getChildNodes().item(0).setNodeValue(maxlengData);
	}
}
