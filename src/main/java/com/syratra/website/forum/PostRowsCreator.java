/*
 * Gives a paged table the number of topic rows per page for the logged-in user. The number comes
 * from f_themesperpage on that user's personalforuminfo PersonalInfo record.
 */
package com.syratra.website.forum;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.TableRowsCreateException;
import com.syratra.htmlcomponent.TableRowsCreator;
import com.syratra.oa.PersonalInfo;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class PostRowsCreator implements TableRowsCreator {

	/* （非 Javadoc）
	 * @see com.syratra.htmlcomponent.TableRowsCreator#getRowsOfPage(javax.servlet.http.HttpServletRequest, org.w3c.dom.Element)
	 */
	public int getRowsOfPage(HttpServletRequest req, Element e) throws TableRowsCreateException {
		
		User user=(User)req.getSession().getAttribute("loginUser");
		LinkedList ls=new LinkedList();
		 try
         {
            Hashtable ht=new Hashtable();
            ht.put("userid",user.getID());
            ht.put("entitytype","personalforuminfo");
            // Looks up PersonalInfo objects whose userid and entitytype match; a lookup failure is
            // rethrown unchecked.
            ls=EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo",ht);
         }
         catch(Exception ex)
         {
            throw new RuntimeException(ex);
         }
         // Anything other than exactly one matching record gives TableRowsCreateException rather
         // than a guessed count.
         if (ls.size()!=1)  
         {
            throw new TableRowsCreateException();
         }
         PersonalInfo per=(PersonalInfo)ls.get(0);
         String num=(String)per.getAttributes().get("f_themesperpage");
		// The stored value must be an integer string, so "20" gives twenty rows per page.
		return Integer.parseInt(num); 
		
	}

}
