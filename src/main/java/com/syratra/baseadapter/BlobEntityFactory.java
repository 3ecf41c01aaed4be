/*
 * Singleton that builds BlobEntity objects from the class named by the "blob"/"class" property.
 * The property is read on every call. newBlobEntity needs a public no-arg constructor, and
 * getBlobEntity needs a public constructor taking the String ID. Any lookup or reflection failure
 * is rethrown as a RuntimeException.
 */
package com.syratra.baseadapter;

import com.syratra.PropertiesService;

import java.lang.reflect.Constructor;

/**
 * Blob的实体工厂类
 */
public class BlobEntityFactory {
	private static BlobEntityFactory instance = new BlobEntityFactory();
	
	private BlobEntityFactory(){}
	
	public static BlobEntityFactory getInstance(){
		return instance;
	}
	
	/**
	 * 创建新的Blob实体对象
	 * @return BlobEntity
	 */
	public BlobEntity newBlobEntity(){
		try {
			String cname=PropertiesService.getProperty("blob","class");
			return (BlobEntity)Class.forName(cname).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 根据ID获得Blob实体对象
	 * @param id String
	 * @return BlobEntity
	 */
	public BlobEntity getBlobEntity(String id){
		try {
			String cname=PropertiesService.getProperty("blob","class");
			Class c = Class.forName(cname);
			Constructor cons = c.getConstructor(new Class[]{String.class});
			return (BlobEntity)cons.newInstance(new Object[]{id});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
