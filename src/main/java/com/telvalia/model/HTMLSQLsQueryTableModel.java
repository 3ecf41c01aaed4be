/*
 * Runs each SQL statement built from the component's sql configuration for the current request and
 * appends every result, converted to rows, to the table data.
 */
package com.telvalia.model;

import com.telvalia.util.StringHelper;
import com.syratra.dbtools.DBTools;
import com.syratra.oa.HTMLSqlQueryModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 执行配置的多条sql语句，将结果累加到表格数据中
 */
public class HTMLSQLsQueryTableModel extends DataShowTableModel {

    /**
    * 主要元素
    */
   private Element element;
   
   // 存储条件配置项
   private List SqlElements = new LinkedList();
    
	/**
	 * 初始化元素结构
	 */
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		element = component.getElement();
		// 读取句子配置
		SqlElements = HTMLSqlQueryModel.getSqlConfig(element);
	}
	
	/**
	 * 设置查询语句
	 */
	public void setDatas(HttpServletRequest request){
		try{
			// 根据条件请求和元素，查找所有的sql语句
			List sqls = HTMLSqlQueryModel.getSqls(request,SqlElements,component);
			// 对每个sql语句，累加时
			if(sqls != null && !sqls.isEmpty()){
				for(Iterator iter = sqls.iterator(); iter.hasNext();){
					String sql = (String)iter.next();
					System.out.println("sql:"+sql);
			        //SQL语句执行
					String[][] strs = DBTools.executeQueryWithTableHead(sql);
					// All statements append to the same datas list, so rows accumulate across
					// statements and are not reset here.
					datas.addAll(StringHelper.stringsToList(strs));
				}
			}
		}catch(RuntimeException re){
			throw re;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
}
