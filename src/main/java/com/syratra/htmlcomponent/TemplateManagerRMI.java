package com.syratra.htmlcomponent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.LinkedList;

/**
 * 模板管理器的远程接口，流程设计器通过它读取模板
 */
public interface TemplateManagerRMI extends Remote {
	/**
	 * 按名称取模板，名称可带或不带文件扩展名
	 */
	public Template getTemplateByName(String name) throws RemoteException,
			TemplateNotFoundException;

	/**
	 * 所有模板的名称（不带扩展名）
	 */
	public LinkedList getTemplateNames() throws RemoteException;
}
