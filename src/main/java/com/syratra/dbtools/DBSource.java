/*
 * Reads table rows through a DBTools built from an XML-configured connection.
 */
package com.syratra.dbtools;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * <p>Description: 数据库数据源</p>
 */
public class DBSource implements ObjectSource{
	/**
	 * Null until setEnvironment runs, so getData and close must come after it.
	 */
	private DBTools dbTools = null;

	/**
	 * 根据表名和条件取数据
	 * @param tableName
	 * @param condition
	 * @return 获得的数据
	 */
	public Iterator getData(String tableName, String condition) {
		String sql = "select * from " + tableName;
		// A null or empty condition selects every row. Otherwise it is appended as raw SQL after "
		// where ".
		if(condition != null && !condition.equals("")){
			sql += " where " + condition;
		}
		
		return dbTools.query(sql);
	}
	
	public void setEnvironment(Element e){
		BSConnection connection = ConnectionPool.getDBConnection(e);
		dbTools = new DBTools(connection);
	}
	
	public void close(){
		dbTools.close();
	}
}
