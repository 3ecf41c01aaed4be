package com.syratra;

import com.syratra.resource.Resource;
import com.syratra.user.Role;

import java.rmi.Remote;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * EntityManagerRMI是服务器端的EntityManager的接口, 
 * 定义了客户端使用的EntityManager的方法
 */
public interface EntityManagerRMI extends Remote
{
  /**
   * 根据标识ID返回对象, 没有则返回null
   * @param id 查询的标示
   */
  public Object getObject(String id) throws Exception ;
  /**
   * 根据类名name得到对象列表; 
   * @param name 类名CName
   * @param attributes 参与查询的属性集合
   * @return 返回满足条件(即集合里的属性值必须全得到满足)的集合
   */
  public LinkedList getObjects(String name,Hashtable attributes) throws Exception ;
  /**
   * 根据类名name得到对象列表; 
   */
  public LinkedList getObjects(String name) throws Exception ;
  /**
   * 根据类名name得到对象列表,并且按照属性orderby进行排序。
   * @param name        类名CName
   * @param orderby     排序属性
   * @param sort        排序方式
   */
  public LinkedList getObjects(String name , String orderby , String sort) throws Exception;
  /**
   * 得到资源树的根
   */
  public Resource getRoot() throws Exception ;
  /**
   * 根据名字查找对象树的根
   */
  public Resource getGivenResourceRoot(String name) throws Exception ;
  /**
   * 功能资源的根
   */
  public Resource getRootFunction() throws Exception ;
  /**
   * 返回所有用户的哈希表
   */
  public Hashtable getAllUser() throws Exception ;
  /**
   * 返回所有角色的列表
   */
  public LinkedList getAllRoles() throws Exception ;
  /**
   * 根据角色名name返回角色的对象
   * @param name 角色名
   */
  public Role getRoleFromName(String name) throws Exception ;
  /**
   * 根据资源名字name返回资源对象
   * @param name 资源名
   */
  public Resource getResourceFromName(String name) throws Exception ;
  /**
   * 返回所有用户的列表
   */
  public LinkedList getUsers() throws Exception ;
  /**
   * 根据用户名字name返回用户对象
   * @param name 用户名
   */
  public LinkedList getUserFromCname(String name) throws Exception ;
}
