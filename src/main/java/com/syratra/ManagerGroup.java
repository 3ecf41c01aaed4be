/*
 * Keeps the server's named Manager instances and finds objects across them. load reads the manager
 * section of the global properties document, instantiates each configured class and stores it
 * under its tag name; getObject and getManager only see managers registered by load. The
 * constructor stores the newest instance in a static field returned by getManagerGroup.
 */
package com.syratra;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务器端的Manager集合, 提供getObject()和getManager(name)方法
 * getObject()用id返回对象
 */
public class ManagerGroup extends UnicastRemoteObject implements
    ManagerGroupRMI
{
  private static final long serialVersionUID = -9001856954118682651L;
  /**
   * 管理集合
   */
  private Hashtable managers = new Hashtable();
  private static transient ManagerGroup managerGroup = null;

  public ManagerGroup() throws RemoteException
  {
    // getManagerGroup returns null until an instance is constructed, then the most recently
    // constructed one.
    managerGroup = this;
  }

  public static ManagerGroup getManagerGroup()
  {
    return managerGroup;
  }

  /**
   * 读取全局属性配置文件，创建并加载manager下的每一个Manager
   */
  public void load() throws Exception
  {
    Document doc = PropertiesService.getDocument();
    NodeList list = doc.getElementsByTagName("manager");
    // Only the first manager element is read. Each element child names a manager by its tag and
    // gives a classname with a no-arg constructor. A manager whose load throws is still
    // registered.
    Node tag = list.item(0);
    NodeList children = tag.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        Element child = (Element) children.item(i);
        String name = child.getTagName();
        String className = child.getAttribute("classname");
        Manager manager = (Manager) Class.forName(className)
            .newInstance();
        System.out.println("loading " + className);
        try
        {
          manager.load();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        System.out.println("loaded " + className);
        managers.put(name, manager);
      }
    }
  }

  /**
   * 用ID得到对象
   */
  public Object getObject(String id)
  {
    // Keys are copied first, then each manager is asked in turn and the first non-null result
    // wins. Hashtable key order is unspecified, so which manager answers an id held by several is
    // not fixed.
    LinkedList name = new LinkedList();
    Enumeration en = managers.keys();
    while (en.hasMoreElements())
    {
      name.add((String) en.nextElement());
    }
    for (int i = 0; i < name.size(); i++)
    {
      Manager manager = (Manager) managers.get((String) name.get(i));
      Object object = manager.getObject(id);
      if (object != null)
      {
        return object;
      }
    }
    return null;
  }

  /**
   * 用key返回Manager类
   */
  public Manager getManager(String name) throws RemoteException
  {
    return (Manager) managers.get(name);
  }

}
