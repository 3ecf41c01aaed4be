/*
 * Table model for the operation log. Its service handles only the "clear" action: it takes the
 * date one year before now and deletes every t_operatelog row whose time is up to 23:59 of that
 * day. service does not call super.service.
 */
package com.syratra.oa;

import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLDBTableShowModel;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SystemLogVindicateModel extends HTMLDBTableShowModel {
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String action = request.getParameter("action");
		//响应"清空日志"按钮
		if (action != null && action.equals("clear")) {
			BSCalendar bs=BSCalendar.now();
			// If today is day D of year Y, the cutoff becomes day D of year Y-1.
			bs.setYear(bs.getYear()-1);//把当前日期设为一年前
			bs.toString("yyyy-mm-dd");
			deleteLog(bs);//删除一年前的日志
		}
	}
	
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		super.modifyCellValue(td, doc, row, col);
		
	}
	/**
	 * 从日志表中删除指定日期及以前的日志
	 * @param date 指定的date
	 * @throws Exception
	 */
	private void deleteLog(BSCalendar date) throws Exception{
		String tableName="t_operatelog";
		// When the table is absent, only a console message is printed and nothing is thrown.
		if(!DBTools.isTableExist(tableName)){
			System.out.println("日志表不存在");
		}
		else{
			//设置删除日志的sql语句
			String sql="delete from "+tableName+" where time <= '"+date.toString("yyyy-mm-dd")+" 23:59'";
			//删除日志表中对应时间段的日志条目
			DBTools.excuteUpdate(sql);
		}
	}
}
