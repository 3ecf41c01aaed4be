/*
 * Exposes executeQueryWithTableHead over RMI. Any failure is rethrown as a RemoteException whose
 * message is the SQL text.
 */
package com.syratra.dbtools;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class DBToolsRMIP extends UnicastRemoteObject implements DBToolsRMI {
	private static final long serialVersionUID = 1L;

	public DBToolsRMIP() throws RemoteException {
	}

	public String[][] queryWithTableHead(String sql) throws RemoteException {
		try {
			return DBTools.executeQueryWithTableHead(sql);
		} catch (Exception e) {
			throw new RemoteException(sql, e);
		}
	}
}
