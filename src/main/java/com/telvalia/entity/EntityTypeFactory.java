package com.telvalia.entity;

import com.syratra.Tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 实体类型和java类型、表名之间的对应关系 <br />
 * <br />
 * 
 * 
 */
public class EntityTypeFactory
{

	/**
	 * 单例
	 */
	private static EntityTypeFactory instance;

	/**
	 * 所有的实体类型
	 */
	@SuppressWarnings("unchecked")
	private Map entities;

	/**
	 * 获取单例 <br />
	 * 
	 * @return
	 */
	public static EntityTypeFactory getInstance()
	{
		return instance;
	}

	/**
	 * 初始化
	 */
	static
	{
		instance = new EntityTypeFactory();
	}

	/**
	 * 构造函数 <br />
	 */
	@SuppressWarnings("unchecked")
	private EntityTypeFactory()
	{
		entities = new HashMap();
	}

	/**
	 * 由表名获取java类名 <br />
	 * 
	 * @param tablename
	 *            表名
	 * @return 类名
	 */
	public String getClassNameByTableName(String tablename)
	{
		Iterator iter = entities.values().iterator();
		while (iter.hasNext())
		{
			EntityType type = (EntityType) iter.next();
			String tbname = type.getTableName();
			if (tbname.equals(tablename))
				return type.getClassName();
		}
		return null;
	}

    /**
     * 由java类名获取字段级加载的表名 <br />
     * 
     * @param classname
     *            类名
     * @return 表名
     */
    @SuppressWarnings("unchecked")
    public Iterator getTableNamesByClassName(String classname)
    {
        Collection result = new HashSet();
        Iterator iter = entities.values().iterator();
        while (iter.hasNext())
        {
            EntityType type = (EntityType) iter.next();
            String cn = type.getClassName();
            if (cn.equals(classname) && type.isLazy())
                result.add(type.getTableName());
        }
        return result.iterator();
    }

	/**
	 * 由实体类型获取实体类型信息 <br />
	 * 
	 * @param typeName
	 *            实体类型
	 * @return 实体类型信息
	 */
	public EntityType getEntityType(String typeName)
	{
		EntityType result = (EntityType) entities.get(typeName);
		if (result == null) throw new EntityTypeNotFoundException(typeName);
		return result;
	}

	/**
	 * 是否包含某种实体类型 <br />
	 * <br />
	 * 
	 * @param type
	 *            实体类型
	 * @return 是否包含某种实体类型
	 */
	public boolean contains(String type)
	{
		return entities.containsKey(type);
	}

    /**
     * 加载一个类对应表的实体类型对应关系 <br />
     * <br />
     * 
     * @param table
     *            表名
     * @param className
     *            类名
     * @param types
     *            实体类型列表
     * @param lazy
     *            为"isLazy"时是字段级加载
     */
    @SuppressWarnings("unchecked")
    public void addEntities(String table, String className, String types, String lazy)
    {
        Map map = getEntityTypes(table, className, types, lazy.equals("isLazy"));
        entities.putAll(map);
    }

    /**
     * 获取实体类型 <br />
     * <br />
     * 
     * @param tableName
     *            表名
     * @param className
     *            类名
     * @param entityTypes
     *            实体类型列表
     * @return 实体类型
     */
    @SuppressWarnings("unchecked")
    private Map getEntityTypes(String tableName, String className,
            String entityTypes, boolean isLazy)
    {
        Map result = new HashMap();
        Iterator iter = Tools.stringToLinkedList(entityTypes).iterator();
        while (iter.hasNext())
        {
            String item = (String) iter.next();
            EntityType type = new EntityType(item, className, tableName, isLazy);
            result.put(item, type);
        }
        return result;
    }
}
