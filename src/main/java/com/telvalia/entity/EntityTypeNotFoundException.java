package com.telvalia.entity;

/**
 * 来源 : 组态文件 <br>
 * 描述 : 实体类型不存在异常
 * 
 * 
 */
public class EntityTypeNotFoundException extends RuntimeException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * type
	 */
	String type;

	/**
	 * 构造函数 <br/>
	 * 
	 * @param type
	 */
	public EntityTypeNotFoundException(String type)
	{
		super("实体类型不存在，请检查属性文件，type=" + type);
		this.type = type;
	}
}
