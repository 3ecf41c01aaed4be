/*
 * Carries the details of a value that failed conversion: the table, the field and its value, plus
 * an optional key field name and value that locate the row, and getMessage builds the whole report
 * from these five strings.
 */
package com.syratra.dbtools.dbconvert;

public class DataFormatException extends Exception
{
    private static final long serialVersionUID = -1830338872611769025L;
    private String tabaleName = null;
    private String fieldName = null;
    private String fieldValue = null;
    private String keyFieldName = null;
    private String keyFieldValue = null;

    /**
     * 创建一个DataFormatException
     * @param tableName 表名
     * @param fieldName 出错字段的名称
     * @param fieldValue 出错的字段值
     * @param keyFieldName 关键字段的名称
     * @param keyFieldValue 关键字段的值
     */
    public DataFormatException(String tableName, String fieldName, String fieldValue,
                    String keyFieldName, String keyFieldValue)
    {
        this.tabaleName = tableName;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.keyFieldName = keyFieldName;
        this.keyFieldValue = keyFieldValue;
    }

    /**
     * 创建一个DataFormatException
     * @param tableName 表名
     * @param fieldName 出错字段的名称
     * @param fieldValue 出错的字段值
     */
    public DataFormatException(String tableName, String fieldName, String fieldValue)
    {
        // The key field name and value stay null here, and string concatenation in getMessage then
        // prints them as the text null.
        this(tableName, fieldName, fieldValue, null, null);
    }

    public String getMessage()
    {
        // The labels and values are joined with no separator between pairs, so each value runs
        // straight into the next label.
        return "表名:" + this.tabaleName +
               "字段名:" + this.fieldName +
               "字段值:" + this.fieldValue +
               "关键字段名:" + this.keyFieldName +
               "关键字段值:" + this.keyFieldValue;
    }
}
