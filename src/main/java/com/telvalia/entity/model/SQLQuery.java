/*
 * Wraps one configured SQL query and reads its results page by page for the merging table model.
 * constructSQL builds the SQL from the request and counts its rows. getOneData and next then act
 * as a cursor over pages of number rows fetched on demand, reset rewinds the cursor, and isOver
 * marks that no rows remain.
 */
package com.telvalia.entity.model;

import com.telvalia.util.StringHelper;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.HTMLSqlQueryModel;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class SQLQuery
{

	private Element element;

	public boolean isOver = false;

	public List queryResult = new LinkedList();

	private int count = 0;

	/**
	 * Database offset of the next page to fetch. It grows by the number of rows actually returned,
	 * not by number.
	 */
	private int rownum = 0;

	public int number = 100;

	/**
	 * Cursor inside queryResult. When it equals the list size, the current page is used up.
	 */
	private int resultIndex = 0;

	public String orderField = "";

	public String orderType = "";

	public String format = "";

	public boolean desc = false;

	private String sql = "";

	public SQLQuery(Element elem)
	{
		element = elem;
		orderField = element.getAttribute("orderfield");
		orderType = element.getAttribute("ordertype");
		format = element.getAttribute("format");
		String order = element.getAttribute("order");
		if (order != null && order.equals("desc"))
		{
			desc = true;
		}
	}

	/**
	 * Only the first SQL returned by getSqls is kept. This must run before getOneData, because
	 * count stays 0 otherwise and the first fetch then marks the query over.
	 */
	public void constructSQL(HttpServletRequest request,HTMLBasicComponent component)
	{
		List list = new LinkedList();
		list.add(element);
	sql = (String) HTMLSqlQueryModel.getSqls(request, list, component).get(0);
		setCount();
	}

	private void setCount()
	{
		try
			{
				// Builds a count query. Text from the first "order by" on is dropped. A query with
				// "group by" is then wrapped as a subquery aliased a_a; otherwise the select list
				// before the first "from" is replaced by count(*). For example, "select a, b from
				// t where x=1 order by a" becomes "select count(*) from t where x=1".
				String csql = sql;
				if (indexOfWord(csql, "\\border\\s+by\\b") != -1)
				{
					csql = csql.substring(0, indexOfWord(csql, "\\border\\s+by\\b"));
				}

				if (indexOfWord(csql, "\\bgroup\\s+by\\b") != -1)
				{
					csql = "select count(*) from (" + csql + ") a_a";
				} else
				{
					csql = "select count(*) " + csql.substring(indexOfWord(csql, "\\bfrom\\b"), csql.length());
				}

				System.out.println(csql);
			String[][] strs = null;
			strs = DBTools.executeQueryWithTableHead(csql);
			// Row 0 is the table head, so the count is the first cell of row 1.
			count = Integer.parseInt(strs[1][0]);
		}
		catch (RuntimeException re)
		{
			throw re;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the start of the first match, or -1. No flags are given, so matching is
	 * case-sensitive and "ORDER BY" does not match "order by".
	 */
	private static int indexOfWord(String s, String regex)
	{
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.start() : -1;
	}

	public int getCount()
	{
		return count;
	}

	private void executeOneQuery()
	{
		try
			{
			// Stops without a database call once rownum reaches count. With count 250 and number
			// 100, pages start at 0, 100 and 200; the last page returns 50 rows, rownum becomes
			// 250, and the next call marks the query over.
			if (rownum >= count)
			{
				isOver = true;
				return;
			}

			String[][] strs = null;

			strs = DBTools.executePageQueryWithTableHead(sql, rownum, rownum + number);
			queryResult = StringHelper.stringsToList(strs);
			if (queryResult.isEmpty())
			{
				isOver = true;
				return;
			}
			rownum += queryResult.size();
			resultIndex = 0;
		}
		catch (RuntimeException re)
		{
			throw re;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public Hashtable getOneData()
	{
		Hashtable result = null;
		// A used-up page triggers the next fetch. The returned row stays current until next() is
		// called, so repeated calls return the same row.
		if (resultIndex == queryResult.size())
		{
			executeOneQuery();
		}
		if (!isOver)
		{
			result = (Hashtable) queryResult.get(resultIndex);
		}
		return result;
	}

	public void next()
	{
		resultIndex++;
	}

	/**
	 * 回到第一行
	 */
	public void reset()
	{
		// SQL and count are kept and only the cursor state is cleared, so the next getOneData
		// fetches again from offset 0.
		isOver = false;
		rownum = 0;
		resultIndex = 0;
		queryResult = new LinkedList();
	}
}
