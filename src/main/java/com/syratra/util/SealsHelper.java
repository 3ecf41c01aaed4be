/*
 * Copies and removes seal-use rows in aip_user_seal when one user delegates to another.
 * SealHandover reads the delegator's seals through EntityManager and inserts a row for the
 * delegate for each seal the delegate does not already have. The delete methods remove those rows
 * again, and deleteTempWeituoUserSealData does so only depending on what t_wt holds. All SQL is
 * built by string concatenation through escapeLiteral, and failures are rethrown as
 * RuntimeException.
 */
package com.syratra.util;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

public class SealsHelper
{
	public static void SealHandover(User weituoren,User beiweituoren)
	{
		String weituoID=weituoren.getID();
		String beiweituoID=beiweituoren.getID();
		
		LinkedList seals = getSeals(weituoID);
		
		Iterator iter=seals.iterator();
		while(iter.hasNext())
		{
			Entity se=(Entity)iter.next();
			String sealID=(String)se.getAttributes().get("csealid");
			// Checking first keeps a repeated handover from inserting the same seal and user pair
			// twice.
			if(!hasData(sealID,beiweituoID))
			{
				insertUserSealData(sealID,beiweituoID);
			}
		}
	}

	private static void insertUserSealData(String sealID, String userID)
	{
		//csealid cuserid
		String sql="insert into aip_user_seal(csealid,cuserid) values('"+escapeLiteral(sealID)+"','"+escapeLiteral(userID)+"')";
		try
		{
			DBTools.excuteUpdate(sql);
		}
		catch (Exception e)
		{
			throw new RuntimeException("插入委托印章数据失败",e);
		}
	}

	private static boolean hasData(String sealID, String userID)
	{
		try
		{
			String sql="select * from aip_user_seal where csealid='"+escapeLiteral(sealID)+"' and cuserid = '"+escapeLiteral(userID)+"'";
			String[][] datas = DBTools.executeQueryWithTableHead(sql);
			// The query result includes a header row, so more than one row means at least one
			// matching link exists.
			if(datas.length>1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static String escapeLiteral(String value)
	{
		if(value==null)
		{
			return null;
		}
		// Doubles each single quote so the value stays inside its quoted SQL literal, for example
		// O'Neil becomes O''Neil. A null input stays null and is concatenated as the text null.
		return value.replaceAll("'","''");
	}

	public static LinkedList getSeals(String userid)
	{
		try
		{
			return EntityManager.getInstance().getObjects("com.syratra.docdispose.SealEntity" ,"userid",userid);
		}
		catch (Exception e)
		{
			throw new RuntimeException("查询印章数据失败",e);
		}
		
		
	}

	public static void deleteTempWeituoUserSealData(User weituoren,
			User beiweituoren)
	{
		try
		{
			// Without a t_wt table the method does nothing.
			if(DBTools.isTableExist("t_wt"))
			{
				String weituoName=(String)weituoren.getAttributes().get("name");
				String beiweituoName=(String)beiweituoren.getAttributes().get("name");
				
				String sql="select f_shiwu,f_peopleinvited,weituouser from t_wt where " +
					"f_state='正在委托' and weituouser = '"+escapeLiteral(weituoName)+"' and f_peopleinvited = '"+escapeLiteral(beiweituoName)+"'";
				String[][] datas=DBTools.executeQueryWithTableHead(sql);
				// The delete runs only when the query returns exactly one row.
				if(datas.length==1)//说明仅剩下当前的这个委托
				{
					//删除委托用印关系
					deleteWeituoUserSealData(weituoren,beiweituoren);
				}
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("查询委托信息失败",e);
		}
	}

	/**
	 * Removes the delegate's link to every seal the delegator holds, including any link the
	 * delegate had before the handover.
	 */
	public static void deleteWeituoUserSealData(User weituoren, User beiweituoren)
	{
		try
		{
			String userID=beiweituoren.getID();
			LinkedList list=getSeals(weituoren.getID());
			Iterator iter=list.iterator();
			while(iter.hasNext())
			{
				Entity se=(Entity)iter.next();
				String sealID=(String)se.getAttributes().get("csealid");
				
				String sql=" delete from aip_user_seal where csealid='"+escapeLiteral(sealID)+"' and cuserid = '"+escapeLiteral(userID)+"'";
				DBTools.excuteUpdate(sql);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("删除印章数据失败",e);
		}
	}
}
