/*
 * Sets the system-wide default desktop, stored as desktopcolumn entities with userid "0". service
 * redirects to the selectdefaultdesktop page and passes this component's name as compid. The
 * selection is reported back through dispose(String), which deletes all current default entries
 * and inserts one DesktopColumn per selected id. The other two dispose overloads do nothing.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetupDefaultDesktopComponent extends HTMLBasicComponent implements
		DisposeSelectResult {

	private static final long serialVersionUID = 1L;

	public SetupDefaultDesktopComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	public void dispose(String selectId) throws Exception {
		/**
		 * 首先清空原有的设置，然后加入新的设置
		 */
		Iterator iter = EntityManager.getInstance().getEntities(
				"desktopcolumn", "userid", "0").iterator();
		while (iter.hasNext()) {
			SimpleEntity item = (SimpleEntity)iter.next();
			// All existing default entries are removed first, so the stored set is exactly the new
			// selection, not a merge.
			item.delete(false);
		}
		
		iter = Tools.stringToLinkedList(selectId).iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			Hashtable ht = new Hashtable();
			// Each new row takes a fresh id from SequenceFind; its functionid holds the selected
			// id as text.
			ht.put("id",Integer.toString(SequenceFind.getID()));
			ht.put("entitytype","desktopcolumn");
			ht.put("tablename","t_desktopcolumn");
			ht.put("userid","0");
			ht.put("functionid",item.toString());
			DesktopColumn column = new DesktopColumn(ht);
			column.insert();
		}
	}

	public void dispose(String name, String selectId) {
	}

	public void dispose(Hashtable ht) {
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		super.service(request,response);
		//重定向到系统默认选择页面
		System.out.println("response转向");
		// compid carries this component's name so the selection page can deliver its result to
		// dispose.
		String url = "page.jsp?templatename=selectdefaultdesktop&compid=" + getName();
		response.sendRedirect(url);
	}
	
    public String getDefaultValue() {
        return null ;
    }
}
