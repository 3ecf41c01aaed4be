/*
 * Lists the logged-in user's reminder settings (remindconfig rows) and seeds them on first use.
 * After the adapter's service fills datas, an empty result inserts one row for each of five fixed
 * function modules, each set to 不提醒 with frequency 0. datas is then reloaded by userid and
 * entitytype, so it holds the rows just inserted.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.baseadapter.SimpleEntity;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WakeTableModel extends HTMLBasicTableModelAdapter 
{
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
	    super.service(request, response);

	    // Seeding depends only on what super.service loaded; if that query returns any row,
	    // nothing is inserted.
	    if ( datas.size() == 0 )
	    {
	      String[]           functions =
	        new String[] {"待办事宜","通知","公告","日程安排","邮件"};
	      for ( int i = 0; i < functions.length; i++ )
	      {
	        SimpleEntity entity = new SimpleEntity();
	        entity.setEntityType("remindconfig");
	        entity.getAttributes().put("tablename", "t_remindconfig");
	        entity.getAttributes().put("entitytype", "remindconfig");
	        // parentid is stored as the text "null", not as a missing value.
	        entity.getAttributes().put("parentid", "null");
	        entity.getAttributes().put("f_functionmodule", functions[i]);
	        entity.getAttributes().put("userid", loginUser.getID());
	        entity.getAttributes().put("f_reminder", "不提醒");
	        entity.getAttributes().put("f_remindfrequency", "0");

	        entity.insert();
	      }
	    }

	    Hashtable ht =new Hashtable();
	    ht.put("userid",  loginUser.getID());
	    ht.put("entitytype",  "remindconfig");
	    this.datas = EntityManager.getInstance().getObjects(
			    		"com.syratra.baseadapter.SimpleEntity",
			    		ht);
	}
}
