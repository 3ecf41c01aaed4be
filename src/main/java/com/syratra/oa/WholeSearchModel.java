/*
 * Container model for site-wide search. init loads the search descriptions from
 * SearchDescriptionManager, and service runs each description's search with the wholesearchkey
 * parameter. Each OneSearchResult becomes one container item, which getInitParams hands to the
 * child under the key "result".
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WholeSearchModel implements HTMLTableContainerModel
{
	private List seachDescriptions;
	private List searchResult=new LinkedList();//查询结果
	
	public int getCount()
	{
		return searchResult.size();
	}

	public HashMap getInitParams(int number)
	{
		HashMap map = new HashMap();
		// number indexes results in description order; a value outside 0 to getCount()-1 throws.
		map.put("result",searchResult.get(number));
		return map;
	}

	public void init(HttpServletRequest request) throws Exception
	{
		seachDescriptions=SearchDescriptionManager.getInstance().getDescriptions();
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		String key=request.getParameter("wholesearchkey");
		if(key==null||key.equals(""))
		{
			return;}
		search(key);//完成整体查询
	}
	
	/**
	 * 用key对每个查询描写进行查询,结果加入searchResult
	 */
	private void search(String key)
	{
		// Cleared before each search so the results hold exactly one entry per description;
		// without a key the list keeps its prior contents.
		searchResult.clear();
		Iterator it=seachDescriptions.iterator();
		while(it.hasNext())
		{
			OneSearchDescription desc=(OneSearchDescription)it.next();
			OneSearchResult result=desc.search(key);
			searchResult.add(result);
		}
	}
	
	public void setComponent(HTMLBasicComponent component)
	{
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
		
	}
}
