/*
 * Entity that owns attachments. On init it makes sure it has an ID, using the request's id or a
 * new one from SequenceFind, and writes that ID into the page's attachment button so new
 * attachments point to it. insertToDB stores the entity through EntityManager and rethrows any
 * failure unchecked.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.SimpleEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class PossessAttackmentsEntity extends SimpleEntity{

	private static final long serialVersionUID = -5197407451693924909L;
	
	public PossessAttackmentsEntity(){
	}
	public PossessAttackmentsEntity(Hashtable ht){
		super(ht);
	}
	
	public void init(HttpServletRequest request) throws Exception{
		super.init(request);
		String id = request.getParameter("id");
		// Only a missing id parameter allocates a new ID; an empty string is used as given.
		if(id == null){
			id = Integer.toString(SequenceFind.getID());
			this.attributes.put("id", id);
		}
		this.replaceParentID(id);
		setReadOnly(request);
	}
	private void setReadOnly(HttpServletRequest request){
		request.getParameter("readonly");
	}
	@SuppressWarnings("unchecked")
	protected void replaceParentID(String id){
		
		// The page must contain an element that findElements matches for name and attachment. Its
		// onclick placeholder parentid=#id# gets the URL-encoded ID, while the parentid attribute
		// gets the raw ID.
		Element button = (Element)ExtendElement.findElements(BasicComponent.getElement(),"name","attachment").get(0);
		String safeId;
		try {
			safeId = URLEncoder.encode(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		String onclick = button.getAttribute("onclick");
		onclick = onclick.replaceAll("parentid=#id#","parentid="+safeId);
		button.setAttribute("onclick",onclick);
		button.setAttribute("parentid",id);
		
	}
	  /**
     * 实体存储
     * @param createTable 是否创建数据库表 
     */
    public void insertToDB(boolean createTable){
        try {
            EntityManager.getInstance().insertToDB(this,createTable);
        }
        catch(Exception e){
            throw new RuntimeException(e);
        }                
    }
}
