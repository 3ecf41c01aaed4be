/*
 * Template for running grouped SQL queries from a config element. getDatas walks each unite
 * element under the first datasqls element and runs its sql values in order after the subclass's
 * replaceParams. Their tables are merged on the unite's keynumber key columns through
 * ArrayHelper.uniteLastCols, and every data row becomes a Hashtable. setConfig must be called
 * before getDatas.
 */
package com.telvalia.util;

import com.syratra.dbtools.DBTools;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 多条sql查询类，所有多条sql查询均需基于该类实现
 * 采取模版方法模式
 *
 */
@SuppressWarnings("unchecked")
public abstract class BatchSQLQueryBase {
	private Element config;
	
	public void setConfig(Element config){
		this.config=config;
	}
	
	/**
	 * 多条sql执行查询
	 * 
	 * @return 查询结果
	 */
	public List getDatas(){
		List result=new LinkedList();
		
		// 获得data中的所有sql
		Element sqlsElem = (Element) config.getElementsByTagName(
				"datasqls").item(0);
		// 所有unite:element
		NodeList uniteSqls = sqlsElem.getElementsByTagName("unite");

		for (int i = 0; i < uniteSqls.getLength(); i++) {
			// 每一个unite都是可以执行的
			Element uniteElem = (Element) uniteSqls.item(i);
			// 该组的所有sql
			List sqls = getUniteSqls(uniteElem);
			String sNum = uniteElem.getAttribute("keynumber");
			// keynumber is required; a missing or non-numeric attribute makes parseInt throw
			// NumberFormatException.
			int num = Integer.parseInt(sNum);
			String[][] tempData = executeUniteSqls(sqls, num);
			// Rows from different unite groups are appended to one list, not merged, so the caller
			// sees every group's rows together.
			result.addAll(arrayToHashtable(tempData));
		}
		
		return result;
	}
	
	/**
	 * 获得一个unite
	 * 
	 * @param unite
	 * @return
	 */
	private List getUniteSqls(Element unite) {
		List result = new LinkedList();

		// getElementsByTagName searches all descendants, so sql elements nested deeper inside the
		// unite are included too, in document order.
		NodeList list = unite.getElementsByTagName("sql");
		for (int i = 0; i < list.getLength(); i++) {
			// 获得一个sql节点
			Element sqlElement = (Element) list.item(i);

			String value=sqlElement.getAttribute("value");
			result.add(value);
		}
		return result;
	}
	
	/**
	 * 执行同一组内的unite的sql的并操作并且返回结果，List中的一个元素
	 * 一定是一个String[][] 结果需要和其他各组的数据进行交操作
	 * 
	 * @param sqls
	 * @return
	 */
	private String[][] executeUniteSqls(List sqls, int num) {
		try {
			String[][] datas = null;
			Iterator iter = sqls.iterator();
			
			while (iter.hasNext()) {
				// 执行一条sql
				String sql = (String) iter.next();
				//替换参数
				sql=replaceParams(sql);
				Logger.getLogger(getClass()).info(sql);
				// 执行
				String[][] tempDatas = DBTools
						.executeQueryWithTableHead(sql);

				// 第一次执行，直接赋值
				if (datas == null) {
					datas = tempDatas;
				}
				// 不是第一次执行，需要组合几个sql的结果
				else {
					datas = ArrayHelper.uniteLastCols(datas, tempDatas, num);
				}
			}
			return datas;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * 参数替换
	 * @return
	 */
	protected abstract String replaceParams(String sql);
	
	/**
	 * 把二维数组的每一个一维数组转换为hashtable的形式
	 * @param arrayData
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	private List arrayToHashtable(String[][] arrayData){
		try{
			List result=new LinkedList();
			// Row 0 is the heading row returned by executeQueryWithTableHead, so only rows from 1
			// on become Hashtables.
			for(int i=1;i<arrayData.length;i++){
				Hashtable ht=DBTools.getAttributes(arrayData, i);
				result.add(ht);
			}
			return result;
		}
		catch(Exception e){
			throw new RuntimeException(e);
		}
		
	}

}
