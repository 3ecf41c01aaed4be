/*
 * Resource entity for tree folders, created or edited from a request. init prepares the parent's
 * name and, when an id is given, loads the stored attributes. updateAttributes checks the name,
 * inserts the node under its parent or updates it, and closes the dialog. delete removes the node
 * only when it has no children.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;
import com.syratra.log.OperateLog;
import com.syratra.resource.Resource;
import com.syratra.resource.UniversalResourceEntity;
import com.syratra.user.Organization;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class ResourceNode extends UniversalResourceEntity
{
    private static final long serialVersionUID = -8072482218034543137L;
    
    public ResourceNode(Hashtable attr)
    {
        super(attr);        
    }
    public ResourceNode()
    {
        super();
    }
    public void init(HttpServletRequest request ) throws Exception
    {
        super.init(request);
        // Stores the parent entity's name, or "" when it has none, under f_parentname for display.
        String parentid=request.getParameter("parentid");
        if(parentid!=null)
        {
        	Entity entity=(Entity)EntityManager.getInstance().getObject(parentid);
        	if(entity!=null)
        	{
        		String name=(String)entity.getAttributes().get("name");
        		if(name==null) name="";
        		attributes.put("f_parentname",name);
        	}        	
        }
        String id=request.getParameter("id");
        if(id!=null&&!id.equals(""))
        {
        	// Replaces the attribute table with the stored resource's table. When both parameters
        	// are given, the f_parentname put above is in the old table and not in this one.
        	attributes=((Resource)EntityManager.getInstance().getObject(id)).getAttributes();
        }
    }
    
    public void updateAttributes(Hashtable attrs ) throws Exception
    {
    	// A blank name shows an alert and stops before any table name, insert or update.
    	if(((String)attrs.get("name")).trim().equals("")){
    		getComponent().getPage().showError("alert('文件夹名称不能为空');");
    		return;
    	}
    	tableName=getComponent().getElement().getAttribute("tablename");
    	attributes.put("tablename",tableName);
    	// In the insert path, attrs are merged after resourcetype and f_icon are set, so posted
    	// values of the same key replace them.
    	if(isShouldInsert())
        {
            EntityManager entitymanager=(EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
            attributes.put("resourcetype",resourceType);
            String icon=getComponent().getElement().getAttribute("icon");
            if(icon!=null&&!icon.equals("")){
            	attributes.put("f_icon", icon);
            }
            getAttributes().putAll(attrs);
            Resource parent=(Resource)entitymanager.getObject(parentID);
            // Under an Organization, the parent id is replaced by the fixed id shown and the node
            // is not added as a child. Under any other parent, it is added as a child and the
            // parent is saved.
            if(parent instanceof Organization){
               attributes.put("departid",parentID);
               attributes.put("parentid","0000010");
           }else{
                attributes.put("departid",parentID);
                parent.addChild(this);
                parent.update();
           }
            
            insert();
            entitymanager.add(this);
            // Cleared after the insert so that a later call on this entity does not take the
            // insert path again with the same parent.
            parentID=null;  
            
        }
        if(isShouldUpdate())
        {
            getAttributes().putAll(attrs);
            update();
        }
        // On "confirm" or "return" the page closes with script that resubmits the opener's first
        // form and the contents frame's form.
        if(action!=null&&(action.equals("confirm")||action.equals("return"))){
        	String msg="javascript:opener.document.forms[0].submit();opener.top.contents.document.forms[0].submit();window.close();";
        	getComponent().getPage().close(msg);
        }
    }

    public void delete()throws Exception
    {
        // Refuses to delete a node that still has children, by throwing.
        if(getChildren().hasNext()){
            throw new Exception("该资源拥有下属，不能删除");
        }
        DBTools.delete(getTableName(),getID());
        Resource parent=getParent();
        if(parent!=null){
            getParent().removeChild(this);
        }
        EntityManager entitymanager=(EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
        entitymanager.remove(this);
        // The deletion is logged only when a login user is set; the removal itself does not depend
        // on this.
        if(loginUser!=null){
            OperateLog operateLog=new OperateLog();
            operateLog.deleteLog(loginUser,this);
        }
    }
}
