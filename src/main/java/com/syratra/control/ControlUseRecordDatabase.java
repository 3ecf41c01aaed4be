package com.syratra.control;

import com.syratra.dbtools.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 签章、手写控件数据的存储：表 t_controlrecord 中每个流程(nodeid)的每个控件(controlname)一条记录。
 * 两个参数的方法只按流程存取（控件名为空）。
 */
public class ControlUseRecordDatabase implements MultiControlUseRecordManager {

    public void insert(String nodeId, String userID, String file) {
        put(nodeId, userID, file);
    }

    public void delete(String nodeId, String userID) {
        execute("delete from t_controlrecord where nodeid=? and controlname=?", nodeId, userID, null);
    }

    public String get(String nodeId, String userID) {
        try {
            Connection conn = ConnectionPool.getDBConnection();
            try {
                PreparedStatement state = conn.prepareStatement(
                        "select data from t_controlrecord where nodeid=? and controlname=?");
                try {
                    state.setString(1, nodeId);
                    state.setString(2, userID);
                    ResultSet rs = state.executeQuery();
                    String result = rs.next() ? rs.getString(1) : null;
                    return result == null ? "" : result;
                } finally {
                    state.close();
                }
            } finally {
                ConnectionPool.putDBConnection(conn);
            }
        } catch (Exception ex) {
            throw new RuntimeException("读取控件数据失败", ex);
        }
    }

    public void update(String nodeId, String userID, String file) {
        put(nodeId, userID, file);
    }

    public void insert(String userID, String file) {
        insert(userID, "", file);
    }

    public void delete(String userID) {
        delete(userID, "");
    }

    public String get(String userID) {
        return get(userID, "");
    }

    public void update(String userID, String file) {
        update(userID, "", file);
    }

    // 一个流程的一个控件只保留最新的数据
    private void put(String nodeId, String controlName, String data) {
        delete(nodeId, controlName);
        execute("insert into t_controlrecord (data, nodeid, controlname) values (?,?,?)", nodeId, controlName, data);
    }

    private void execute(String sql, String nodeId, String controlName, String data) {
        try {
            Connection conn = ConnectionPool.getDBConnection();
            try {
                PreparedStatement state = conn.prepareStatement(sql);
                try {
                    int i = 1;
                    if (data != null) {
                        state.setString(i++, data);
                    }
                    state.setString(i++, nodeId);
                    state.setString(i, controlName);
                    state.executeUpdate();
                } finally {
                    state.close();
                }
            } finally {
                ConnectionPool.putDBConnection(conn);
            }
        } catch (Exception ex) {
            throw new RuntimeException("保存控件数据失败", ex);
        }
    }
}
