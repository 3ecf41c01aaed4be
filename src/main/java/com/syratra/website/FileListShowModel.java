/*
 * A read-only variant of the attachment table with three columns (name, upload date and
 * description) and no uploader or delete column; loading and the rights check come from
 * FileListModel.
 */
package com.syratra.website;

import com.syratra.ExtendElement;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileListShowModel extends FileListModel
{

	private static final long serialVersionUID = -5196472076369235111L;
	
	public int getColumnCount()
	{
		return 3;
	}

	public String getColumnName(int index)
	{
		String[] name={"名称","上传日期","说明"};
		return name[index];
	}
	
	public String getType(int col)
	{
		String[] types={"link","td","td"};
		return types[col];
	}

	/**
	 * Unlike the parent, the link keeps idname up to the last underscore plus the extension, e.g.
	 * 12_my_doc.pdf gives ../attackment/12_my_.pdf. The link text is the name attribute, and
	 * exceptions propagate to the caller.
	 */
	public void modifyCellValue(Element td,Document doc,int row,int col)
	{
		File file=(File) ((LinkedList) attackments).get(row);
		if (col==0) 
		{
			Element e = (Element)td.getElementsByTagName("a").item(0);
			String path = (String)file.getAttributes().get("idname");
			int dot = path.lastIndexOf(".");
			path = path.substring(0,path.lastIndexOf("_")+1)+(dot<0?"":path.substring(dot,path.length()));
			path = "../attackment/" + path;
			e.setAttribute("href",path);
			String reallname = (String)file.getAttributes().get("name");
			ExtendElement.replaceElementContext(e, doc.createTextNode(reallname));
		} 
		else if (col==1) 
		{
			ExtendElement.replaceElementContext(td,doc.createTextNode((String)file.getAttributes().get("finishtime")));
		}
		else if (col==2) 
		{
			ExtendElement.replaceElementContext(td,doc.createTextNode((String)file.getAttributes().get("explain1")));
		}
	}
}
