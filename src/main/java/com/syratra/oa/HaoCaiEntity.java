/*
 * Saves consumable records through SimpleEntity and writes an operation log entry after each
 * delete, insert or update, tagged with the type 耗材维护 and a description of the item.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.log.LogHelper;

import java.util.Hashtable;

public class HaoCaiEntity extends SimpleEntity {
	  private static final long serialVersionUID = 1L;
	  private String type="耗材维护";

	  public HaoCaiEntity()
	  {
	  }

	  public HaoCaiEntity(Hashtable attr)
	  {
	    super(attr);
	  }
	  public void delete(boolean log)throws Exception{
		  EntityManager em = EntityManager.getInstance();
			// The entity is removed from the EntityManager before its row is deleted by table name
			// and ID, and the log is written last, so a delete that throws writes no log entry.
			em.remove(this);
			DBTools.delete(tableName, getID());
			LogHelper.logEntity(this.loginUser, this.type, "删除"+getTypeDesc());
	  }
	  public void insert()throws Exception{
		  super.insert();
		  LogHelper.logEntity(this.loginUser, this.type, "添加"+getTypeDesc());
	  }
	  public void update()throws Exception{
		  super.update();
		  LogHelper.logEntity(this.loginUser, this.type, "修改"+getTypeDesc());
	  }
	  private String getTypeDesc(){
	  	String type=(String)super.getAttributes().get("consumeguige");
	  	String name=(String)super.getAttributes().get("consumename");
	  	// A missing consumeguige or consumename shows up as null in the text; model X1 and name 墨盒
	  	// give 型号为X1的墨盒耗材.
	  	return "型号为"+type+"的"+name+"耗材";
	  	
	  }
}
