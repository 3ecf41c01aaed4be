package com.syratra.util;

public class FileHelper
{
	public static String getFileName(String filePath)
	{
		if(filePath.endsWith("/"))
		{
			return null;
		}
		int endIndex=filePath.lastIndexOf('.')>filePath.lastIndexOf('/')?filePath.lastIndexOf('.'):-1;
		if(endIndex==-1)
		{
			int beginIndex=filePath.lastIndexOf('/');
			String fileName=filePath.substring(beginIndex+1);
			return fileName;
		}
		else
		{
			int beginIndex=filePath.lastIndexOf('/',endIndex);
			String fileName=filePath.substring(beginIndex+1,endIndex);
			return fileName;
		}
	}
}
