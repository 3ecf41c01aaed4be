package com.syratra;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Manager接口
 * 用于创建,删除,更新和得到服务器中的对象
 */
public interface Manager extends Serializable
{
  /**
   * 用标识ID查询对象，如果没有则返回空
   */
  public Object getObject(String id);
  /**
   * 加载对象
   */
  public void load() throws Exception ;


  /**
   * 根据传入的信息创建对象
   */
  public void synchronAdd(String id , Hashtable attributes);
  /**
   * 删除对象
   */
  public void synchronRemove(String id);
  /**
   * 根据传入的信息更新对象
   */
  public void synchronUpdate(String id , Hashtable attributes);
}
