package com.syratra.sign;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SignServiceRMI extends Remote {

	/**
	 * 
	 * 设置指定ID的签名。如果是新的ID就新建签名。 如果是已经存在的ID就更新签名
	 * @param id
	 *            String  new or already exist sign id
	 * @param signStr String  签名内容
	 * @return String  id
	 * @throws RemoteException
	 */
	public abstract String setSign(String id , String signStr) throws RemoteException;

	/**
	 * 通过签名的ID，把这个签名的内容返回
	 * @param id String
	 * @return String  签名的内容
	 * @throws RemoteException
	 */
	public abstract String getSign (String id) throws RemoteException;
}
