/*
 * Remote SOAP port whose single call takes one string and returns one.
 */
package com.syratra.webservice.erpclient;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TOERPSoap extends Remote {
    public String tranXML(String arg0) throws RemoteException;
}
