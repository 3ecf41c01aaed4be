/*
 * Checks for duplicate parameter values. service records the parent node id from the request, and
 * updateAttributes limits the duplicate query to that processid when one was sent. A blank value
 * is matched with "is null" rather than an empty literal. These private fields are separate from
 * the parent's fields of the same names.
 */
package com.syratra.baseadapter;

import com.telvalia.component.InvalidDataException;
import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLDBFormModelAdapterForParamValue extends HTMLDBFormModelAdapter{
	
	private String parentid =null;
	private String name = null;
	private String value = null;
	
	/**
	 * 保存请求中的上级节点id
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) throws java.lang.Exception{
		super.service(request,response);
		// Read after super.service and kept for the updateAttributes call that follows.
		parentid = request.getParameter("parentid");//上级节点id
	}
	
	/**
	* 根据参数name，value值的不同构建sql语句
	*/	
	private String getSQL(){
		String sql = "select * from " + tableName + " where ";
		// With name "code", a value of "  " gives "code is null ", while "a'b" gives
		// "code='a''b'".
		if(value==null||value.trim().equals("")){
			sql += (name+" is null ");
		}else{
			sql += (name+"='" + escapeSql(value) +"'");
		}
		return sql;
	}
	
	/**
	 * description新建关联参数值时，如果参数值已存在，则输出提示信息。
	 * @param ht
	 * @throws Exception
	 */
	public void updateAttributes(Hashtable ht) throws Exception{
		name = getAttribute();
		value = (String)ht.get(name);
		String sql = getSQL();
		String[][] result = null;
		if(value!=null){
			// Without a non-empty parentid, the duplicate check covers the whole table.
			if(parentid!=null&&!parentid.equals("")){
				result = DBTools.executeQueryWithTableHead(sql+" and processid='"+escapeSql(parentid) + "'");
			}else{
				result = DBTools.executeQueryWithTableHead(sql);
			}			
			if(result.length>1){
				throw new InvalidDataException("记录已存在,请重新输入!");
			}	
			super.updateAttributes(ht);	
			component.getPage().close(
					"opener.document.forms[0].submit();window.close();");
		}		
	}
}
