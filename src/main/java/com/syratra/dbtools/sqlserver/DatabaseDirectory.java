/*
 * Serves table rows from a directory of dump files. setDirectory parses the table definitions in
 * tablestruct.sql in that directory, and getData looks up a table's definition and opens a row
 * reader on the file named after the table. A directory must be set, through the constructor or
 * setEnvironment, before getData is called.
 */
package com.syratra.dbtools.sqlserver;

import org.w3c.dom.Element;

public class DatabaseDirectory implements com.syratra.dbtools.ObjectSource
{
    private String directory;
    private TableStructFile tableStructs;

    public DatabaseDirectory()
    {
    }

    public DatabaseDirectory(String directory)
    {
        setDirectory(directory);
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
        // The structure file is parsed again every time the directory changes.
        tableStructs = new TableStructFile(directory + "/tablestruct.sql");
    }

    public java.util.Iterator getData(String tableName, String condition)
    {
        TableStruct tableStruct = tableStructs.getTableStruct(tableName);
        // An unknown table name gives a null definition, and this line then throws a
        // NullPointerException.
        String fileName = directory + "/" + tableStruct.getTableName();
        TableDataFile tableData = new TableDataFile(fileName, tableStruct);
        return tableData.getData(condition);
    }

    public void setEnvironment(Element e)
    {
        String directory = e.getAttribute("directory");
        setDirectory(directory);
    }

    public void close()
    {
    }
}
