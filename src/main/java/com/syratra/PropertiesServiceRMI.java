/*
 * RMI server object whose getProperty delegates to the static PropertiesService, so remote callers
 * read whatever file was last loaded there.
 */
package com.syratra;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class PropertiesServiceRMI extends UnicastRemoteObject implements PropertiesServiceI {
	private static final long serialVersionUID = -6967179317671685645L;

	public PropertiesServiceRMI() throws Exception {
	}

	public String getProperty(String objName, String propertyName) throws RemoteException, Exception {
		return PropertiesService.getProperty(objName, propertyName);
	}

}
