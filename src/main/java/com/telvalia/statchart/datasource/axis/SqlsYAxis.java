/*
 * Y axis built from groups of SQL statements. A group produces one value array for an X position:
 * each of its sql elements runs with #xaxis# replaced by the X label, and their first-column
 * results are concatenated. With one group, that group is reused for every X position; otherwise
 * group i serves position i. setXAxis must be called before loadDatas.
 */
package com.telvalia.statchart.datasource.axis;

import com.syratra.dbtools.DBTools;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SqlsYAxis extends AbstractYAxis{
	//从SQL语句组查询到的数据集合
    private List datas = new LinkedList();

    //X轴
    private AbstractXAxis xAxis = null;
    
    public double[] getData(int index) {
        return (double[])datas.get(index);
    }

    public int getLength() {
        // The number of loaded arrays: X positions in single-group mode, otherwise the number of
        // groups.
        return datas.size();
    }

    public void loadDatas() {
        NodeList list = configElement.getElementsByTagName("group");
        // With zero or several groups, group i is paired with X position i, so the X axis needs at
        // least as many entries as there are groups.
        if(list.getLength() == 1){
            loadDatasBaseXAxis(list);
        }else{
            loadDatasBaseConfig(list);
        }
    }
    
    private void loadDatasBaseXAxis(NodeList list){
        Element elem = (Element)list.item(0);
        for(int i = 0; i < xAxis.getLength(); i++){
            String xAxisData = xAxis.getData(i);
            double[] d = getGroupDatas(elem,xAxisData);
            datas.add(d);
        }
    }
    
    private void loadDatasBaseConfig(NodeList list){
        for (int i = 0; i < list.getLength(); i++) {
            String xAxisData = xAxis.getData(i);
            Element groupElem = (Element) list.item(i);
            double[] d = getGroupDatas(groupElem, xAxisData);
            datas.add(d);
        }
    }
    
    private double[] getGroupDatas(Element elem,String xAxisData){
        double[] result = null;
        NodeList list = elem.getElementsByTagName("sql");
        for (int i = 0; i < list.getLength(); i++) {
            Element sqlElem = (Element) list.item(i);
            String sql = sqlElem.getAttribute("value");
            // replaceAll treats the X label as a regex replacement, so a $ or backslash in it has
            // special meaning.
            sql = sql.replaceAll("#xaxis#", xAxisData);
            double[] data = executeAndTransform(sql);
            // A group with no sql elements returns null for its position.
            if (result == null) {
                result = data;
            } else {
                // Concatenates results in sql order; for example {1,2} followed by {3} gives
                // {1,2,3}.
                result = unite(result, data);
            }
        }
        return result; 
    }

    private double[] unite(double[] a, double[] b) {
        double[] result = new double[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private double[] executeAndTransform(String sql) {
        try {
            String[][] data = DBTools.executeQueryWithTableHead(sql);
            // Row 0 is the header, so the array has one entry per data row; null or blank cells
            // count as 0.
            double[] result = new double[data.length - 1];
            for (int i = 1; i < data.length; i++) {
                String temp = data[i][0];
                if (temp == null || temp.trim().equals("")) {
                    result[i - 1] = 0;
                } else {
                    double d = Double.parseDouble(temp);
                    result[i - 1] = d;
                }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("sql:" + sql + "错误", e);
        }
    }

    @Override
    public void setXAxis(AbstractXAxis xAxis) {
        this.xAxis = xAxis;
    }
}
