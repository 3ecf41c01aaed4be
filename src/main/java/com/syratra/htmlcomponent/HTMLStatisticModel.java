/*
 * Table model that runs an SQL statement supplied in the request and serves its rows, with column
 * titles also taken from the request. init fills in placeholders and column names, service wraps
 * the statement with an optional tree filter and condition and executes it, and the row count,
 * cell writer and sort methods then read the result array. Row 0 of that array is the table head
 * returned by DBTools.executeQueryWithTableHead.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.workflow.support.sortInterface;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLStatisticModel implements HTMLTableModel, sortInterface {
	/** HTMLTableModel子类统一使用的对象引用 */
	protected HTMLBasicComponent component = null;

	/**
	 * Result rows with the table head at index 0; data row r is stored at r+1.
	 */
	protected String[][] datas = null;

	protected String sql = null;// 查询语句

	/**
	 * Filled in init and never cleared; it alone decides column count and which columns are
	 * rendered, independent of the result's width.
	 */
	protected LinkedList cnames = new LinkedList();// SQL语句参数的中文名集合

	protected String sortname = "";

	// 记录TreeComponent的当前节点
	protected String parentID = null;

	protected boolean orderby = false;

	// 是否已排序
	private boolean issort = false;

	/**
	 * Basic constructor
	 */
	public HTMLStatisticModel() {

	}

	public void init(HttpServletRequest request) throws Exception {
		sql = request.getParameter("sql");

		String placeholders = request.getParameter("placeholders");
		if (sql != null && placeholders != null) {
			StringTokenizer st = new StringTokenizer(placeholders, ",");
			while (st.hasMoreTokens()) {
				String placeholder = st.nextToken();
				String value = request.getParameter(placeholder);
				if (value != null) {
					// Each placeholder is used as a regular expression and every match is replaced
					// by the literal value: placeholders "YEAR" with YEAR=2020 turn "where y=YEAR"
					// into "where y=2020"; placeholders without a parameter stay in the SQL.
					sql = sql.replaceAll(placeholder, Matcher.quoteReplacement(value));
				}
			}
		}
		String cnameStr = request.getParameter("cnameStr");
		if(cnameStr!=null){
			StringTokenizer st = new StringTokenizer(cnameStr,",");	
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				cnames.add(s);
			}
		}
	}

	/**
	 * The condition comes only from the request in service; this method ignores its argument.
	 */
	public void setCondition(String condition) {
	}

	public int getColumnCount() {
		return cnames.size();
	}

	public String getColumnName(int index) {
		if(index < cnames.size())
			return (String)cnames.get(index);
		else
			return "";
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		if (datas == null)
			return 0;
		// 第一行是SQL语句的参数的中文名
		return datas.length - 1;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
//      Get the condition
		String condition = request.getParameter("condition");

//		 如果使用了树结构
		if (parentID == null) {
			// point is read only while parentID is null, so once set it stays for later requests
			// on this model.
			parentID = request.getParameter("point");

		}
		// init must have set sql, otherwise this throws NullPointerException.
		String executeSQL = new String(sql);
		// With point=P and condition c the statement becomes "select * from (sql) where
		// processid='P' and c"; with only c it is "select * from (sql)  where c"; otherwise sql
		// runs as given.
		if (parentID != null) {
			executeSQL = "select * from (" + sql + ") where processid='"
					+ parentID.replace("'", "''") + "'";
			if (condition != null && !condition.equals("")) {
				executeSQL += " and " + condition;
			}
		} else if (condition != null && !condition.equals("")) {
			executeSQL = "select * from (" + sql + ")  where " + condition;
		}

		try {
			datas = DBTools.executeQueryWithTableHead(executeSQL);
		} catch (SQLException s) {
			// Clearing datas makes getRowCount return 0 after a failed query.
			datas = null;
			throw s;
		}
	}

	public String getType(int col) {
		if (col < cnames.size())
			return "td";
		else
			return null;
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			// Columns beyond the cnames list are skipped; exceptions are printed and leave the
			// cell as it was.
			if (col < cnames.size())
				ExtendElement.replaceElementContext(td, doc
						.createTextNode(datas[row + 1][col]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent comp) throws Exception {
	}

	public void sort(String key) {
		if(datas==null) return;
		this.setsort();
		this.sortname = key;
		int index = 0;
		String className = this.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		for (int i = 0; i < this.getColumnCount(); i++) {
			// Keys are the simple class name plus a column index, e.g. "HTMLStatisticModel2"
			// selects column 2; an unmatched key sorts by column 0.
			if (key.equals(className + i)) {
				index = i;
				break;
			}
		}
		// Only rows after the head are copied, sorted with StringComparator on the chosen column
		// and copied back, so row 0 stays the head.
		String[][] tempdatas=new String[datas.length-1][datas[0].length];
		for(int i=0;i<datas.length-1;i++)
			for(int j=0;j<datas[0].length;j++)
				tempdatas[i][j]=datas[i+1][j];
		Arrays.sort(tempdatas, new StringComparator(index));
		for(int i=1;i<datas.length;i++)
			for(int j=0;j<datas[0].length;j++)
				datas[i][j]=tempdatas[i-1][j];
	}

	public boolean getOrderBy() {
		return this.orderby;
	}

	public void setOrderBy() {
		this.orderby = !this.orderby;
	}
	
	public void reverseSort(String key){
		this.sort(key);
		if(datas==null) return;;
		// Reverses the sorted data rows by swapping row i with row length-i; with a head and 4
		// rows, row 1 swaps with 4 and row 2 with 3.
		for(int i=1;i<=datas.length/2;i++){
			String[] temp = datas[i];
			datas[i] = datas[datas.length-i];
			datas[datas.length-i] = temp;
		}
	}
	public void setsort(){
		// Once set, nothing here resets it.
		this.issort = true;
	}
	public boolean getsort(){
		return this.issort;
	}
	public String getsortname(){
		return this.sortname;
	}
}
