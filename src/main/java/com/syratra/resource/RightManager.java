/*
 * Keeps all rights in an in-memory list filled by load from t_right, with lookup by ID and by
 * target resource; each constructor call makes the new instance the one getRightManager returns.
 */
package com.syratra.resource;

import com.syratra.Manager;
import com.syratra.dbtools.DBTools;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class RightManager implements Manager
{
    private static final long serialVersionUID = -1131294171153053020L;



    private LinkedList rights=new LinkedList();
    
    
	private static RightManager rightManager=new RightManager();
	public RightManager()
	{
	    // The static initializer also runs this, so the last manager constructed wins.
	    rightManager=this;
	}
	
	public static RightManager getRightManager()
	{
	    return rightManager;
	}	
	
	
	public void addRight(Right r)
	{	
	    rights.add(r);
	}
	
	public void remove(Right r)
	{
	    rights.remove(r);
	}
	
	public Right getRight(String id)
	{
		// Linear scan; the first right with a matching ID is returned, or null.
		for(int i=0;i<rights.size();i++)
		{
			Right right=(Right)rights.get(i);
			if(right.getID().equals(id))
			{
				return right;
			}
		}	
		return null;
	}
	
	
	public void load() throws Exception
	{
	    String[][] result=DBTools.executeQueryWithTableHead("select * from t_right");
	    // Row 0 of the query result is the table head, so data starts at row 1.
	    for(int j=1;j<result.length;j++)
	    {
			Hashtable hash=DBTools.getAttributes(result,j);
			
			Right right=new Right(hash);
			this.addRight(right);
	    }	
	}
	
	public Object getObject(String id)
	{
		for(int i=0;i<rights.size();i++)
		{
			Right right=(Right)rights.get(i);	
			if(right.getID().equals(id))
			{
				return right;
			}
		}
		return null;
	}
	
	/**
	 * 根据res获得与其相关的权限
	 * 
	 * @param res
	 * @return
	 */
	public LinkedList getRightsByResource(Resource res)
	{
	    LinkedList result=new LinkedList();
	    Iterator ite=rights.iterator();
	    while(ite.hasNext())
	    {
			Right right=(Right)ite.next();
			// Each right's target is resolved afresh and compared with equals; unresolved targets
			// are skipped.
			BasicResource rs=(BasicResource)right.getResource();
			if(rs!=null)
			{
			   if(rs.equals(res))
			   {
			       result.add(right);
			   }
			}	    	
	    }
	    return result;
	}

	public void synchronAdd(String className, Hashtable attributes) {
		
	}

	public void synchronRemove(String id) {
		
	}

	public void synchronUpdate(String id, Hashtable attributes) {
		
	}


}
