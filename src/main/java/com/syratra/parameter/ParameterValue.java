/*
 * Wraps one t_paramvalue row as a Hashtable keyed by column name. The row is either handed over by
 * Parameter, which reads all values of a parameter, or queried here by id. The processid column
 * links the value to its parameter: getParameter looks up that parameter's name and resolves it
 * through Parameter.getParameter, so the shared cached instance is returned.
 */
package com.syratra.parameter;

import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

public class ParameterValue {
  private Hashtable attributes = new Hashtable();

  public ParameterValue() {
  }

  public ParameterValue(Hashtable attrs) {
    attributes = attrs;
  }

  public ParameterValue(String id) {
    try {
      String[][] param = DBTools.executeQueryWithTableHead(
          "select * from t_paramvalue where id='" + escapeSql(id) + "'");
      // On any error the message is only printed and attributes stays empty, so the getters below
      // return null.
      attributes = DBTools.getAttributes(param, 1);
    }
    catch (Exception e) {
      System.out.println("参数值:" + id + "错误");
    }
  }

  public Hashtable getAttributes() {
    return attributes;
  }

  @Override
  public String toString() {
    return (String) attributes.get("name");
  }

  /**
   * Returns the value of any column by name, for example toString("code").
   */
  public String toString(String s) {
    return (String) attributes.get(s);
  }

  public String getName() {
    return (String) attributes.get("name");
  }

  public void delete() throws Exception {
    String id = (String) this.getAttributes().get("id");

    String sql = "delete from t_paramvalue where id='" + id + "'";
    DBTools.excuteUpdate(sql);
  }

  public Parameter getParameter() throws Exception {
    String id = (String) this.getAttributes().get("processid");
    String sql = "select name from t_parameter where id='" + id + "'";
    String[][] data = DBTools.executeQueryWithTableHead(sql);
    // Row 0 holds the column heads, so [1][0] is the name of the first match; if nothing matches,
    // this index throws.
    String name = data[1][0];
    return Parameter.getParameter(name);
  }

  // 转义SQL字符串中的单引号
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }

}
