/*
 * Stores one data string per node id and control name in t_controlrecord, using pooled JDBC
 * connections. Both insert and update go through put, which deletes the existing row and then
 * inserts a new one, so a later write replaces an earlier one. The two-argument overloads use the
 * empty string as the control name. Any failure surfaces as a RuntimeException.
 */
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

    public void insert(String nodeId, String controlName, String file) {
        put(nodeId, controlName, file);
    }

    public void delete(String nodeId, String controlName) {
        execute("delete from t_controlrecord where nodeid=? and controlname=?", nodeId, controlName, null);
    }

    public String get(String nodeId, String controlName) {
        try {
            Connection conn = ConnectionPool.getDBConnection();
            try {
                PreparedStatement state = conn.prepareStatement(
                        "select data from t_controlrecord where nodeid=? and controlname=?");
                try {
                    state.setString(1, nodeId);
                    state.setString(2, controlName);
                    ResultSet rs = state.executeQuery();
                    String result = rs.next() ? rs.getString(1) : null;
                    // A missing row and a stored null both come back as "", so callers cannot tell
                    // them apart.
                    return result == null ? "" : result;
                } finally {
                    state.close();
                }
            } finally {
                // The connection goes back to the pool even when prepare or query throws, after
                // the inner finally has closed the statement.
                ConnectionPool.putDBConnection(conn);
            }
        } catch (Exception ex) {
            throw new RuntimeException("读取控件数据失败", ex);
        }
    }

    public void update(String nodeId, String controlName, String file) {
        put(nodeId, controlName, file);
    }

    public void insert(String nodeId, String file) {
        insert(nodeId, "", file);
    }

    public void delete(String nodeId) {
        delete(nodeId, "");
    }

    public String get(String nodeId) {
        return get(nodeId, "");
    }

    public void update(String nodeId, String file) {
        update(nodeId, "", file);
    }

    // 一个流程的一个控件只保留最新的数据
    private void put(String nodeId, String controlName, String data) {
        // The delete and the insert run as two separate executions, and each one borrows its own
        // pooled connection.
        delete(nodeId, controlName);
        execute("insert into t_controlrecord (data, nodeid, controlname) values (?,?,?)", nodeId, controlName, data);
    }

    /**
     * Parameters are bound in the order data, nodeId, controlName. A null data skips the first
     * slot, which is how delete reuses this method with its two-placeholder statement.
     */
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
