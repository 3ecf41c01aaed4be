/*
 * Remote interface through which RMI clients obtain an int ID.
 */
package com.syratra;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Sequence extends Remote {
	public int getID() throws RemoteException, Exception;
}
