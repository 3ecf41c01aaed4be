/*
 * A form model that, besides loading by id or storing a parent ID, saves the posted form itself
 * when neither parameter is given.
 */
package com.syratra.htmlcomponent;

import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class HTMLDBFormOneselfModel extends HTMLDBFormModel{
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		if(request.getParameter("id")!=null){
			//根据请求中的id查询
			String id=Long.toString(Long.parseLong(request.getParameter("id").trim()));
			String[][] result=DBTools.executeQueryWithTableHead("select * from "+tableName+" where id="+id);
			attributes=DBTools.getAttributes(result,1);
		}
		else if(request.getParameter("parentid")!=null){
			if(parentID==null)
			   this.parentID=request.getParameter("parentid");
		}
		else{
			Hashtable hashtable=new Hashtable();
			LinkedList deals=((HTMLFormComponent)component).getDealElements();
			for(int i=0;i<deals.size();i++){
				Element dealElement=(Element)deals.get(i);
				String objectName=dealElement.getAttribute("name");
				if(objectName==null)
					throw new Exception("要处理的元素缺少名称");
				// Request parameters are looked up by the lower-cased element name but stored
				// under the name as written; absent parameters leave that attribute unchanged.
				String objectValue=request.getParameter(objectName.toLowerCase());
				if(objectValue!=null){
					hashtable.put(objectName,objectValue);
				}
			}
			User user=(User)request.getSession(false).getAttribute("loginUser");
			// The session user's ID is stored as userid before updateAttributes decides between
			// insert and update.
			hashtable.put("userid",user.getID());
			updateAttributes(hashtable);
		}
	}
}
