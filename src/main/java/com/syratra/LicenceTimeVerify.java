/*
 * Runs a loop that repeatedly stores the current time in a table, and offers a check that compares
 * the stored time with the clock.
 */
package com.syratra;

import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

/**
 * 授权的校验类,定期把当前系统时间写入数据库,并校验记录的时间
 * 
 */
public class LicenceTimeVerify implements Runnable
{
  public static final String timeTableName = "t_dbmac";

  public void run()
  {
    // Writes the time to row "0" every 180000 ms, i.e. three minutes; update and sleep exceptions
    // are ignored, so the loop never ends.
    while (true)
    {
      long currentTime = System.currentTimeMillis();
      Hashtable time = new Hashtable();
      time.put("f_time", currentTime + "");
      try
      {
        DBTools.update(timeTableName, "0", time);
      }
      catch (Exception e)
      {
      }
      try
      {
        Thread.sleep(180000);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  public static boolean verifyTime()
  {
    try
    {
      // Row 1, column 0 is read, skipping row 0. Returns true only when that time is earlier than
      // now; any failure returns false.
      String times[][] = DBTools
          .executeQueryWithTableHead("select f_time from " + timeTableName);
      String time = times[1][0];
      long lastestTime = Long.parseLong(time);
      if (lastestTime - System.currentTimeMillis() < 0)
      {
        return true;
      }
    }
    catch (Exception e)
    {
    }
    return false;
  }
}
