/*
 * After the base table adapter loads its rows, service replaces datas with only the rows whose
 * zhibanleixing attribute equals the weekend duty type text.
 */
package com.syratra.oa;

import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.baseadapter.SimpleEntity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 所有人周末值班查看
 *
 */
public class WeekendOndutyModel extends HTMLBasicTableModelAdapter {

	@Override
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
	}
	
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		String type = "周末值班";
		datas = dataFilter(datas, type);
	}
	
	private List dataFilter(List datas, String type){
		List result = new LinkedList();
		Iterator iter = datas.iterator();
		while(iter.hasNext()){
			SimpleEntity item = (SimpleEntity) iter.next();
			String onDutyType = (String) item.getAttributes().get("zhibanleixing");
			// Rows without a type are dropped, and the kept rows stay in their original order.
			if(onDutyType != null && onDutyType.equals(type))
				result.add(item);
		}
		return result;
	}

}
