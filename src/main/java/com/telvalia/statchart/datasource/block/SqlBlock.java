/*
 * Produces a single-entry map for a block. The key is the config element's name attribute. The
 * value is the first data cell from the SQL in the first sql element's value attribute, read as a
 * double and turned into text.
 */
package com.telvalia.statchart.datasource.block;

import com.syratra.dbtools.DBTools;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 形状块的数据来源于一条sql
 * 查询到的是块的值，块的名称则是配置文件中的name属性 
 *
 */
public class SqlBlock extends Block{


	/**
	 *  以块的名称为键，块的值为值
	 */
	public Map getDatas() {
		Map map=new HashMap();
		
		String name=getName();
		String value=getValue()+"";
		
		map.put(name, value);
		return map;
	}
	
	/**
	 * 获得块的名称
	 * @return
	 */
	private String getName(){
		return configElement.getAttribute("name");
	}
	
	/**
	 * 获得块的值
	 * @return
	 */
	private double getValue(){
		//获得sql节点
		Element elem=(Element) configElement.getElementsByTagName("sql").item(0);
		//获得sql
		String sql=elem.getAttribute("value");
		
		return getData(sql);
	}
	
	/**
	 * 查询块中的具体数据
	 * @return
	 */
	private double getData(String sql){
		try{
			double result=0;
			//执行sql查询
			String[][] data=DBTools.executeQueryWithTableHead(sql);
			
			//只取第一条数据的第一列
			if(data.length>1){
				// Row 0 holds the column headings, so data[1][0] is the first column of the first
				// result row; no rows or a blank cell leave the result at 0.
				String cell=data[1][0];
				if(cell!=null&&!cell.trim().equals("")){
					result=Double.parseDouble(cell);
				}
			}
			return result;
		}
		catch(NumberFormatException e){
			throw new RuntimeException("sql:"+sql+"查询结果错误",e);
		}
		catch(Exception e){
			throw new RuntimeException("sql:"+sql+"错误",e);
		}
	}
}
