/*
 * Remote SOAP port with one call, change, taking and returning a string.
 */
package com.syratra.webservice.modifypassclient;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface OachangepasswordSoap extends Remote {
    public String change(String arg0) throws RemoteException;
}
