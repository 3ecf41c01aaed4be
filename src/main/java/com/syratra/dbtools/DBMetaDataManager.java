/*
 * Caches table field metadata in a single shared instance so each table's metadata is fetched only
 * once. getDBTable is synchronized. On a cache miss it casts the statement object from
 * DBTools.getSQLStatement to DBMetaDataCreateor, and it caches only non-null results.
 */
package com.syratra.dbtools;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理表的metedata(字段信息),内部支持缓存已取得的表字段信息.
 * 主要是为了减少对数据库元素据的查询 .
 *
 */
public class DBMetaDataManager {
	private static DBMetaDataManager self = new DBMetaDataManager();
	
	private Map tables = new HashMap();
	
	private DBMetaDataManager(){}
	
	public static DBMetaDataManager getInstance(){
		return self;
	}
	
	/**
	 * 获得指定表.
	 * @param tableName 表名
	 * @return 指定表名的表(字段信息 DBTable)
	 */
	public synchronized DBTable getDBTable(String tableName){
		if(tables.get(tableName) == null){
			DBMetaDataCreateor dbCreateor = (DBMetaDataCreateor)DBTools.getSQLStatement();
			DBTable dbTable = dbCreateor.getDBTable(tableName);
			if(dbTable == null)
				return null;
			tables.put(dbTable.getName(), dbTable);
		}
		return (DBTable)tables.get(tableName);
	}
}
