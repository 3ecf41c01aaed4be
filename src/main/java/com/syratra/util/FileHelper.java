/*
 * Takes the last path segment and strips its extension, splitting on '/' only.
 */
package com.syratra.util;

public class FileHelper
{
	public static String getFileName(String filePath)
	{
		if(filePath.endsWith("/"))
		{
			return null;
		}
		// A dot counts as an extension only after the last slash. For example, "/a/b.c/file" gives
		// "file", "/x/report.txt" gives "report", and ".bashrc" gives "".
		int endIndex=filePath.lastIndexOf('.')>filePath.lastIndexOf('/')?filePath.lastIndexOf('.'):-1;
		if(endIndex==-1)
		{
			int beginIndex=filePath.lastIndexOf('/');
			return filePath.substring(beginIndex+1);
		}
		else
		{
			int beginIndex=filePath.lastIndexOf('/',endIndex);
			return filePath.substring(beginIndex+1,endIndex);
		}
	}
}
