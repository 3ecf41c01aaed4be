/*
 * Exported RMI object whose getID delegates to the static SequenceFind.getID, so every remote
 * caller goes through that same method.
 */
package com.syratra;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class SequenceImpl extends UnicastRemoteObject implements Sequence {
	private static final long serialVersionUID = -1165093458328463181L;

	public SequenceImpl() throws RemoteException {
	}

	public int getID() throws RemoteException, Exception {
		return SequenceFind.getID();
	}
}
