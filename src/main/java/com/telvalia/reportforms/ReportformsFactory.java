/*
 * Single shared entry point for report records stored in t_reportforms. Each call wraps the id and
 * values in a new Reportforms and delegates to it, with nothing cached between calls.
 */
package com.telvalia.reportforms;

import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

// 获取Reportforms类的工厂类
public class ReportformsFactory {
	// 本类的实例
	private static ReportformsFactory self = new ReportformsFactory();
	// 表名字
	private static String tableName = "t_reportforms";

	// 将构造器隐藏在其内部
	private ReportformsFactory() {
	}

	// 返回类的唯一实例的一个引用
	public static ReportformsFactory getInstance() {
		return self;
	}

	// 向数据库中插入数据
	public void insert(String id, Hashtable attrs) {
		Reportforms report = new Reportforms(id, tableName, attrs);
		report.insert();
	}

	// 更新数据库中的数据
	public void update(String id, Hashtable attrs) {
		Reportforms report = new Reportforms(id, tableName, attrs);
		report.update();
	}

	// 根据报表的id，得到Reportform对象的一个引用
	public Reportforms getReportforms(String id) {
		try {
			// 转义单引号，防止SQL注入
			String sql = "select * from " + tableName + " where id = '"
					+ String.valueOf(id).replace("'", "''") + "'";
			// Judging by the row-1 read below, the result array carries column heads in row 0.
			String[][] datas = DBTools.executeQueryWithTableHead(sql);
			// Row 1 is the first data row and is turned into a column-name-to-value table.
			Hashtable table = DBTools.getAttributes(datas, 1);
			return new Reportforms(id, tableName, table);
		} catch (Exception e) {
			// Any failure during the query or the row read gives null instead of an exception, so
			// callers must check for null.
			return null;
		}
	}
}
