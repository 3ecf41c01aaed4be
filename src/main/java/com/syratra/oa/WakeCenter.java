/*
 * Collects one user's reminders of a single type. The gathering constructor reads the classnames
 * listed under WakeGather, creates an instance of each, and lets those whose type matches append
 * to the shared list. The other constructor wraps a list that is already built.
 */
package com.syratra.oa;

import com.syratra.PropertiesService;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WakeCenter {
	private String type = "";
	User user = null;
	List list = new LinkedList();
	
	public WakeCenter(User user, String type) throws Exception{
		// user is set before gathering because each container's getWake receives it.
		this.user = user;	
		addUserWakeByType(type);
		this.type = type;
	}
	public WakeCenter(User user, List ls, String type) throws Exception{
		this.user = user;
		list = ls;
		this.type = type;
	}
	
	public void addUserWakeByType(String type) throws Exception {
		// This local list shadows the field, so results are written through this.list explicitly.
		List list = getWakeGather();
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			String classname = (String)iter.next();
			// The containers are created anew on every call; a bad classname or a failing
			// constructor throws out of the WakeCenter constructor.
			Class c = Class.forName(classname);
			WakeGatherContainer w = (WakeGatherContainer)c.newInstance();
			if(w.getWakeType().equals(type)){
				w.getWake(this.list,user);
			}
		}
	}
	public List getWakeGather() throws Exception{
		List ls = new LinkedList();
		Document doc = PropertiesService.getDocument();
		Node wakeGather = doc.getElementsByTagName("WakeGather").item(0);
		NodeList n = wakeGather.getChildNodes();
		for(int i=0;i<n.getLength();i++){
			if(n.item(i).getNodeType()==Element.ELEMENT_NODE){
				Element ee = (Element)n.item(i);
				ls.add(ee.getAttribute("classname"));
			}
		}
		return ls;
	}
	public List getUserWake(){
		return list;
	}
	public Wake getWakeByID(String id) {
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			Wake wake = (Wake)iter.next();
			String wakeID = wake.getID();
			if(wakeID!=null && wakeID.equals(id)){
				return wake;
			}			
		}
		return null;
	}
	public String getType() {
		return type;
	}
}
