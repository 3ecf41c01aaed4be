/*
 * Models one node of a function tree stored in t_function, with its child functions and the roles
 * granted to it. A form request calls service first to capture parentid and action, then
 * updateAttributes, which for a new node has the parent insert it before the attributes are saved.
 * getOptions supplies the process list for a select box with the linked process moved to the
 * front. sort orders siblings by position and rewrites their positions as 0 to n-1.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.resource.BasicResource;
import com.syratra.workflow.perform.ProcessDef;
import com.syratra.workflow.perform.ProcessDefManager;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Function extends BasicResource implements HTMLFormModel,Serializable {
	private static final long serialVersionUID = -3568964553134424971L;
	/**
	 * Roles granted this function; FunctionManager.load adds each pairing both here and on the
	 * role.
	 */
	protected LinkedList roles = new LinkedList();

	//子功能
	public LinkedList childFunctions = new LinkedList();
	
	

	public Function(){
		// Marks a new instance as a function resource; the Hashtable constructor does not set
		// resourcetype here and uses the given attributes.
		attributes.put("resourcetype","function");
	}
	
	public void init(HttpServletRequest request)throws Exception{
	}
	
	public Function(Hashtable attrs){
		super(attrs);
	}
	
	public void update()throws Exception{
		try{
			DBTools.update("t_function",getID(),attributes);
		}catch(SQLException e){
			throw e;
		}
	}
	//对子的功能节点进行排序
	 public static void sort(LinkedList childFunctions){
		// Selection sort: for each slot i it finds the smallest position among entries i to the
		// end, swaps that entry into slot i and sets its position to i. For example, positions 5,
		// 2, 9 give the order 2, 5, 9, and the positions become 0, 1, 2.
		int length = childFunctions.size();
		int location = Integer.MAX_VALUE;
		int index = 0;
		
		for ( int i = 0; i < length; i++){
			for ( int j = i; j < length; j++){
				Function function = (Function)childFunctions.get(j);
				int l = function.getPosition();
				if ( l < location){
					index = j;
					location = l;
				}
			}

			// Reset so the next pass searches for a new minimum.
			location = Integer.MAX_VALUE;
			// Swap: the former occupant of slot i moves to the slot the minimum came from.
			Function f = (Function)childFunctions.get(i);
			childFunctions.set(i,childFunctions.get(index));
			Function add = (Function)childFunctions.get(i);
			add.setPosition(i);
			childFunctions.set(index,f);
		}
	}
	
	
	
	public void remove(Function function){
		childFunctions.remove(function);
	}
	
	public void insert(Function func)throws Exception{
		Hashtable ht = new Hashtable();
		
		// The child gets a fresh id from SequenceFind and this node's id as parentid, and both
		// overwrite any such values already in its attributes.
		String id = Integer.toString(SequenceFind.getID());
		ht.put("id",id);
		
		String parentid = this.getID();
		ht.put("parentid",parentid);
		
		func.getAttributes().putAll(ht);
		
		try{
			// The row is written before the child is linked in memory or registered with
			// EntityManager, so a failed insert leaves both untouched.
			DBTools.insert("t_function",func.getAttributes());
		}catch(SQLException e){
			throw e;
		}
				
		addChild( func );
		EntityManager.getInstance().add(func);
	}


	public void insert()throws Exception{
	}
	
	public void add(Role role){
		roles.add(role);
	}
	
	public void remove(Role role){
		roles.remove(role);
	}
	
	public LinkedList getRoles(){
		return roles;
	}
	
	public boolean isLeaf(){
		if ( childFunctions.size() == 0 )
	    	return true;
		else
			return false;
	}

	
	 public void updateAttributes(Hashtable attrs)throws Exception{
	    // A node still waiting for a parent (parentID set by service) is saved only when the
	    // request's action is confirm; any other request returns without storing anything.
	    if( parentID != null && !"confirm".equals(action) )
	    	return;
	    if( parentID != null ){
          // First confirmed save of a new node: the parent inserts it into t_function with a fresh
          // id, and clearing parentID sends later calls down the plain update path.
          EntityManager entitymanager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
          Function parent = (Function)entitymanager.getObject(parentID);
          parent.insert(this);
          parentID = null;
      }
	    String link = (String)attrs.get("link");
	    if ( link != null ) {
	    	// A link without a dot is taken as a process name and turned into a start URL, so
	    	// leave becomes startProcess.jsp?processName=leave; a link containing a dot is kept as
	    	// given.
	    	if ( link.indexOf('.') == -1 ){
	    		link = "startProcess.jsp?processName="+link;
		    	attrs.put("link",link);
	    	}
	    }
		// The possibly rewritten attributes are merged over the current ones and then written to
		// t_function by id.
		attributes.putAll(attrs);	     
	    update();
	}
	
	public Iterator getOptions(String selectName)throws Exception{
		ProcessDefManager manager = (ProcessDefManager)ManagerGroup.getManagerGroup().getManager("processdef");		
		String name = (String)getAttributes().get("link");
		Iterator enu = manager.getProcessesIterator();
		LinkedList v = new LinkedList();

		// Without a link, the manager's iterator is returned as it is; otherwise the processes are
		// copied into a list so that one of them can be moved to the front.
		if ( name != null ) {
			while (enu.hasNext()) {
				v.add((ProcessDef)enu.next());
			}
			
			//打头的那个在显示列表框的时候默认就是选中了,所以需要把link指向的那个程序放在第一个,
			//做法就是将第一个和link指向的那个交换一下,当然如果link指向的是第一个那也不需要交换了
			if ( v.isEmpty() )
				return v.iterator();
			ProcessDef def = (ProcessDef)v.get(0);
			// Keeps the text after the first '=', so startProcess.jsp?processName=leave yields
			// leave; a link without '=' is used whole because indexOf returns -1.
			name = name.substring(name.indexOf("=")+1,name.length());
			for ( int j = 0; j < v.size(); j++) {
				String processname = ((ProcessDef)v.get(j)).getName();
				// The match trades places with the entry first in the list, held in def; a match
				// already at index 0 needs no swap.
				if (processname.equals(name) && j > 0) {
					v.set(0,(ProcessDef)v.get(j));
					v.set(j,def);
				}
			}
			return v.iterator();
		}
		return enu;
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response)throws Exception{
		// parentid is read only while parentID is unset, so it survives from request to request
		// until updateAttributes inserts the node and clears it; action is read again on every
		// request.
		if ( parentID == null ) {
			parentID = request.getParameter("parentid");
		}
		action = request.getParameter("action");
	}

	public void setComponent(HTMLBasicComponent component) {
		
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		
	}

	
	public void createRelation(){
		super.createRelation();
	}


	
	public String getTableName() {
		return "t_function";
	}
}
