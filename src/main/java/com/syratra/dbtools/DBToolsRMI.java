/*
 * Remote interface that lets another JVM run a query and receive the rows, with the header row
 * first.
 */
package com.syratra.dbtools;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 远程查询,结果第0行是字段名.
 */
public interface DBToolsRMI extends Remote {
	public String[][] queryWithTableHead(String sql) throws RemoteException;
}
