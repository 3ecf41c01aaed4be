/*
 * Shows the rows of several configured SQL queries as one table, loading them in batches of number
 * rows. init builds one SQLQuery per SQL config element, and setDatas rebuilds each query's SQL
 * and row count from the request. getRowData then fills datas one batch at a time by repeatedly
 * taking the next row across all queries by their order field, merging the sorted streams.
 * getRowCount is the sum of the per-query counts.
 */
package com.telvalia.entity.model;

import com.telvalia.model.DataShowTableModel;
import com.syratra.oa.HTMLSqlQueryModel;
import com.syratra.tools.BSCalendar;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class HTMLPageSqlQueryModel extends DataShowTableModel
{

	/**
	 * Batch size. Row r is served from the batch starting at r - r % number, at slot r % number.
	 */
	private int number = 100;

	// 已取到的一批数据的首行
	private int loaded = -1;

	/**
	 * One SQLQuery per config element, in config order. On equal order keys the merge keeps the
	 * row from the query that comes earlier in this list.
	 */
	private List Querys = new LinkedList();

	public void init(HttpServletRequest request) throws Exception
	{
		super.init(request);
		List list = HTMLSqlQueryModel.getSqlConfig(component.getElement());
		if (list == null || list.isEmpty())
		{
			return;
		}

		Element elem;
		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			elem = (Element) iter.next();
			Querys.add(new SQLQuery(elem));
		}
	}

	@Override
	public void setDatas(HttpServletRequest request)
	{
		if (Querys == null || Querys.isEmpty())
		{
			return;
		}

		SQLQuery query;
		for (Iterator iter = Querys.iterator(); iter.hasNext();)
		{
			query = (SQLQuery) iter.next();
			query.constructSQL(request,component);
		}

		String action = request.getParameter("action");
		if (action != null && action.equals("search"))
		{
			datas.clear();
		}
	}

	protected Hashtable getRowData(int row)
	{
		// With number 100, row 250 maps to slot 50 of the batch starting at 200. A new batch is
		// loaded only when a batch's first row (slot 0) is requested and that batch is not already
		// held, so callers must ask for a batch's first row before its other rows.
		int rownum = row % number;

		if (rownum == 0 && row != loaded)
		{
			// 不是紧接着的下一批时,各查询从头读起,先读过所要的行之前的各批
			if (row != loaded + number)
			{
				// For a jump, such as loaded 0 and row 300, every query is rewound and the batches
				// at 0, 100 and 200 are read and discarded, so the merge reaches row 300. When row
				// is loaded + number, the queries are already in position and only the one batch
				// below is read.
				for (Iterator iter = Querys.iterator(); iter.hasNext();)
				{
					((SQLQuery) iter.next()).reset();
				}
				for (int read = 0; read < row; read += number)
				{
					getOneTimeData();
				}
			}
			loaded = row;
			getOneTimeData();
		}

		return (Hashtable) datas.get(rownum);
	}

	/**
	 * Builds one batch of number rows. In each pass every query that is not over shows its current
	 * row without advancing. The row with the largest order key (desc) or the smallest key wins,
	 * and only the winning query is moved on with next(). The direction used in each comparison is
	 * the challenging query's own desc flag.
	 */
	private void getOneTimeData()
	{
		datas.clear();
		while (datas.size() < number)
		{
			String field = "";
			Hashtable item = new Hashtable();
			SQLQuery sql = null;

			Iterator iter = Querys.iterator();

			while (iter.hasNext())
			{
				SQLQuery query = (SQLQuery) iter.next();

				if (query.isOver)
				{
					continue;
				}

				Hashtable table = query.getOneData();
				if (table == null)
				{
					continue;
				}

				String type = query.orderType;
				String key = (String) table.get(query.orderField);
				String formater = query.format;
				// The literal 未签 and empty keys count as 0. All other keys go through
				// Double.parseDouble, so a non-numeric key throws NumberFormatException.
				if (key != null && key.equals("未签"))
				{
					key = "0";
				}

				// Date keys are parsed with the query's format and rewritten through BSCalendar in
				// the yyyymmdd pattern, so that they can be compared as numbers.
				if (type != null && type.equals("date") && key != null && !key.equals("") && !key.equals("0"))
				{
					BSCalendar date = new BSCalendar(key, formater);
					key = date.toString("yyyymmdd");
				}

				if (field.equals(""))
				{
					field = (key == null || key.equals("")) ? "0" : key;
					item = table;
					sql = query;
				} else
				{
					if (key == null || key.equals(""))
					{
						key = "0";
					}

					if (query.desc && Double.parseDouble(key) > Double.parseDouble(field))
					{
						field = key;
						item = table;
						sql = query;
					} else if (!query.desc && Double.parseDouble(key) < Double.parseDouble(field))
					{
						field = key;
						item = table;
						sql = query;
					}
					if (sql == null)
					{
						System.out.println("");
					}
				}
			}
			// When every query is over, item is still the empty Hashtable created above and is
			// added anyway, so a batch always holds exactly number entries.
			datas.add(item);
			if (sql != null)
			{
				sql.next();
			}
		}
	}

	/**
	 * Uses the counts computed in constructSQL, so each query contributes 0 until setDatas has
	 * run.
	 */
	public int getRowCount()
	{
		int result = 0;
		SQLQuery query;
		for (Iterator iter = Querys.iterator(); iter.hasNext();)
		{
			query = (SQLQuery) iter.next();
			result += query.getCount();
		}
		return result;
	}
}
