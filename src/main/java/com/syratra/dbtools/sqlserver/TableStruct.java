/*
 * Holds one table's name and its ordered column definitions as parsed by TableStructFile;
 * TableDataFile iterates the public fields collection directly to pair each token with a column.
 */
package com.syratra.dbtools.sqlserver;

import java.util.Collection;
import java.util.Iterator;

class TableStruct
{
    private String tableName;
    public Collection fields;

    public TableStruct(String tableName)
    {
        // This form leaves fields null, and addField and toString both need a collection there.
        this(tableName, null);
    }

    public TableStruct(String tableName, Collection fields)
    {
        this.tableName = tableName;
        this.fields = fields;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void addField(FieldStruct field)
    {
        fields.add(field);
    }

    public String toString()
    {
        String result = "";
        result += "tableName: " + tableName + "\n";
        for(Iterator iter = fields.iterator(); iter.hasNext();)
        {
            FieldStruct item = (FieldStruct) iter.next();
            // The table name comes first, then each field on its own line.
            result += item + "\n";
        }
        return result;
    }
}
