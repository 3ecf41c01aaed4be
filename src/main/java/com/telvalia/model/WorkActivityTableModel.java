/*
 * Child table model that receives ready-made row groups from a parent and ignores a group key it
 * already holds until clearDatas.
 */
package com.telvalia.model;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于填充按任务分组的面板
 * 
 * 
 */
public class WorkActivityTableModel extends DataShowTableModel {
	
	/**
	 * 记录已存在的数据编号
	 */
	private List dataKey = new LinkedList();

	/**
	 * 添加新的数据集合
	 * 
	 * @param key
	 * @param list
	 */
	public void setDatas(String key, List list) {
		// A repeated key returns early, so each group is appended once per clear cycle.
		if (dataKey.contains(key))
			return;
		dataKey.add(key);
		datas.addAll(list);
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

	}
	
	public void clearDatas() {
		super.clearDatas();
		dataKey.clear();
	}
}
