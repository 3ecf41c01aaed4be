/*
 * Filters a collection of entities in memory against a table of conditions, applying each
 * condition to what the previous one left. A key containing "_start" or "_end" sets a lower or
 * upper bound on the attribute named before that suffix. A value with a dash that is not a leading
 * dash is compared as an integer after its dashes are removed; any other value is compared as a
 * float. Any other key keeps an entity only if its attribute value contains the search value with
 * "%" removed. Entities that lack the attribute or fail to parse are dropped.
 */
package com.syratra.baseadapter;

import com.syratra.Entity;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class BSQuery {

	/**
	 * Works on a copy, so the caller's collection is never changed. Every condition only removes
	 * entities, so the result does not depend on the Hashtable's key order. An empty condition
	 * table returns a copy of all the data.
	 */
	public static Collection getSearchDatas(Collection datas,Hashtable condition) throws Exception{
		Collection result = new LinkedList();
		result.addAll(datas);
		for(Enumeration en = condition.keys();en.hasMoreElements();){
			String name = (String)en.nextElement();
			String searchValue = (String)condition.get(name);
			result = searchInDatas(result,name,searchValue);
		}
		return result;
	}
	
	public static Collection searchInDatas(Collection entitys,String name,String searchValue){
		Collection result = new LinkedList();
		result.addAll(entitys);
		// Iterates the input while removing from the separate copy, so the loop never changes the
		// collection it is walking.
		for(Iterator iter = entitys.iterator();iter.hasNext();){
			Entity entity = (Entity)iter.next();
			String value = (String)entity.getAttributes().get(name);
			if(value ==null || value.equals("")){
				// A range key such as "price_start" only reaches this branch when the entity has
				// no non-empty "price_start" attribute; it then reads "price". This uses indexOf,
				// not endsWith, so the suffix may sit anywhere in the key.
				if(name.indexOf("_start") != -1){
					String factName = name.substring(0,name.indexOf("_start"));
					value = (String)entity.getAttributes().get(factName);
					if(value == null){ result.remove(entity); continue; }
					if(value.indexOf("-") != -1 && !value.startsWith("-")){//日期
						try{
							// Joins the three pieces around the first and last dash, e.g.
							// "1-02-03" becomes "10203". If the search value has no dash, its
							// substring call throws, and the catch drops the entity.
							value = value.substring(0,value.indexOf("-"))+
							value.substring(value.indexOf("-")+1,value.lastIndexOf("-"))+
							value.substring(value.lastIndexOf("-")+1);
							
							String sValue = searchValue.substring(0,searchValue.indexOf("-"))+
							searchValue.substring(searchValue.indexOf("-")+1,searchValue.lastIndexOf("-"))+
							searchValue.substring(searchValue.lastIndexOf("-")+1);
							
							
							
							int start = Integer.parseInt(value);
							int searchStart = Integer.parseInt(sValue);
							
							if(start < searchStart){//不符合开始条件查询的实体
								result.remove(entity);
							}
						}catch(Exception e){
							result.remove(entity);
						}
					}else{//数字
						try{
							// Values that start with "-" come here as negative numbers: with "-5"
							// and search value "0", -5 < 0, so the entity is removed.
							float start = Float.parseFloat(value);
							float searchStart = Float.parseFloat(searchValue);
							
							if(start < searchStart){//不符合开始条件查询的实体
								result.remove(entity);
							}
						}catch(Exception e){
							result.remove(entity);
						}
					}
				}else if(name.indexOf("_end") != -1){
					String factName = name.substring(0,name.indexOf("_end"));
					value = (String)entity.getAttributes().get(factName);
					if(value == null){ result.remove(entity); continue; }
					if(value.indexOf("-") != -1 && !value.startsWith("-")){//日期
						try{
							value = value.substring(0,value.indexOf("-"))+
							value.substring(value.indexOf("-")+1,value.lastIndexOf("-"))+
							value.substring(value.lastIndexOf("-")+1);
							
							String sValue = searchValue.substring(0,searchValue.indexOf("-"))+
							searchValue.substring(searchValue.indexOf("-")+1,searchValue.lastIndexOf("-"))+
							searchValue.substring(searchValue.lastIndexOf("-")+1);
							
							int end = Integer.parseInt(value);
							int searchEnd = Integer.parseInt(sValue);
							// The bound is inclusive: an entity is kept when its value equals the
							// search end.
							if(end > searchEnd){//不符合结束条件查询的实体
								result.remove(entity);
							}
						}catch(Exception e){
							result.remove(entity);
						}
					}else{//数字
						try{
							float end = Float.parseFloat(value);
							float searchEnd = Float.parseFloat(searchValue);
							
							if(end > searchEnd){//不符合结束条件查询的实体
								result.remove(entity);
							}
						}catch(Exception e){
							result.remove(entity);
						}
					}
					
				}else{//如果在实体列表中没有此属性,删除此实体
					// A plain key whose attribute is missing or empty removes the entity outright.
					result.remove(entity);
				}
			}else{
				// Plain attributes match by substring rather than equality (the search form's
				// %value% taken as value), so an empty searchValue keeps every non-empty value.
				if(value.indexOf(searchValue.replace("%", "")) == -1){//不相等,删除此实体
					result.remove(entity);
				}
			}
		}
		return result;
	}
}
