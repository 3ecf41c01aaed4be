/*
 * Field of a SQL Server create script, whose string form is just its name.
 */
package com.syratra.dbtools.sqlserver;

import com.syratra.dbtools.DBField;

/**
 * SQL Server 建表脚本中的一个字段.
 */
class FieldStruct extends DBField
{
    public FieldStruct(String name)
    {
        super(name);
    }

    public String toString()
    {
        return getName();
    }
}
