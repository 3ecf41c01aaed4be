/*
 * Remote interface for listing, fetching, replacing and deleting diagrams by name; the three
 * lookup methods declare RemoteException, while the changing methods may throw any Exception.
 */
package com.syratra.workflow.perform;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.LinkedList;

public interface DiagramManagerRMI extends Remote {
	public Enumeration getDiagrams() throws RemoteException;

	public LinkedList getDiagramNames() throws RemoteException;

	public Diagram getDiagramByName(String name) throws RemoteException;

	public void replaceDiagramByName(String name, String context) throws Exception;

	public boolean canDelete(String name) throws Exception;

	public void removeDiagramByName(String name) throws Exception;
}
