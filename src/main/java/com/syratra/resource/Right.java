/*
 * Holds one row of the t_right table in a Hashtable, with the righttype column mirrored in a
 * RightType object; changes are written back through DBTools under the row's id.
 */
package com.syratra.resource;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

public class Right implements Entity
{
    private static final long serialVersionUID = 2225043469140084159L;
    
    
	Hashtable ht=new Hashtable();

	RightType rightType=new RightType();
	
	
	/**
	 * Creating a right from a resource assigns a new sequence ID and inserts the row at once; a
	 * failure is printed and not rethrown.
	 */
	public Right(Resource res)
	{
	    try
	    {
	    	ht.put("resourceid", res.getID());
	        int ID = SequenceFind.getID();
			ht.put("id", Integer.toString(ID));
			this.insert();
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }	
	}
	
	public Right(Hashtable ht)
	{
		this.ht.putAll(ht);
		// Rebuilds the type from the row's righttype column.
		this.rightType=new RightType();
		rightType.setType((String)ht.get("righttype"));
	}

	public String getID()
	{
		return (String)this.getAttributes().get("id");			
	}
	
	public Resource getResource()
	{
	    try
	    {
		 	EntityManager entitymanager=(EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
			// The target is resolved through the entity manager on every call, and any lookup
			// failure yields null.
			return (Resource)entitymanager.getObject((String)this.getAttributes().get("resourceid"));
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	}
	

	
	public void setType(RightType t)
	{
	    RightType oldRightType=this.rightType;
	    Object oldTypeValue=ht.get("righttype");
	    try
	    {
			this.rightType=t;
			// A null type or an empty type string is stored as an empty column value.
			if(rightType==null||rightType.getType()==null||rightType.getType().equals(""))
			{
				ht.put("righttype","");
			}
			else
			{
				ht.put("righttype",rightType.getType());
			}
			this.update();
	    }
	    catch(Exception e)
	    {
	        // If the update fails, both the field and the righttype entry revert to their previous
	        // values, so the object keeps its earlier state.
	        this.rightType=oldRightType;
	        if(oldTypeValue==null)
	        {
	            ht.remove("righttype");
	        }
	        else
	        {
	            ht.put("righttype",oldTypeValue);
	        }
	        e.printStackTrace();
	    }	
	}
	
	public RightType getType()
	{
		return this.rightType;
	}

	public void insert() throws Exception
	{
	    DBTools.insert("t_right",ht);
	}
	
	public void update() throws Exception
	{
	    DBTools.update("t_right",this.getID(),ht);
	}
	
	public void delete() throws Exception
	{

	}
	
	public void createRelation() {

	}
	
	public Hashtable getAttributes()
	{		
		return this.ht;
	}
	
	public String getTableName() {
		return "t_right";
	}

	public void sychronDelete() {
		
	}

	public void sychronUpdate(Hashtable attributes) {
		
	}
	
	
}
