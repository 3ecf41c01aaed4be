/*
 * Tool bar entry stored in t_tool that points at a BasicResource function through f_functionid.
 * The function comes from the constructor or from createRelation, and getIcon, getShowModel,
 * getLink and getTitle read it, so one of those must happen first. getPosition supplies the
 * f_serialnumber text used to sort tools.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.resource.BasicResource;
import com.syratra.user.User;

import java.util.Hashtable;

public class ToolEntity extends BasicEntity{
	private static final long serialVersionUID = -1260654649125001503L;

	protected BasicResource function = null;

	public ToolEntity() {
	}

	public ToolEntity(Hashtable attrs) {
		super(attrs);
	}

	public ToolEntity(BasicResource function) {
		this.function = function;
	}

	public void createRelation() {
		String fun = (String)attributes.get("f_functionid");
		function = (BasicResource)EntityManager.getInstance().getObject(
				fun);
	}

	public BasicResource getFunction() {
		return function;
	}

	public String getFunctionID() {
		return (String)getAttributes().get("f_functionid");
	}

	public void insert() {
		try {
			attributes.put("tablename","t_tool");
			// function must be set here; its id is copied into f_functionid before super.insert.
			attributes.put("f_functionid", function.getID());
			setEntityType("com.syratra.oa.ToolEntity");
			super.insert();
		} catch (Exception ex) {
			// Checked exceptions are wrapped, so insert declares no throws.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 把实例插入到数据库
	 */
	public void insert(User user){
		attributes.put("f_userid",user.getID());
		insert();
	}

	/*
	 * @see com.syratra.baseadapter.BasicEntity#update()
	 */
	public void update() throws Exception {
		DBTools.update("t_tool", getID(), getAttributes());
	}

	public void delete() throws Exception {
		// The entity is removed from EntityManager first, then its row is deleted by id.
		EntityManager.getInstance().remove(this);
		DBTools.delete("t_tool",getID());
	}

	public String getIcon(){
		return	(String)function.getAttributes().get("f_icon");
	}

	public String getShowModel(){
		return	(String)function.getAttributes().get("showmodel");
	}

	public String getLink(){
		return	(String)function.getAttributes().get("link");
	}

	public String getTitle(){
		return (String)function.getAttributes().get("name");
	}

	public String getPosition(){
		return	(String)attributes.get("f_serialnumber");
	}

	public String toString(){
		String id = getAttributes().get("f_functionid").toString();
		// This looks the function up again by id instead of using the field, so it works before
		// createRelation but needs f_functionid set.
		BasicResource function = (BasicResource)EntityManager.getInstance().getObject(id);
		return function.getAttributes().get("name").toString();
	}
}
