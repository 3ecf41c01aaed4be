/*
 * Builds one SessionFactory when the class is initialized. A failure is printed and rethrown as
 * ExceptionInInitializerError, which leaves the class unusable, so later uses fail with
 * NoClassDefFoundError.
 */
package com.syratra.hibernate;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Hibernate会话工厂。
 * 按类路径上的 hibernate.cfg.xml 建立唯一的 SessionFactory；
 * 会话用 getCurrentSession() 取得，与当前线程绑定。
 */
public class HibernateUtil {
	private static final SessionFactory sessionFactory = buildSessionFactory();

	private static SessionFactory buildSessionFactory() {
		try {
			return new Configuration().configure().buildSessionFactory();
		} catch (Throwable e) {
			System.err.println("建立Hibernate会话工厂失败：" + e);
			throw new ExceptionInInitializerError(e);
		}
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}
}
