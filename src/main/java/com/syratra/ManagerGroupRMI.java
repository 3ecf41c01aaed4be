package com.syratra;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 服务器端Manager集合的远程接口
 */
public interface ManagerGroupRMI extends Remote
{
  /**
   * 用key返回Manager类
   */
  public Manager getManager(String name) throws RemoteException ;

}
