/*
 * Parses a SQL Server creation script into table definitions. The whole file is read into memory
 * as text, each "CREATE TABLE" is found by plain string search, and the table and column names are
 * cut out of their square brackets. The definitions are kept both in file order and in a map keyed
 * by table name for getTableStruct. All parsing happens in the constructor, and any read or parse
 * failure comes out wrapped in a RuntimeException.
 */
package com.syratra.dbtools.sqlserver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class TableStructFile
{
    private String context;
    private Collection tableStructs = new LinkedList();
    private Map tableNameAndStructs = new HashMap();

    /**
     * 根据所给出的 *.sql 文件名创建一个TableStructFile的实例
     * @param fileName 表结构数据定义的文件名
     */
    public TableStructFile(String fileName)
    {
        try
        {
            File file = new File(fileName);
            FileInputStream is = new FileInputStream(file);
            int len = (int) file.length();
            byte[] buffer = new byte[len];
            is.read(buffer);
            // The bytes are decoded with the platform default charset.
            context = new String(buffer);
            is.close();
            loadTableStructs();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Collection getTableStructs()
    {
        return tableStructs;
    }

    private void loadTableStructs()
    {
        int sindex, eindex;
        int index = context.indexOf("CREATE TABLE");
        while(index != -1)
        {
            // The table name is the second bracketed word: for CREATE TABLE [dbo].[Orders] ( the
            // first [ opens dbo, the second opens Orders, and the name becomes Orders.
            sindex = context.indexOf("[", index);
            sindex = context.indexOf("[", sindex + 1);
            eindex = context.indexOf("]", sindex);
            String tableName = context.substring(sindex + 1, eindex);
            // Columns are searched from just after the table name, so the column list starts at
            // the first parenthesis after it.
            Collection fields = loadFieldStructs(eindex);
            TableStruct tableStruct = new TableStruct(tableName, fields);
            tableStructs.add(tableStruct);
            // If a table name repeats, both entries stay in tableStructs but the map keeps only
            // the later one.
            tableNameAndStructs.put(tableName, tableStruct);
            index = context.indexOf("CREATE TABLE", eindex);
        }
    }

    private Collection loadFieldStructs(int index)
    {
        Collection result = new LinkedList();
        int start = context.indexOf("(", index);
        int nstart, nend;
        // Columns are read only from the opening parenthesis up to the next line starting with "GO".
        int end = context.indexOf("\nGO", start);
        while(start < end && start != -1)
        {
            // The column name is the first bracketed word after the current position, so [OrderId]
            // [int] NOT NULL, gives OrderId.
            nstart = context.indexOf("[", start);
            nend = context.indexOf("]", nstart);
            String name = context.substring(nstart + 1, nend);
            result.add(new FieldStruct(name));
            // Each column must end with a comma followed by a carriage return. After the last
            // column the search either lands past the GO line or returns -1, and either result
            // ends the loop.
            start = context.indexOf(",\r", nend);
        }
        return result;
    }

    public String toString()
    {
        String result = "";
        for(Iterator iter = getTableStructs().iterator(); iter.hasNext();)
        {
            TableStruct item = (TableStruct) iter.next();
            result += item;
        }
        return result;
    }

    public TableStruct getTableStruct(String tableName)
    {
        // The lookup needs an exact, case-sensitive name and returns null for an unknown table.
        return (TableStruct) this.tableNameAndStructs.get(tableName);
    }
}
