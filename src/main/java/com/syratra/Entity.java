package com.syratra;

import com.syratra.synchronserver.ObjectSychronDispose;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Entity是服务器端Entity的超类和接口,规定了服务器端Entity的方法
 */
public interface Entity extends Serializable , ObjectSychronDispose
{
  /**
   * 数据库中插入数据的方法
   */
  public void insert() throws Exception;
  /**
   * 数据库中更新数据的方法
   */
  public void update() throws Exception;
  /**
   * 数据库中删除数据的方法
   */
  public void delete() throws Exception;
  /**
   * 返回Entity的标识
   */
  public String getID();
  /**
   * Entity的关联关系的实现方法
   */
  public void createRelation();
  /**
   * Entity的属性的哈希表
   */
  public Hashtable getAttributes();
  /**
   * Entity的表名
   */
  public String getTableName();
}
