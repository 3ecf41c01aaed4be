/*
 * Renders the personal file list table. Each cell's text is transformed according to its column:
 * the name column gets a type icon, the file column becomes a download link, the type column is
 * mapped to a readable type name, and the length column is scaled to B, KB or MB. For each row,
 * the download control's "#url#" and "#id#" placeholders are then filled in. The application base
 * URL is computed once in init. Icons and type names come from "filetype" entities looked up by
 * extension.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.baseadapter.SimpleEntity;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PersonalFileListModel extends HTMLBasicTableModelAdapter {
	/**
	 * Base URL of the web application, set in init and substituted into each row's download
	 * onclick.
	 */
	private String url;

	@Override
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		url = getPath(request);
	}

	/**
	 * 修改每一个实体的显示
	 * 
	 * @param entity
	 * @param col
	 * @param td
	 * @param doc
	 */
	@Override
	protected void replace(Entity entity, int col, Element td, Document doc)
			throws Exception {
		// The superclass fills the cell first, and the column name for col is then taken from
		// enames.
		super.replace(entity, col, td, doc);
		String ename = (String) enames.get(col);
		String showContent = (String) entity.getAttributes().get(ename);

		if (showContent == null) {
			// A missing value is shown as a full-width space rather than left empty.
			showContent = "　";
		}
		if (ename.equalsIgnoreCase("name")) {
			doFileNameImage((String) entity.getAttributes().get("f_filetype"),
					doc, td);
		}
		if (ename.equalsIgnoreCase("f_file")) {
			// The file-name column gets a download link appended, and its text is replaced by
			// whatever doFileDownLoad returns.
			showContent = doFileDownLoad(showContent, doc, td);
		}
		if (ename.equalsIgnoreCase("f_filetype")) {
			showContent = doFileTypeRemark(showContent);
		}
		if (ename.equalsIgnoreCase("f_filelength")) {
			showContent = doFileLength(showContent);
		}
		// Whatever the column, the cell's content is finally set to the resulting text node.
		ExtendElement.replaceElementContext(td,doc.createTextNode(showContent));
	}
	@Override
	protected void replaceTD(Element td,Entity entity){
		super.replaceTD(td, entity);
		// Runs per row after the superclass, so the row's elements already exist when the
		// placeholders are replaced.
		modifyDownHrefParam(td, entity);
	}
	/**
	 * @param  td  这一行的的td节点
	 * @param  entity  这一行的实体
	 * 因为模板里将下载的打开参数先置为“#id#”,这里要把点击该行的id填充进去
	 */
	private void modifyDownHrefParam(Element td,Entity entity){
		// Only the first element carrying the attribute down="down" is changed; rows without one
		// are left as they are.
		LinkedList list=ExtendElement.findElements(td, "down", "down");
		if(list.size()>0){
			Element elem=(Element)list.get(0);
			String onclick=elem.getAttribute("onclick");
			// Each "#url#" and "#id#" in the onclick is replaced with the base URL and this row's
			// entity id.
			onclick=onclick.replaceAll("#url#",url);
			onclick=onclick.replaceAll("#id#", entity.getID());
			elem.setAttribute("onclick",onclick);
		}
	}
	/**
	 * 添加新的Element节点 属性图片位于../images/xx.
	 * 
	 * @param td
	 */
	protected void doFileNameImage(String fileTypeColumn, Document doc,
			Element td) {
		// The default icon "icon_default.gif" is kept when no "filetype" entity matches the
		// extension; any lookup failure is printed and no icon is added.
		try {
			// 获取上传页面中选定的文件的扩展名
			String icon = "icon_default.gif";
			// 获取该扩展名在类型表(filetype)中对应的图标名称
			Hashtable ht = new Hashtable();
			ht.put("entitytype", "filetype");
			ht.put("f_extendname", fileTypeColumn);
			LinkedList dataList = EntityManager.getInstance().getObjects(
					"com.syratra.baseadapter.SimpleEntity", ht);
			// 取得扩展名对应的图片路径的名称
			if (dataList.size() > 0) {
				SimpleEntity fileType = (SimpleEntity) dataList.get(0);
				icon = (String) fileType.getAttributes().get("f_imagename");
			}
			Element img = doc.createElement("img");
			// The icon is inserted before the cell's first child, so it appears ahead of the name
			// text.
			img.setAttribute("src", "../images/" + icon);
			// 在table单元格位置插入图标
			td.insertBefore(img, td.getChildNodes().item(0));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 将文件类型的扩展名换为真实的文件类型信息名称
	 * 
	 * @param showContent
	 * @return
	 */
	protected String doFileTypeRemark(String showContent) {
		try {
			// 获取该扩展名在类型表(filetype)中对应的类型名称
			Hashtable ht = new Hashtable();
			ht.put("entitytype", "filetype");
			ht.put("f_extendname", showContent);
			LinkedList dataList = EntityManager.getInstance().getObjects(
					"com.syratra.baseadapter.SimpleEntity", ht);
			// Set only after the query succeeds, so an exception during the lookup returns the raw
			// extension instead of "未知类型" (unknown type).
			showContent = "未知类型";
			// 取得扩展名在类型表(filetype)中对应的类型名称
			if (dataList.size() > 0) {
				SimpleEntity fileType = (SimpleEntity) dataList.get(0);
				showContent = (String) fileType.getAttributes().get("f_filetype");
			}
			return showContent;
		} catch (Exception ex) {
			ex.printStackTrace();
			return showContent;
		}
	}

	/**
	 * 将文件长度的 "B"换为“KB”或“MB”表示
	 * 如果不是数字就原样显示
	 * 
	 * @param showContent
	 * @return
	 */
	protected String doFileLength(String showContent) {
		// 使用浮点计算长度
		float length=0;
		try {
			// Non-numeric content, e.g. an empty-cell placeholder, is returned unchanged.
			length=(Integer.parseInt(showContent));
		} catch (NumberFormatException ex) {
			return showContent;
		}
		String lengthStr;
		// Below 1024 the original text is shown with "B", e.g. "512" gives "512B".
		if (length < 1024) {
			lengthStr = showContent + "B";
		} else if (length <= (1024 * 1024)) {
			// 显示时只保留两位小数点
			length = length / 1024 * 100;
			length = (int) length;
			length = length / 100;
			lengthStr = length + "KB";
		} else {
			// Same truncation in megabytes: 3000000 / 1048576 * 100 is about 286.1, which
			// truncates to 286 and shows 2.86MB.
			length = length / 1024 / 1024 * 100;
			length = (int) length;
			length = length / 100;
			lengthStr = length + "MB";
		}
		return lengthStr;
	}

	/**
	 * 添加下载显示
	 * 
	 * @param showContent
	 * @param doc
	 * @param td
	 * @return
	 */
	protected String doFileDownLoad(String fileName, Document doc,
			Element td) {
		try{
			Element downLoad=doc.createElement("a");
			// The "###" href keeps the link from navigating; the download is opened by the onclick
			// in a new window.
			downLoad.setAttribute("href","###");
			// The file name is URL-encoded as UTF-8 so that spaces and non-ASCII characters
			// survive as a query parameter.
			String windowOpenStr="window.open('page.jsp?templatename=文件下载&filename="+URLEncoder.encode(fileName,"UTF-8")+"');";
			downLoad.setAttribute("onclick",windowOpenStr);
			downLoad.appendChild(doc.createTextNode("下载"));
			td.appendChild(downLoad);
			return "";
		}catch(Exception ex){
			return fileName;
		}
		
		
	}

	/**
	 * 产生显示目录的路径为后面的打开方式使用
	 * 
	 * @param request
	 * @return
	 */
	private String getPath(HttpServletRequest request) {
		String result = "";
		String mHttpUrlName = request.getRequestURI(); // 为元素中的form的action提供路径
		String mScriptName = request.getServletPath();
		result = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+(mHttpUrlName.substring(0, mHttpUrlName
				.lastIndexOf(mScriptName))+"/").toString();
		return result;
	}

}
