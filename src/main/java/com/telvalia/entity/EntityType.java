package com.telvalia.entity;

import com.syratra.dbtools.DBTools;

import java.util.Map;

/**
 * 存放一个实体类型的各种控制信息 <br />
 * <br />
 * 
 * 
 */
public class EntityType
{

	/**
	 * 实体类型
	 */
	private String entityType;

	/**
	 * java类名
	 */
	private String javaClass;

	/**
	 * 数据库表名
	 */
	private String tableName;

    /**
     * 表中各字段的类型
     */
    private Map fieldTypes;

    /**
     * 是否是字段级加载
     */
    private boolean isLazy;

    /**
     * 构造函数 <br/>
     * 
     * @param entityType
     *            实体类型
     * @param javaClass
     *            java类名
     * @param tableName
     *            数据库表名
     * @param isLazy
     *            是否是字段级加载
     */
    public EntityType(String entityType, String javaClass, String tableName, boolean isLazy)
    {
        try
        {
            this.entityType = entityType;
            this.javaClass = javaClass;
            this.tableName = tableName;
            this.isLazy = isLazy;
            this.fieldTypes = DBTools.getDataTypes(tableName);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取实体类型 <br/>
     * 
     * @return 实体类型
     */
    public String getEntityType()
    {
        return entityType;
    }

    /**
     * 获取类名 <br/>
     * 
     * @return java类名
     */
    public String getClassName()
    {
        return javaClass;
    }

    /**
     * 获取数据库表名 <br/>
     * 
     * @return 数据库表名
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * 返回是否是字段级加载 <br/>
     * 
     * @return 是否是字段级加载
     */
    public boolean isLazy()
    {
        return isLazy;
    }

    /**
     * 返回fields类型 <br>
     * 
     * @return fields类型
     */
    public Map getFieldTypes()
    {
        return fieldTypes;
    }
}
