/*
 * Remote view of the unique-element attribute lookup, for RMI clients.
 */
package com.syratra;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface PropertiesServiceI extends Remote {
	public String getProperty(String objName, String propertyName) throws Exception, RemoteException;
}
