/*
 * Loads a named parameter row from t_parameter and its value rows from t_paramvalue through
 * DBTools, holding each row as a Hashtable keyed by column name. getParameter is the shared entry
 * point: it keeps one instance per name in a static map and caches only instances whose load
 * produced attributes. A value can be read fresh by code with getParamValue. It can also be read
 * through getParamValueFromBuffer, which fills a per-instance map once from getParamValues. Value
 * rows belong to this parameter when their processid equals this row's id.
 */
package com.syratra.parameter;

import com.syratra.dbtools.DBTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class Parameter {
  /**
   * Static cache shared by all callers of getParameter, keyed by parameter name; it is read and
   * written only inside that synchronized method.
   */
  private static Map parameters = new HashMap();
  private Hashtable attributes = new Hashtable();
  //参数值缓存对象集合。
  private Map codeAndValues = null;//Map key:code;Map value:ParameterValue

  public Parameter() {

  }

  public Parameter(String paramName) {
    try {
      // Row 0 of the result holds the column heads and row 1 the first data row, hence index 1. If
      // the query or extraction throws, the error is only printed and attributes keeps its empty
      // initial table.
      String[][] param = DBTools.executeQueryWithTableHead(
          "select * from t_parameter where name='" + escapeSql(paramName) + "'");
      attributes = DBTools.getAttributes(param, 1);
    }
    catch (Exception e) {
      System.out.println("参数:" + paramName + "错误");
    }
  }

  public void getParameters(String id) throws Exception {
    String[][] param = DBTools.executeQueryWithTableHead(
        "select * from t_parameter where id='" + escapeSql(id) + "'");
    // A length of 1 means only the head row came back, so no match leaves the current attributes
    // unchanged.
    if (param.length > 1) {
      attributes = DBTools.getAttributes(param, 1);
    }
  }

  public void delete() throws Exception {
    String id = (String) this.getAttributes().get("id");
    // Removes only the database row; the static cache in getParameter still holds this instance
    // under its name.
    String sql = "delete from t_parameter where id='" + id + "'";
    DBTools.excuteUpdate(sql);
  }

  public Hashtable getAttributes() {
    return attributes;
  }

  public LinkedList getParamValues() throws Exception {
    // Throws NullPointerException when attributes has no id, as after a failed load.
    String paramid = attributes.get("id").toString();
    String[][] paramValue = DBTools.executeQueryWithTableHead(
        "select * from t_paramvalue where processid='" + paramid + "'");
    LinkedList paramValues = new LinkedList();
    // Starts at 1 to skip the head row, giving one ParameterValue per data row in result order.
    for (int i = 1; i < paramValue.length; i++) {
      ParameterValue p = new ParameterValue(DBTools.getAttributes(paramValue, i));
      paramValues.addLast(p);
    }
    return paramValues;
  }

  public String getName() {
    return (String) attributes.get("name");
  }

  /**
   * 从缓存中取参数值。首次调用时一次性加载本参数的所有参数值。
   */
  public ParameterValue getParamValueFromBuffer(String code) {
    try {
      if (codeAndValues == null) {
        codeAndValues = ValuesToMap(getParamValues());
      }
      return (ParameterValue) codeAndValues.get(code);
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private Map ValuesToMap(Collection values) {
    Map result = new HashMap();

    java.util.Iterator iter = values.iterator();
    while (iter.hasNext()) {
      ParameterValue item = (ParameterValue) iter.next();

      // A later row with the same code replaces an earlier one, so with duplicate codes the last
      // row wins.
      result.put( (String) item.getAttributes().get("code"), item);
    }
    return result;
  }

  public ParameterValue getParamValue(String code) {
    try {
      String paramid = (String) attributes.get("id");

      String[][] paramValue = DBTools.executeQueryWithTableHead(
          "select * from t_paramvalue where processid=" + paramid +
          " and code='" + escapeSql(code) + "'");

      // Fewer than 2 rows means only the head row came back, so there is no value with this code.
      if (paramValue.length < 2) {
    	  throw new RuntimeException("取参数值错误，参数名:"+getName()+"，参数值代码:"+code);
      }

      return new ParameterValue(DBTools.getAttributes(paramValue, 1));
    }
    catch (Exception e) {
      // Every failure, including the one above, reaches the caller as an unchecked
      // RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * A parameter that failed to load is not cached, so a later call loads it again.
   */
  public static synchronized Parameter getParameter(String name) {
    Parameter result = (Parameter) parameters.get(name);
    if (result == null) {
      result = new Parameter(name);
      // An empty table marks a failed constructor load; returning without caching means the next
      // call queries again.
      if (!result.getAttributes().isEmpty()) {
        parameters.put(name, result);
      }
    }
    return result;
  }

  // 转义SQL字符串中的单引号
  private static String escapeSql(String value) {
    // Doubles each single quote, so a'b becomes a''b; null passes through unchanged.
    return value == null ? null : value.replace("'", "''");
  }

}
