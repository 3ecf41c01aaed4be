/*
 * Static lookups keyed by a user's login name: all f_offenwords values from "offenwords" entities,
 * and the f_leadersign value from the first "leadersign" entity. Any failure is rethrown as a
 * RuntimeException.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UserHelper {

	public UserHelper() {
	}

	public static List getOffenWords(User user){
		try {
			List result = new LinkedList();
			
			String ename = user.getEName();
			// One f_offenwords value per entity whose f_ename equals the login name, in the order
			// returned.
			List words = EntityManager.getInstance().getEntities("offenwords", "f_ename", ename);
			Iterator iter = words.iterator();
			while(iter.hasNext()){
				SimpleEntity item = (SimpleEntity)iter.next();
				result.add(item.getAttributes().get("f_offenwords"));
			}
			
			return result;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} 
	}
	
	
	/**
	 * 用于查询领导人对应的印章。
	 * @param user
	 * @return
	 */
	public static String getSign(User user){
		try {
			String ename = user.getEName();
			
			// Uses only the first match; with no match, get(0) throws, which surfaces as a
			// RuntimeException.
			SimpleEntity entity = (SimpleEntity)EntityManager.getInstance().getEntities("leadersign", "f_ename", ename).get(0);
			
			return (String)entity.getAttributes().get("f_leadersign");

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} 
	}

}
