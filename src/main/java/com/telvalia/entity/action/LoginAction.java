/*
 * On login, records a session row for the user in the aip_session table and keeps its id in the
 * HTTP session under "sealsessionid". The user comes from the "user" entry in attrs. A new id from
 * SequenceFind is written either by updating the user's existing row or by inserting a new one. On
 * any exception the stack trace is printed and null is returned, and that null is what gets stored
 * in the session.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.syratra.SequenceFind;
import com.syratra.dbtools.BSConnection;
import com.syratra.user.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class LoginAction extends Action {

  public void performAction(Element config, HttpServletRequest request,
      Map attrs) {
    // 在客户端数据库产生sessionId
    String sealSessionID = this.insertToAip_sessionTable(request,
        (User) attrs.get("user"));
    // 将sessionID存入session中备用
    request.getSession()
        .setAttribute("sealsessionid", sealSessionID);
  }

  /*
   * Application客户端进入系统, 插入session id到客户端数据库表 如果已经存在记录, 则更新session id.
   */
  private String insertToAip_sessionTable(HttpServletRequest request, User user) {
    java.sql.Connection c = null;
    try {
      // 用户进入系统,用序列号做为SESSION_ID
      String sessionID = Integer.toString(SequenceFind.getID());
      String userID = user.getID();
      // 将毫秒转为秒
      String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
      // 连接客户端数据库
      BSConnection conn = new BSConnection();
      c = conn.getConnection();
      String sqlQuery = "select * from aip_session where MY_USER_ID=?";
      System.out.println(sqlQuery);
      PreparedStatement state = c.prepareStatement(sqlQuery);
      state.setString(1, userID);
      ResultSet rs = state.executeQuery();
      // Only whether a row exists matters; none of its columns are read.
      boolean exists = rs.next();
      rs.close();
      state.close();
      if (exists) {
        // 更新seesion表中的记录
        String sql = "update aip_session set SESSION_ID=?,START_TIME=" + time
            + " where MY_USER_ID= ?";
        System.out.println(sql);
        PreparedStatement update = c.prepareStatement(sql);
        update.setString(1, sessionID);
        update.setString(2, userID);
        update.executeUpdate();
        update.close();
      } else {
        // 往session表插入记录
        String sql = "insert into aip_session values(?,?," + 0 + "," + time
            + "," + 0 + ")";
        System.out.println(sql);
        PreparedStatement insert = c.prepareStatement(sql);
        insert.setString(1, sessionID);
        insert.setString(2, userID);
        insert.execute();
        insert.close();
      }
      // The finally block closes c again on both the success and the failure path.
      c.close();
      return sessionID;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    } finally {
      if (c != null) {
        try {
          c.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
