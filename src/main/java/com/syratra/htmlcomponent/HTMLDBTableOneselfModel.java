/*
 * Restricts the parent's table to records whose userid matches the logged-in user, adds processid
 * and condition filters as the parent does, and applies a column sort requested through the
 * "<component name>.sort" parameter. A session holding "loginUser" must exist, and query errors
 * propagate rather than giving an empty table.
 */
package com.syratra.htmlcomponent;

import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <pre>
 * DB数据模型接口实现类
 * </pre>
 */
public class HTMLDBTableOneselfModel extends HTMLDBTableMaintenanceModel 
{ 
	/**
	 * 针对每一用户的请求都要做相应的响应
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)throws Exception{
		User user=(User)request.getSession(false).getAttribute("loginUser");
		String userID  = user.getID();
		
		String condition = getCondition();
		if(super.parentID == null){
			super.parentID = request.getParameter("point");
		}
		// Expects init to have built sql.
		String newsql = new String(super.sql);
		newsql = newsql + " where userid='"+userID+"'";
		if(super.parentID != null){
			
			//用于显示流程表信息是的查询
			newsql = newsql + " and processid='"+super.parentID.replace("'","''")+"'";
			if(condition!=null&&(!condition.equals(""))){
				newsql = newsql+" and " + condition;
			}
		}else if(condition!=null&&(!condition.equals(""))){
			newsql = newsql + " and " + condition;
		}
		super.datas=DBTools.executeQueryWithTableHead(newsql);
		String tt = request.getParameter(component.getName().concat(".sort"));
		if(tt != null){
			// Only the part after the last dot is the sort key, e.g.
			// "list.HTMLDBTableOneselfModel1" gives "HTMLDBTableOneselfModel1", which selects
			// column 1.
			String temp = tt.substring(tt.lastIndexOf(".")+1);
			// Repeated sort requests alternate between ascending and reversed, since the direction
			// flag flips after each.
			if(super.getOrderBy()==false){
				super.sort(temp);
				super.setOrderBy();
			}else if(super.getOrderBy()==true){
				super.reverseSort(temp);
				super.setOrderBy();
			}
		}
	}	
}
