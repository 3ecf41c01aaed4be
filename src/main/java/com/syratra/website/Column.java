/*
 * Represents a column: a resource that owns its contents, investigate items and title styles, and
 * also serves as the form model that creates or saves it. As a form model, setComponent must come
 * first, init reads the table name and resource type from the component element and the parent and
 * template from the request, and service records the action parameter. updateAttributes then
 * merges the submitted values and, as isShouldInsert and isShouldUpdate decide, attaches the
 * column to its parent, inserts it and saves it. getRelease filters contents by the "已发布" state
 * and, when given search values, by a substring match on each of them.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.website.investigate.InvestigateItem;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 
 * 此类代表栏目。
 */
public class Column extends BasicResource implements HTMLFormModel, Serializable{
    private static final long serialVersionUID = 4655089203392415107L;
    /**
     * Kept in the order contents were added; table models reverse the published part to list the
     * newest first.
     */
    private LinkedList contents = new LinkedList();
    private Collection investigate = new LinkedList();
    private transient HTMLBasicComponent component = null;
    /**
     * Maps a title style name to its BasicStyle, which is looked up by the name stored on each
     * content's title.
     */
    private Hashtable styles = new Hashtable();
    private String action = null;
    public Column() {
    }
    
    public Column(Hashtable ht) {
        super(ht);
    }
    public void addContent(Content c) {
        contents.add(c);
    }

    public Collection getContents() {
        return contents;
    }
    public String getTableName() {
        return (String) attributes.get("tablename");
    }
    public Iterator getOptions(String string) {
        return null;
    }

    public void init(HttpServletRequest request)
            throws UnsupportedEncodingException {
        String tableName = component.getElement().getAttribute("tablename");
        attributes.put("tablename", tableName);
    	attributes.put("resourcetype", component.getElement().getAttribute("resourcetype"));
    	parentID=request.getParameter("parentid");
    	templateName = request.getParameter("templatename");
    	setTemplateName(templateName);
    }
    public void service(HttpServletRequest request, HttpServletResponse response) {
    	action = request.getParameter("action");
    }
    public void setComponent(HTMLBasicComponent htmlBasicComponent) {
        this.component = htmlBasicComponent;
    }

    public void updatePageElement(HTMLBasicComponent htmlBasicComponent) {
       
    }
    public void updateAttributes(Hashtable ht) throws Exception {
		attributes.putAll(ht);
		if(isShouldInsert()){
			// The parent must exist, since addChild is called on the result without a null check.
			Resource res = (Resource) EntityManager.getInstance().getObject(parentID);
			res.addChild(this);
			insert();
			// f_icon is set after insert, and is saved by the update below in the same call
			// whenever isShouldUpdate holds.
			attributes.put("f_icon", "tree_column");
			// Clearing parentID means later calls on the same object update it and do not insert
			// it again.
			parentID=null;
		}
		if(isShouldUpdate()){
		   update();
		}
	}

    public void setTitleStyles(Hashtable styles) {
        this.styles = styles;
    }
    
    public Hashtable getTitleStyles() {
        return styles;
    }
    
    public void addInvestigateItem(InvestigateItem i){
    	investigate.add(i);
    }
    
    public Collection getInvestigate(){
    	return investigate;
    }
    //已经释放的新闻
    public Collection getRelease() {     
        Collection result = new LinkedList();
        for(int i=0;i<contents.size();i++){   
            Content content=(Content)contents.get(i);
            if("已发布".equals(content.getAttributes().get("state"))){ 
                result.add(content);
            }
        }       
        return result;
    }
    /**
     * A content is kept only if every search value is found in its attribute of the same name, so
     * several keys are joined by AND; every searched attribute must be present on each published
     * content, since a missing one throws.
     */
    public Collection getRelease(Hashtable ht) { 
    	Collection result = new LinkedList(); 
        for(int i=0;i<contents.size();i++){
            Content content=(Content)contents.get(i);
            if("已发布".equals(content.getAttributes().get("state"))){                
                result.add(content);
                Enumeration en = ht.keys();
                while (en.hasMoreElements()){
                	String name = (String)en.nextElement();
                	String value = (String)ht.get(name);
                	if(setSearchResult(content,name,value)){
                		result.remove(content);
                	}
                }
            }
        }       
        return result;
    }  
    /**
     * Returns true when the value does not contain searchValue, meaning the content is dropped:
     * searching "abc" keeps a title "xabcx".
     */
    private boolean setSearchResult(Content con,String name,String searchValue){
    	String value  = (String)con.getAttributes().get(name);
    	if(value.indexOf(searchValue)== -1){
    		return true ;
    	}
    	return false ;
    }

	protected boolean isShouldInsert() {
		Element e = component.getElement();
		// A form that has an element named action needs both a parent id and action "confirm";
		// without that element a parent id is enough.
		Iterator iter = ExtendElement.findElements(e, "name", "action").iterator();
		if (iter.hasNext()) {
			if(parentID != null && !parentID.equals("") && action!=null && action.equals("confirm")){
				return true;
			}
		} else {
			if(parentID != null && !parentID.equals("")){
				return true;
			}
		}
		return false;
	}

	protected boolean isShouldUpdate() {
		Element e = component.getElement();
		Iterator iter = ExtendElement.findElements(e, "name", "action").iterator();
	
		// When the form has an action element, saving happens only on "confirm"; forms without one
		// are always saved.
		if (iter.hasNext()) {
			if(action==null || !action.equals("confirm")){
				return false;
			}
		}
		return true;
	}
}
