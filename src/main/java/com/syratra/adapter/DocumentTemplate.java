/*
 * Resource entity for a document template whose file arrives through an upload parser. service
 * stores the uploaded file's real name and blob id when the action is confirm. insert writes the
 * attributes to the entity's table and registers the entity. updatePageElement points the page's
 * add button at this template as parent.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.BSMIMEParser;
import com.syratra.resource.UniversalResourceEntity;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class DocumentTemplate extends UniversalResourceEntity {
	private static final long serialVersionUID = -4406538432132990015L;

	/**
	 * A new template takes its id from SequenceFind. If that fails, construction fails with an
	 * unchecked exception.
	 */
	public DocumentTemplate() {
        try{
            String id=Integer.toString(SequenceFind.getID());
            attributes.put("id",id);
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    public DocumentTemplate(Hashtable attrs) {
        super(attrs);
    }

    public void insert() throws Exception{
        // The database row is written first, so if that write throws, the entity is never added to
        // EntityManager.
        DBTools.insert(getTableName(),getAttributes());
        EntityManager.getInstance().add(this);
    }

	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.service(request, response);
		if(action!=null&&action.equals("confirm")){
			parser=(BSMIMEParser) request.getAttribute("parser");
			// Without a parser request attribute, the attributes stay as the superclass left them.
			if(parser!=null){
				attributes.put("realname",parser.getRealName());
				attributes.put("blob_id",parser.getBlobID());
			}
		}
	}

	public String getFilePathName() throws Exception{
		String path=PropertiesService.getProperty("attackment","path");
		// Plain concatenation: the configured path must end with a separator for the saved file
		// name to land inside that folder.
		path+=attributes.get("savename");
		return path;
	}

	public String getBlobID(){
		return (String) attributes.get("blob_id");
	}

	public String getFileRealName(){
		return (String) attributes.get("realname");
	}

    /**
     * 端头页面部件响应方法
     * @param component 列表部件
     */
    public void updatePageElement(HTMLBasicComponent component)throws Exception{
    	Element e=component.getElement();
    	// Takes the first input named add inside the component; if there is none, get(0) throws.
    	Element add=(Element)ExtendElement.findElementsByTagName(e,"input","name","add").get(0);
    	String onClick=add.getAttribute("onclick");
    	// Every parentid= in the add button's onclick gets this template's id appended.
    	onClick=onClick.replaceAll("parentid=","parentid="+getID());
    	add.setAttribute("onclick",onClick);
    }

    BSMIMEParser parser;

}
