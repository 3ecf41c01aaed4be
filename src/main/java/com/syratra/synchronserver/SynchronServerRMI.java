/*
 * Remote operations another server calls to report that a row of the named table was added,
 * updated by id, or deleted by id.
 */
package com.syratra.synchronserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * 用于调用远程函数
 */
public interface SynchronServerRMI extends Remote {
    /**
     * 当有对象被添加时调用
     * @param tableName String
     * @param attributes Hashtable
     * @throws RemoteException
     */
    void add(String tableName, Hashtable attributes) throws RemoteException;
	
	void update(String tableName, String id, Hashtable attributes) throws RemoteException;
	
	void delete(String tableName, String id) throws RemoteException;

}
