/*
 * Table model that narrows the inherited query by a chain of Arrange nodes, starting from the
 * "point" id and following getGranddad until it returns null. Each non-root node adds an equality
 * test of its field name against its name. The result is combined with the configured condition
 * and run with its head row. A column sort is then applied or reversed when a "<component
 * name>.sort" parameter is present.
 */
package com.syratra.htmlcomponent;

import com.syratra.arrange.Arrange;
import com.syratra.dbtools.DBTools;
import com.syratra.workflow.support.sortInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 配制文件信息表生成器
 */
public class ArrangeDBTableModel extends HTMLDBTableModel implements sortInterface{	 
    public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
    	String condition = getCondition();
    	if(parentID == null) {
    		parentID = request.getParameter("point");
    	}
    	if(parentID != null) {
    		Arrange arrange = Arrange.getArrange(parentID);
    		while(arrange != null) {
    			String str = arrange.getName();
    			if(!arrange.isRoot()) {
    				String fieldName = arrange.getFieldName();
    				if(sql.indexOf("where") == -1) {
    					sql = sql + " where " + fieldName + "=" + "'" +  str + "' and ";
    				} else {
    					sql = sql + fieldName + "=" + "'" + str + "' and ";
    				}    				
    			}
    			arrange = arrange.getGranddad();
    		}
    		// Cutting four characters leaves a trailing space, so "... where a='x' and " becomes
    		// "... where a='x' ".
    		if(sql.endsWith(" and ")) {
    			sql = sql.substring(0, sql.length()-4);
    		}
    		if(condition != null && !condition.equals("")) {
    			sql = sql + (sql.indexOf("where") == -1 ? " where " : " and ") + condition;
    		}
    		// Clearing parentID makes the next request read "point" from the request again.
    		parentID = null;
    	} else {
    		if(condition != null && !condition.equals("")) {
    			sql = sql + " where " +condition;
    		}
    	}
    	datas = DBTools.executeQueryWithTableHead(sql);
    	String tt = request.getParameter(component.getName().concat(".sort"));
		if (tt != null) {
			// Only the text after the last dot is used as the sort key. Because setOrderBy toggles
			// the flag each time, repeated requests alternate between sort and reverseSort.
			String temp = tt.substring(tt.lastIndexOf(".") + 1);
			if (!getOrderBy()) {
				sort(temp);
				setOrderBy();
			} else if (getOrderBy()) {
				reverseSort(temp);
				setOrderBy();
			}
		}
    }
   
}
