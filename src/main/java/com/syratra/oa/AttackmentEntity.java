/*
 * Keeps an uploaded file's metadata as an entity record and its bytes in a blob. Content arrives
 * either through the confirm action, where service copies the name and blob id from a parser left
 * on the request, or through save, which copies a stream into a new blob itself.
 */
package com.syratra.oa;

import com.syratra.PropertiesService;
import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.util.StreamHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 附件实体
 *
 */
public class AttackmentEntity extends SimpleEntity {

	private static final long serialVersionUID = -1404439164923599184L;

	BSMIMEParser parser;

	public AttackmentEntity() {
		super();
	}

	public AttackmentEntity(Hashtable attr) {
		super(attr);
	}
	
	/**
	 * 初始化
	 * @param request
	 * @throws Exception
	 */
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.service(request, response);
		// Attributes are copied only for confirm and only when a parser is present. The
		// description comes from the illustrate parameter.
		if (this.action != null && this.action.equals("confirm")) {
			parser = (BSMIMEParser)request.getAttribute("parser");
			if (parser != null) {
				attributes.put("realname", parser.getRealName());				
				attributes.put("blob_id", parser.getBlobID());
				String illustrate = request.getParameter("illustrate");
				attributes.put("illustrate", illustrate);
			}
		}
	}
	
	/**
	 * 获得上传文件的存储路径
	 * @return
	 * @throws Exception
	 */
	public String getFilePathName() throws Exception {
		// Joins the configured path, the blob id and the real name's extension: blob id 42 with
		// report.doc gives path + 42.doc. A name with no dot gets no extension, and realname must
		// be set.
		String path = PropertiesService.getProperty("attackment", "path");
		String id = (String)attributes.get("blob_id");
		String filename = getFileRealName();
		int pos = filename.lastIndexOf(".");
		String savename = id;
		if (pos != -1) {
			savename +=filename.substring(pos, filename.length());
		}
		return path + savename;
	}
	
	public String getFileSaveName() {
		return (String)attributes.get("savename");
	}
	
	public String getFileRealName() {
		return (String)attributes.get("realname");
	}
	
	public void delete() throws Exception {
		//文件删除
		super.delete();
		// The record is removed first; a failure to remove the file at path + savename is only
		// printed.
		try {
			String path = PropertiesService.getProperty("attackment", "path");
			path += attributes.get("savename");
			File file = new File(path);
			file.delete();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将输入流写入
	 * @param is
	 * @param fileName
	 * @throws Exception
	 */
	public void save(InputStream is,String fileName) throws Exception {
		BlobEntity obe = BlobEntityFactory.getInstance().newBlobEntity();
		OutputStream os = obe.getOutputStream();
		getAttributes().put("realname", fileName);
		getAttributes().put("blob_id", obe.getID());
		// The new blob's id is recorded before any bytes are copied, and both streams are closed
		// after the blob is saved.
		StreamHelper.transformStream(is, os);
		obe.save();
		os.close();
		is.close();
	}

}
