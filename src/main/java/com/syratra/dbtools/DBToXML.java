/*
 * Exports database tables to a single GB2312 XML file. The constructor picks the tables, and save
 * creates the DOM document and transformer, writes the XML declaration and calls saveTables. For
 * each table, saveTables runs select *, and saveTable writes a table element holding a head of
 * empty column-name elements followed by one record element per row. Each record is built as a
 * small DOM tree, transformed into a shared byte buffer and copied to the writer. Because doc and
 * trans are created only in save, the record-writing methods work only after save has started.
 */
package com.syratra.dbtools;

import com.syratra.PropertiesService;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * <p>Description: 将非SAP数据库的指定表信息(默认为所有表)转换为特定的xml数据</p>
 */
public class DBToXML {
    private Document doc = null;
    private Transformer trans = null;
    //用于流式转换xml用
    private ByteArrayOutputStream os = new ByteArrayOutputStream();
    //要转化的表
    private String[] tableNames = null;
    //生成的xml数据保存的路径
    private String filePathName = "";
    /**
     * A null or empty list selects all tables from DBTools. Otherwise names are split on commas
     * without trimming, e.g. "a,b" gives ["a","b"].
     */
    public DBToXML(String tables, String filePathName) {
        try {
            if(tables ==null || tables.equals(""))
                tableNames = DBTools.getTableNames();
            else
                tableNames = tables.split(",");
            this.filePathName = filePathName;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * args[0] is the output path. Properties must be loaded before the pool, and the pool before
     * the constructor, because the constructor queries table names.
     */
    public static void main(String[] args) {
        try {
            String path = getPath();
            PropertiesService.load(path);
            ConnectionPool.load();
            DBToXML dx = new DBToXML(null, args[0]);
            long time = System.currentTimeMillis();
            dx.save();
            System.out.println("time:" + (System.currentTimeMillis() - time));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getPath() {
        return "./properties.xml";
    }

    public void save() throws Exception {
        //doc用于生成xml数据
        DocumentBuilder db = DocumentBuilderFactory.newInstance().
                             newDocumentBuilder();

        doc = db.newDocument();
        trans = TransformerFactory.newInstance().newTransformer();
        trans.setOutputProperty("encoding","GB2312");
        // Each record is transformed separately, so without this flag every record would carry its
        // own declaration. A single declaration is written by hand on the next lines instead.
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");//除去xml initial tag
        Writer out = new OutputStreamWriter(new FileOutputStream(filePathName), "GB2312");
        out.write("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
        saveTables(out);
        out.close();

    }

    /**
     * 获得所有表的信息转为xml
     */
    private void saveTables(Writer out)throws Exception{
        out.write("<tables>");
        for(int i=0;i<tableNames.length;i++){
            try{
                long start = System.currentTimeMillis();
                System.out.println("table:" + tableNames[i]);
                String sql = "select * from " + tableNames[i] + " ";
                Connection conn = ConnectionPool.getDBConnection();
                Statement state = null;
                ResultSet set = null;
                try{
                    state = conn.createStatement();
                    // Encodes the SQL with the platform default charset and decodes it as the
                    // pool's character set.
                    sql = new String(sql.getBytes(),ConnectionPool.characterset);
                    set = state.executeQuery(sql);
                    System.out.println("get data:" + (System.currentTimeMillis() - start));
                    saveTable(tableNames[i], set,  out);
                }finally{
                    if(set != null) set.close();
                    if(state != null) state.close();
                    // The connection goes back to the pool even when the query or writing fails.
                    ConnectionPool.putDBConnection(conn);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            System.out.println(tableNames[i]+"完成");
        }
        out.write("</tables>");
        out.flush();
    }

    /**
     * 根据表名取字段名称并转为xml
     * @param tableName 表名
     * @param out
     */
    private void saveTableHeads(String tableName, Writer out){
        try {
            out.write("<head>");
            // Column names come from DBTools here, not from the result set metadata used for the
            // records.
            Object[] names = DBTools.getColumnNames(tableName);
            for(int i=0;i < names.length; i++){
                out.write("<" + elementName(names[i]) + "/>");
            }
            out.write("</head>");
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * 根据表格的结果集取列名
     * @param set
     * @return
     * @throws Exception
     */
    private static String[] getColumns(ResultSet set)throws Exception{
        ResultSetMetaData metadata = set.getMetaData();
        int colCount = metadata.getColumnCount();
        String[] names = new String[colCount];
        for(int j = 0; j < colCount; j++)
            names[j] = metadata.getColumnName(j+1);
        return names;
    }

    /**
     * 列名作元素名：不以字母开头的列名（分块报表的0row0col）不是XML名，前面加"_"，XMLToDB读时去掉
     */
    private static String elementName(Object name) {
        // Names not starting with a letter get a leading "_", e.g. "0row0col" becomes "_0row0col"
        // while "name" is unchanged. An empty name would throw at charAt(0).
        return (Character.isLetter(name.toString().charAt(0)) ? "" : "_") + name;
    }

    /**
     * 将指定结果集转为xml
     * @param tableName 表名
     * @param data 表的结果集
     * @param out
     * @throws Exception
     */
    private void saveTable(String tableName, ResultSet data, Writer out)throws Exception {
        // Rows are counted from 1, and elapsed time is printed after every 1000 rows.
        int i= 1;
        long time = System.currentTimeMillis();
        Object[] names = getColumns(data);
        out.write("<" + tableName + ">");
        try{
            saveTableHeads(tableName,  out);
            while(data.next()){
                if(i%1000==0){
                    System.out.println(i + "data:" +
                                       (System.currentTimeMillis() - time));
                    time = System.currentTimeMillis();
                }
                saveRecord(names,  data, out );
                i++;
            }
        }finally{
            // Writing the closing tag in finally keeps the table element closed even when reading
            // rows throws.
            out.write("</" + tableName + ">");
        }
    }

    private void saveRecord(Object[] names,ResultSet data, Writer out) throws Exception{
        Element e = doc.createElement("record");
        for (int i = 0; i < names.length; i++) {
            String str = "";
            if(data != null){
                try{
                    str = data.getString(i+1);
                }catch(SQLException ex){
                    System.out.println(data);
                    str = "";
                }
            }
            // SQL nulls and unreadable columns both become empty text.
            if (str == null)
            {
                str = "";
            } else
            {
                // Encodes the value with the pool's character set and decodes it with the platform
                // default.
                str = new String(str.getBytes(ConnectionPool.characterset));
                // Line breaks are escaped as tokens, e.g. "a\r\nb" becomes "a#r##n#b".
                str = str.replaceAll("\r","#r#");//先将换行和回车特静换掉
                str = str.replaceAll("\n","#n#");
            }
            Element ele = doc.createElement(elementName(names[i]));
            Text tn = doc.createTextNode(str);
            ele.appendChild(tn);
            e.appendChild(ele);
        }
        DOMSource domSource = new DOMSource(e);
        trans.transform(domSource,new StreamResult(os));
        // The buffer is decoded as GB2312 to match the transformer's output encoding, then reset
        // so the next record starts empty.
        out.write(os.toString("GB2312"));
        os.reset();
        out.flush();
    }



}
