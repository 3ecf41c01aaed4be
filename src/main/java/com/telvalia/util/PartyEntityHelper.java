/*
 * Finds a gas total for a parent id in two stages. It probes three tables in turn for a row with
 * that parentid, then sums f_ynhql in l_sumgas for the matched row's id and type. If no table
 * matched, it reads f_sumgas from t_gyyhdchb instead. It returns the first cell of the final
 * query's first data row, or null when there is none.
 */
package com.telvalia.util;

import com.syratra.dbtools.DBTools;

import org.apache.log4j.Logger;

public class PartyEntityHelper {
	private static final Logger log = Logger.getLogger(PartyEntityHelper.class);
	//根据parentid获取项目发生的总气量
	public static String getGasQuatity(String parentid)
	{
		try{
			// 转义单引号，防止拼接SQL时被注入
			String safeParentid = parentid == null ? null : parentid.replace("'", "''");
			//记录方案号id
			String[][] ids=null;
			String sql=new String();
			// Each triple holds a table, its id column and a quoted type literal; selecting the
			// literal as the second column puts the type, such as designreturn, into ids[1][1].
			String[][] strs={{"t_projectconfirm","id","'projectconfirm'"},{"t_designreturn","id","'designreturn'"},{"t_xmlxshq","id","'xmlxshq'"}};
			for(int i=0;i<strs.length;i++)
			{
				String idsql=new StringBuilder().append("select ").append(strs[i][1])
				.append(",").append(strs[i][2]).append(" from ").append(strs[i][0])
				.append(" where ").append(strs[i][0]).append(".parentid='").append(safeParentid).append("'").toString();
				ids=DBTools.executeQueryWithTableHead(idsql);
				// Row 0 of each result is the header, so more than one row means a match, and the
				// first matching table wins.
				if(ids.length>1)
				{
					break;
				}
			}
			if(ids.length>1)
			{
			//在配号中表中获取有没有数据
			sql=new StringBuilder().append("select sum(f_ynhql) from l_sumgas where parentid='").append(escapeQuote(ids[1][0]))
			.append("' and PARENTTYPE='").append(escapeQuote(ids[1][1])).append("'").toString();
			}
			else
			{
			//在改移合同总标中获取有没有数据
			sql=new StringBuilder().append("select f_sumgas from t_gyyhdchb where parentid='").append(safeParentid).append("'").toString();
			}
			log.debug(new StringBuilder().append("sql:").append(sql).toString());
			String[][] gas=DBTools.executeQueryWithTableHead(sql);
			// A header-only result means no total was found.
			if(gas.length<2)
			{
				return null;
			}
			return gas[1][0];
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}			
	}

	// 转义单引号，用于拼接SQL字符串常量
	private static String escapeQuote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
