/*
 * Receives add, update and delete notices over RMI from other servers and passes each one to a
 * local Manager. The table name is lowercased and looked up as an element tag in the configuration
 * document. The parent element's name of the first match picks the Manager from ManagerGroup, and
 * for add the match's classname attribute names the class. A table with no matching element is
 * ignored.
 */
package com.syratra.synchronserver;

import com.syratra.Manager;
import com.syratra.ManagerGroup;
import com.syratra.PropertiesService;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 此类是作为一个远程调用的类，别的局域网发生变化，就会发消息通知服务器，服务器根据配置文件调用特定的
 * Manager的synchronAdd、synchronRemove、synchronUpdate实现局域网的同步
 *
 */
public class SynchronServer extends UnicastRemoteObject implements
		SynchronServerRMI {
	private static final long serialVersionUID = 1L;
	public SynchronServer() throws RemoteException {
        // Each construction replaces the instance that getInstance returns; before any
        // construction it returns null.
        self = this;
    }
	
    public static SynchronServer getInstance(){
        return self;
    }
    private static SynchronServer self;

	public void add(String tableName, Hashtable attributes) throws RemoteException {
        tableName = tableName.toLowerCase();
        NodeList list = getConfigElem(tableName);
        // Only the first matching element is used, so a tag repeated in the configuration resolves
        // to its earliest occurrence.
        if(list.getLength() > 0){
            Element elem = (Element) list.item(0);
            String className = getClassName(elem);
            String managerName = getManagerName(elem);
            Manager manager = ManagerGroup.getManagerGroup().getManager(managerName);
            manager.synchronAdd(className, attributes);
        }

	}
	
	public void update(String tableName, String id, Hashtable attributes) throws RemoteException {
		tableName = tableName.toLowerCase();
        NodeList list = getConfigElem(tableName);
        if(list.getLength() > 0){
            Element elem = (Element) list.item(0);
            String managerName = getManagerName(elem);
            Manager manager = ManagerGroup.getManagerGroup().getManager(managerName);
            manager.synchronUpdate(id, attributes);
        }
	}
	
	public void delete(String tableName, String id) throws RemoteException {
		tableName = tableName.toLowerCase();
        NodeList list = getConfigElem(tableName);
        if(list.getLength() > 0){
            Element elem = (Element) list.item(0);
            String managerName = getManagerName(elem);
            Manager manager = ManagerGroup.getManagerGroup().getManager(managerName);
            manager.synchronRemove(id);
        }
	}
    
    private String getClassName(Element elem){
        String result = "";
        result = elem.getAttribute("classname");
        return result;
    }
    
    private String getManagerName(Element elem){
        String result = "";
        // The manager name is the tag of the enclosing element, e.g. <user> nested in
        // <UserManager> gives "UserManager".
        result = elem.getParentNode().getNodeName();
        return result;
    }

	private NodeList getConfigElem(String tableName) {
        Document doc = PropertiesService.getDocument();
        return doc.getElementsByTagName(tableName);
	}
}
