/*
 * Caches every SignSentence in memory. load reads all rows of signtable, and lookups work by
 * sentence id or by owning user. SignSentence.insert and delete keep the list in step by calling
 * add and remove. deleteSsForUser removes a user's sentences from the database through each
 * entity's own delete.
 */
package com.syratra.user;

import com.syratra.Manager;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 保存在系统中的标注信息
 * 
 */
public class SignSentencesManger implements Serializable, Manager {

	/**
	 * <code>serialVersionUID</code> long
	 */
	private static final long serialVersionUID = -5991900085176078744L;

	/**
	 * All sentences loaded or added since startup, in load then insertion order.
	 */
	private LinkedList SignSentences = new LinkedList();

	public void delete(int id) throws Exception {

	}

	public void load() throws Exception {
		// Row 0 of the result holds the column names, so data starts at index 1.
		String[][] sign = DBTools.executeQueryWithTableHead("select * from signtable");
		for (int i = 1; i < sign.length; i++) { // 行
			SignSentence ss = new SignSentence();
			Hashtable ht = new Hashtable();
			ht = DBTools.getAttributes(sign, i);
			String id = (String) ht.get("id");
			// The owner is resolved through ManagerGroup by the stored userid; only its ID is kept
			// in the sentence.
			User user = (User) ManagerGroup.getManagerGroup().getObject((String) ht.get("userid"));
			String content = (String) ht.get("content");
			ss.setAttrbutes(id,content,user);
			SignSentences.add(ss);
		}

	}

	/**
	 * Linear scan returning the first sentence whose id matches, or null if none does.
	 */
	public Object getObject(String id) {
	    for(int i=0;i<SignSentences.size();i++){
	    	SignSentence o = (SignSentence)SignSentences.get(i);
	    	try {
				if(((String)o.getAttributes().get("id")).equals(id)){
				   return o;	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    return null;
	}

	/**
	 * Compares each stored userid string with the user's ID.
	 */
	public LinkedList getSsForUser(User user) throws Exception {
		LinkedList result = new LinkedList();
		for (int i = 0; i < SignSentences.size(); i++) {
			SignSentence o = (SignSentence) SignSentences.get(i);
			String id = (String) o.getAttributes().get("userid");
			if (id.equals(user.getID())) {
				result.add(o);
			}
		}
		return result;
	}

	public void remove(String id) throws Exception {
		for (int i = 0; i < SignSentences.size(); i++) {
			SignSentence sign = (SignSentence) SignSentences.get(i);
			if (((String) sign.getAttributes().get("id")).equals(id)) {
				SignSentences.remove(i);
			}
		}

	}

	public void add(SignSentence s) {
		SignSentences.add(s);
	}

	/**
	 * Collects the matches into a separate list first, because each delete calls remove on
	 * SignSentences while this loop runs.
	 */
	public void deleteSsForUser(User user) throws Exception {
		LinkedList v = getSsForUser(user);
		for (int i = 0; i < v.size(); i++) {
			SignSentence ss = (SignSentence) v.get(i);
			ss.delete();
		}
	}
	
	public void synchronAdd(String className, Hashtable attributes) {
	}

	public void synchronRemove(String id) {
	}
	
	public void synchronUpdate(String id,Hashtable attributes){
		
	}
}
