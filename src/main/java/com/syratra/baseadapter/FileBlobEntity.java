/*
 * Stores a blob as a file in a directory built from the application's absolute path plus the
 * "formalpath" property of the "Text" group. The no-argument constructor names a new file with
 * SequenceFind.getID() and opens it for writing. The id constructor opens an existing file for
 * reading and reports a missing file as BlobNotFoundException. close releases both streams and
 * clears the file reference, so delete and getLength must run before it.
 */
package com.syratra.baseadapter;

import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.util.StreamHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将文件保存到formalpath配置的路径中
 */
public class FileBlobEntity implements BlobEntity {
	
	private FileInputStream inStream;
	private FileOutputStream outStream;
	
	private String templateName;
	private File template;
	
	public FileBlobEntity() {
		String path = getTemplatePath();
		try {
			templateName = String.valueOf(SequenceFind.getID());
			template = new File(path+templateName);
			outStream = new FileOutputStream(template);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public FileBlobEntity(String id) {
		templateName = id;
		try {
			String path = getTemplatePath();
			template = new File(path+templateName);
			inStream = new FileInputStream(template);
		} catch (FileNotFoundException e) {
			throw new BlobNotFoundException(id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private String getTemplatePath() {
		String path = null;
		try {
			// The property is appended by plain string concatenation, and later the id is too, so
			// no separator is inserted between directory and file name.
			path = new File(Tools.getAbsolutePath())
					+ PropertiesService.getProperty("Text", "formalpath");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return path;
	}

	public void save() throws Exception {
		outStream.flush();
		outStream.close();
	}
	
	public void delete() throws Exception {
		boolean del = template.delete();
		if(!del) {
			System.out.println("删除文档"+template.toString()+"失败!");
		}
	}
	
	/**
	 * Any open writer is closed first, then the file is reopened and truncated, so the given bytes
	 * replace all earlier content.
	 */
	public void saveOrUpdate(byte[] fileBody) {
		try {
			if(outStream != null) {
				outStream.close();
			}
			outStream = new FileOutputStream(template);
			outStream.write(fileBody);
			save();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public OutputStream getOutputStream() throws Exception {
		return outStream;
	}

	public InputStream getInputStream() throws Exception {
		return inStream;
	}
	
	/**
	 * Only an instance made from an id has a reader.
	 */
	public String getContent() {
		try {
			return StreamHelper.getString(inStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public String getID() {
		return templateName;
	}

	public void close() {
		if(inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		template = null;
	}
	
	/**
	 * Reads the size from disk, so unflushed writes are not counted.
	 */
	public long getLength() {
		return template.length();
	}
	
}
