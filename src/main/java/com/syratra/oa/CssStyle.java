/*
 * Entity record for an uploaded stylesheet. service keeps the request and, on "confirm", stores
 * the uploaded file's real name from the "parser" request attribute. updateAttributes merges the
 * submitted values and then checks "f_stylesheetname". A plain file name ending in ".css" is
 * saved; on confirm the upload is also stored in the configured css path, and a success alert
 * closes the window. Any other name makes it delete a file with that name from the attachment path
 * and show an error alert. service must run before updateAttributes, which uses the stored
 * request.
 */
package com.syratra.oa;

import com.syratra.PropertiesService;
import com.syratra.baseadapter.SimpleEntity;

import java.io.File;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CssStyle extends SimpleEntity
{

	private static final long serialVersionUID = 855121446464743415L;
	private BSMIMEParser parser;
	/**
	 * Request kept from service for the file save in updateAttributes.
	 */
	private HttpServletRequest requ;

	public CssStyle()
	{
		super();
	}

	public CssStyle(Hashtable attr)
	{
		super(attr);
	}

	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		super.service(request, response);
		this.requ = request;
		if (this.action != null
				&& this.action.equals("confirm"))
		{
			parser = (BSMIMEParser) request.getAttribute("parser");
			if (parser != null)
			{
				this.attributes.put("realname", parser.getRealName());
			}
		}
	}

	public String getStyleSheetName()
	{
		return (String) this.getAttributes().get("f_stylesheetname");
	}
	public String toString()
	{
		return (String)this.getAttributes().get("title");
	}
	@Override
	public void updateAttributes(Hashtable hashtable) throws Exception
	{
		// Merged first so that getStyleSheetName and ifCssFile see the submitted name.
		this.getAttributes().putAll(hashtable);
		if(ifCssFile())
		{			
			super.updateAttributes(hashtable);
			if (this.action != null
					&& this.action.equals("confirm"))
			{
				String path = PropertiesService.getProperty("css", "path");
				BSHttpServletRequest.saveFile(requ,getStyleSheetName(), path);
			}
			// The success alert is also shown without "confirm", whenever the name passes the
			// check.
			BasicComponent.getPage().showMessage(
					"alert('样式文件上传成功！');window.close()");
		}
		else
		{
			deleteTempFileInAttackement();
			BasicComponent.getPage().showMessage(
					"alert('您上传的样式文件的扩展名必须为.css！')");
		}

	}

	private void deleteTempFileInAttackement()throws Exception
	{
		String path = PropertiesService.getProperty("attackment", "path");
		String name = getStyleSheetName();
		if (!isPlainFileName(name))
		{
			return;
		}
		// The path and name are joined by plain concatenation, so "/att/" and "a.css" give
		// "/att/a.css". A path without a trailing separator runs straight into the name.
		File file = new File(path + name);
		file.delete();
		deleteTempFile(file);
	}
	private void deleteTempFile(File file)
	{
		try
		{
			// Deletion is retried every 100 ms until the file is gone, at most ten times. An
			// interrupt ends the loop without a message.
			int attempts = 0;
			while(file.exists() == true && attempts++ < 10)
			{
				file.delete();
				Thread.sleep(100);
			}
		}
		catch (InterruptedException ex)
		{}		
	}
	private boolean ifCssFile()
	{
		String fileName = getStyleSheetName();
		int length = fileName.length();
		int start = fileName.lastIndexOf(".");
		// a name without a dot has no extension
		String expandName = start >= 0 ? fileName.substring(start,length) : "";
		if(isPlainFileName(fileName) && (expandName == null||expandName.equals(".css")))
		{
			return true;
		}
		BasicComponent.getPage().showMessage(
				"alert('您上传的样式文件的扩展名必须为.css！')");
		return false;
	}

	/**
	 * Rejects null, empty, "." and "..", and any name containing a forward slash or a backslash.
	 */
	private static boolean isPlainFileName(String name)
	{
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}
}
