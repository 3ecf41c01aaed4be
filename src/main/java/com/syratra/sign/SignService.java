/*
 * Stores and reads Sign values through Hibernate over RMI, using one transaction on the current
 * session per call.
 */
package com.syratra.sign;

import com.syratra.hibernate.HibernateUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class SignService extends UnicastRemoteObject implements SignServiceRMI{
	private static final long serialVersionUID = 1L;
	static Class classCache;
	public SignService() throws RemoteException {
	}
	
	public String setSign(String id,String value) throws RemoteException {  
        Session session =HibernateUtil.getSessionFactory().getCurrentSession();     
        session.beginTransaction();
        Sign sign = null;
        try {
        // A null or empty id creates a new Sign; any other id loads the existing row and changes
        // its value, which is written on commit.
        if(id == null || id.equals("")){
        	sign = new Sign(id,value);
        	session.save(sign);
        }else{
        	sign = (Sign)session.load(Sign.class, id);
        	sign.setValue(value);
        }
        session.getTransaction().commit();
        } catch(RuntimeException ex) {
        	if(session.getTransaction().isActive()){
        		session.getTransaction().rollback();
        	}
        	throw ex;
        }
        return sign.getId();
    }
	
	public String getSign(String id) throws RemoteException {
		String result = null;
		try {
			Session session = HibernateUtil.getSessionFactory().getCurrentSession();     
			session.beginTransaction();
			Sign sign = (Sign)session.load(Sign.class, id);
			result = sign.getValue();
			session.getTransaction().commit();
		} catch(HibernateException ex) {
			HibernateUtil.getSessionFactory().getCurrentSession().getTransaction().rollback();
			result = "";
		}
		return result;
	}
}
