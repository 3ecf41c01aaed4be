/*
 * Builds the in-memory function tree from t_function and t_function_role. load reads both tables
 * whole and takes rows with parentid 0 as roots, then walks down depth first. Each function object
 * is fetched from EntityManager by id, linked to its parent and children, and paired in both
 * directions with its roles. functions collects every node reached from a root, in visit order,
 * and getObject searches that list.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.Manager;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 功能管理类
 *
 */
public class FunctionManager implements Serializable,Manager{
	private static final long serialVersionUID = -1832399169304060674L;
	private LinkedList rootFunctions = new LinkedList();
	private LinkedList functions = new LinkedList();
	private String[][] functionFromDB = null;
	private String[][] functionWithRole = null;
	
	//从数据库表中装载数据
	public void load()throws Exception{
		// Both arrays keep their column-name row at index 0 and are stored in fields because
		// loadChildFunction reads them on every recursive call.
		functionFromDB = DBTools.executeQueryWithTableHead("select * from t_function");
		functionWithRole = DBTools.executeQueryWithTableHead("select * from t_function_role");
		rootFunctions = loadChildFunction("0");
		for (int i=0;i<rootFunctions.size();i++) {
			loadFunctions((Function)rootFunctions.get(i));
		}
	}
	
	//自己调用自己，递归装载功能
	private void loadFunctions( Function function )throws Exception{
		// The node is added before its children, so functions ends up in preorder.
		functions.add(function);
		LinkedList v = loadChildFunction(function.getID());
		for ( int i = 0; i < v.size(); i++ ) {
			try {
				Function child = (Function)v.get(i);
				child.setParent(function);
				function.childFunctions.add(child);
				loadFunctions(child);
			} catch ( Exception e ) {
				System.out.println("装载功能出错");
			}
		}
	}
		
	//通过一个功能ID得到所有的子功能
	private LinkedList loadChildFunction( String ID )throws Exception{
		LinkedList v = new LinkedList();

		// Scans every data row for each parent, skipping the header row; a row whose id has no
		// object in EntityManager is left out.
		for (int i=1;i<functionFromDB.length;i++) {
			try {
				int column = DBTools.indexOf(functionFromDB[0], "parentid");
				String parentid = functionFromDB[i][column];
				if (parentid.equals(ID)){
					Function function = (Function)EntityManager.getInstance().getObject((String)DBTools.getAttributes(functionFromDB, i).get("id"));
					if (function == null)
						continue;
					v.add(function);
					
					for ( int j = 1;j<functionWithRole.length;j++){
						column = DBTools.indexOf(functionWithRole[0], "function_id");
						String roleFunctionID = functionWithRole[j][column];
						
						column = DBTools.indexOf(functionWithRole[0], "role_id");
						String roleID = functionWithRole[j][column];
						
						if (((String)function.getAttributes().get("id")).equals(roleFunctionID)) {
							Role role = (Role)ManagerGroup.getManagerGroup().getObject(roleID);
							// A role id unknown to ManagerGroup is skipped, and the function's
							// other pairings still load.
							if (role == null)
								continue;
							function.add(role);
							role.add(function);
						}
					}
				}
			} catch ( Exception e ) {
				// Any error on a row is printed, and the scan moves on to the next row.
				System.out.println("装载功能出错");
			}
		}

		return v;
	}
	
	public LinkedList getRootFunctions(){
		// A root without a location attribute gets its list index as text, so the third root gets
		// "2"; existing locations are kept.
		for ( int i = 0; i < rootFunctions.size(); i++ ) {
			Function fun = ((Function)rootFunctions.get(i));
			if ( fun.getAttributes().get("location") == null)
				fun.getAttributes().put("location",Integer.toString(i));
		}
		return rootFunctions;
	}

	public LinkedList getFunctions() {
		return functions;
	}
	

	//通过ID得到功能对象
	public Object getObject(String id) {	
		// Linear search of every loaded node by getID; null when none matches.
		for (int i=0;i<functions.size();i++) {
			Function o =(Function)functions.get(i);
			if (o.getID().equals(id))
				return o;
		}
		return null;		
	}
	
	public void synchronAdd(String className, Hashtable attributes) {
		
	}

	public void synchronRemove(String id) {
		
	}

	public void synchronUpdate(String id, Hashtable attributes) {
		
	}
}
