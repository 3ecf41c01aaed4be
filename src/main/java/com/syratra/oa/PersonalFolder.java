/*
 * Represents a user's personal folder. It shows the parent's name when a folder is created, saves
 * the folder under the table named in the page and under the logged-in user, and closes the dialog
 * after confirm or return. A folder is deleted only when it is empty. Child folders are looked up
 * through the EntityManager by "parentid" and filtered to the logged-in user. The in-memory parent
 * and childList links are filled only through the setters.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.log.OperateLog;
import com.syratra.resource.UniversalResourceEntity;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PersonalFolder extends UniversalResourceEntity {

	private static final long serialVersionUID = 1489091354082550294L;
	
	private User user = null;
	
	/**
	 * The table comes from the "tablename" attribute, which updateAttributes copies from the page
	 * element.
	 */
	@Override
	public String getTableName(){
		return (String)getAttributes().get("tablename");
	}
	
	private PersonalFolder parent = null;

	/**
	 * Filled only by setChild; getChildFolders and canDelete query the EntityManager instead of
	 * reading this list.
	 */
	private LinkedList childList = new LinkedList();

	public PersonalFolder() {
	}

	public PersonalFolder(Hashtable attr) {
		super(attr);
	}
	 
	@Override
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		// When a "parentid" parameter resolves to an entity, its name is stored as "f_parentname",
		// with "" if it has none.
		String parentid		= request.getParameter("parentid");
		if(parentid != null ){
			Entity entity 	= (Entity)EntityManager.getInstance().getObject(parentid);
			if(entity != null ){
				String  name  = (String)entity.getAttributes().get("name");
				if(name == null ){
					name 	= "";
				}
				attributes.put("f_parentname", name);
			}
		}
	}
 
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.service(request, response);
		// Stores the "action" parameter, which updateAttributes later checks to decide whether to
		// close the window.
		action = request.getParameter("action");
	}

	@Override
	public String getParentId() {
		return (String)getAttributes().get("f_parent");
	}
	public void setParent(PersonalFolder parent) {
		this.parent = parent;

	}

	public void setChild(PersonalFolder child) {
		childList.add(child);

	}

	public PersonalFolder getParentFolder() {
		return parent;

	}
	/**
	 * @param  folderId 用来选取一个PersonalFolder的子文件夹的id
	 * @return  一个folderId文件夹的子文件文件夹
	 */
	public LinkedList getChildFolders(String folderId) {
		LinkedList result = new LinkedList();
		try {
			// Matches on "parentid" and keeps only folders whose "userid" equals the logged-in
			// user, so other users' folders are never returned; any lookup failure is rethrown
			// unchecked.
			LinkedList list = EntityManager.getInstance().getObjects(
					"com.syratra.oa.PersonalFolder", "parentid", folderId);
			// 过滤其他用户自定义文件夹
			for (int i = 0; i < list.size(); i++) {
				Entity entity = (Entity) list.get(i);
				String userid = (String) entity.getAttributes().get("userid");
				if (userid != null
						&& userid.equals(Tools.getLoginUser().getID())) {
					result.add(list.get(i));
				}
			}
			return result;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return (String) attributes.get("name");
	}

	@Override
	public void updatePageElement(HTMLBasicComponent component)
			throws Exception {
	}

	@Override
	public void updateAttributes(Hashtable attrs) throws Exception {
		// If the submitted attributes contain no "name", nothing is saved at all.
		if(attrs.get("name")!=null)
		{
			// A name made only of whitespace shows an error and stops before anything is saved.
			if(((String)attrs.get("name")).trim().equals(""))
			{
				this.getComponent().getPage().showError("alert('文件夹名称不能为空');");
				return;
			}
		
		
			// The table name and owner are set on the entity before the superclass saves it, so
			// the record goes to the page's table under the logged-in user.
			tableName	= this.getComponent().getElement().getAttribute("tablename");
			attributes.put("tablename", tableName); 
			attributes.put("userid", Tools.getLoginUser().getID());
			
			
			super.updateAttributes(attrs);
 
			// After "confirm" or "return", the dialog resubmits its opener's first form and the
			// first form of the opener's top "contents" frame, then closes.
			if (this.action != null
					&& (this.action.equals("confirm") || this.action
							.equals("return"))) {
				String msg = "javascript:opener.document.forms[0].submit();"
						+ "opener.top.contents.document.forms[0].submit();"
						+ "window.close();";
				this.getComponent().getPage().close(msg);
			}
		}
	}
	/**
	 * 被删文件夹下没有文件和子文件夹时才能删除
	 */
	@Override
	public void delete() {
		try{
			// The refusal is thrown inside the try block, so callers receive it wrapped in a
			// second RuntimeException.
			if(!canDelete()){
				throw new RuntimeException("该资源拥有下属，不能删除");
			}
			// The row is removed from the database first, then the folder is detached from its
			// parent and dropped from the EntityManager cache.
			DBTools.delete(getTableName(),this.getID());
			if (this.getParent() != null) {
				this.getParent().removeChild(this);
			}
			EntityManager.getInstance().remove(this);
			// The deletion is logged only when a logged-in user is known.
			if (loginUser != null) {
				OperateLog operateLog = new OperateLog();
				operateLog.deleteLog(loginUser, this);
			}
		}catch(Exception ex){ 
			throw new RuntimeException(ex);
		}
	}
	private boolean canDelete()throws Exception{
		// Any file whose "parentid" is this folder blocks deletion.
		LinkedList files=EntityManager.getInstance().getObjects(
				"com.syratra.oa.PersonalFile","parentid",this.getID());
		if(files.size()>0){
			return false;
		}
		// Only the logged-in user's subfolders count here, because getChildFolders filters by
		// owner.
		LinkedList childFolders=getChildFolders(this.getID());
		if(childFolders.size()>0){
			return false;
		}
		return true;
	}
}
