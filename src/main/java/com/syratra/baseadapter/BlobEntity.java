/*
 * Contract for binary content stored under an ID. It is written through save, saveOrUpdate or an
 * output stream, and read through an input stream or getContent. BlobEntityFactory builds the
 * configured implementation.
 */
package com.syratra.baseadapter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Blob实体接口,如果系统使用数据库字段或者其它方式来存储二进制数据,
 * 需要实现此接口.
 */
public interface BlobEntity {
	
	public void save()throws Exception;

	public void delete()throws Exception;
	
	public void saveOrUpdate(byte[] bytes);
	
	public OutputStream getOutputStream() throws Exception;
	
	public InputStream getInputStream() throws Exception;
	
	public String getContent();
	
	public String getID();
	
	public void close();
	
	public long getLength();
}
