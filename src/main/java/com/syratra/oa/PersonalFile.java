/*
 * Represents one uploaded file in a user's personal folder and checks the user's storage quota.
 * service runs first: it records the logged-in user and the target folder, and it may delete the
 * file. It then writes the remaining space into the upload button and stores the uploaded blob's
 * id in the attributes. updateAttributes uses that blob id and user to check the quota, fill in
 * derived file attributes and save. It then sets the page to refresh its opener window and close
 * itself. Used space is the sum of "f_filelength" over all of the user's files.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.user.User;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class PersonalFile extends SimpleEntity {

	private static final long serialVersionUID = -8954971857014431866L;

	/**
	 * Set from the session in service; updateAttributes, getUsedSize and setLeftSize dereference
	 * it, so service must run before they do.
	 */
	private User user = null;

	public PersonalFile() {
	}

	public PersonalFile(Hashtable attr) {
		super(attr);
	}

	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 记录当前登录用户，作为文件所属用户
		user = (User) request.getSession().getAttribute("loginUser");
		// 如果是在文件夹中点击添加，parentID会是Null, 应从请求参数中获取
		if(this.parentID == null){
			// The folder id is taken from the "point" parameter only when no parent is set yet.
			this.parentID = request.getParameter("point");
		}
		// A "type" parameter equal to "delete" (in any letter case) deletes the file, and the rest
		// of service still runs afterwards.
		if (request.getParameter("type") != null
				&& request.getParameter("type").equalsIgnoreCase("delete")) {
			delete();
		}
		// Runs after user is set, because getUsedSize looks up that user's files.
		setLeftSize();
		super.service(request, response);
		// 取出请求中的上传解析器
		BSMIMEParser parser = (BSMIMEParser) request.getAttribute("parser");
		// 记录上传内容的blob_id
		if (parser != null) {
			// The blob id recorded here is read back in updateAttributes to measure the uploaded
			// file's length.
			attributes.put("blob_id", parser.getBlobID());
		} 
	}
	/**
	 * 1。删除附件文件夹中的文件
	 * 2。从EntityManager中移除
	 * 3。删除数据库中的记录
	 */
	@Override
	public void delete(){
		try{
			// The stored file is found by joining the configured "personalfolder" path and the
			// "f_file" name directly, with no separator added.
			String path=PropertiesService.getProperty("personalfolder", "path");
			String fileName=(String)getAttributes().get("f_file");
			File file=new File(path+fileName);
			file.delete();
			super.delete();
		}catch(Exception ex){
			// Any failure, including one from super.delete, is only printed and is not passed to
			// the caller.
			ex.printStackTrace();
		}
	}
	/**
	 * @return 文件名称
	 */
	public String getUploadFileName() {
		return (String) getAttributes().get("f_file");
	}

	@Override
	public String toString() {
		return (String) getAttributes().get("name");
	}

	/**
	 * 保存前检查个人空间并补充文件属性，保存后刷新打开者页面
	 */
	@Override
	public void updateAttributes(Hashtable hashtable) throws Exception {

		// 先判断个人空间是否够用，再保存
		if (this.isShouldInsert() || isShouldUpdate()) {
			// Requires that service has already stored "blob_id"; the blob is opened only to read
			// its length and is then closed.
			String blob_id = (String) attributes.get("blob_id");
			BlobEntity obe=BlobEntityFactory.getInstance().getBlobEntity(blob_id);
			int len = (int)obe.getLength();
			obe.close();//这里得到文件长度后，暂停使用这个对象
			// An oversized upload shows an alert and returns before the superclass saves anything
			// or openerRefresh runs.
			if (!isWithinFolderSize(len)) {
				BasicComponent.getPage().showMessage(
						"alert('文件上传失败！您个人空间剩余空间不够！')");
				return;
			}
			hashtable.put("f_filelength", len + "");
			hashtable.put("f_uploadtime", Tools.getTimeOfToday().substring(0,
					16));
			String filename = (String) hashtable.get("realname");
			// The suffix is lower-cased and keeps its dot, e.g. "Report.PDF" gives ".pdf"; a name
			// with no dot gives "".
			int dot = filename.lastIndexOf('.');
			String suffix = dot >= 0 ? filename.substring(dot)
					.toLowerCase() : "";
			hashtable.put("f_filetype", suffix);
			hashtable.put("name", hashtable.get("savename"));
			// The owner recorded for the file is the user captured in service, which getUsedSize
			// later matches on.
			String userId = this.user.getID();
			hashtable.put("userid", userId);
		}
		super.updateAttributes(hashtable);
		openerRefresh();
	}

	private void openerRefresh() {
		Element body = (Element) BasicComponent.getPage().getDocument()
				.getElementsByTagName("body").item(0);
		body.setAttribute("onload",
				"opener.document.forms[0].submit();window.close();");
	}

	@Override
	protected boolean isShouldUpdate() {
		// A record that is about to be inserted is never treated as an update too.
		return !isShouldInsert() && super.isShouldUpdate();
	}

	private boolean isWithinFolderSize(int lastFileSize) {
		int spaceSize = getSpaceSize();
		int usedSize = getUsedSize();
		// The new file's length is added to the user's current total before comparing with the
		// quota; e.g. a quota of 10485760, 10000000 used and a 500000-byte upload gives 10500000,
		// which does not fit.
		usedSize += lastFileSize;
		if (spaceSize - usedSize >= 0) {
			return true;
		}
		return false;
	}

	private int getSpaceSize() {
		int spaceSize = 0;
		try {
			// Only the first "folderspace" setting is used; an empty result makes get(0) throw,
			// which lands in the default branch below.
			Entity spaceSetup = (Entity) EntityManager.getInstance().getObjects(
					"com.syratra.oa.OneItemEntity", "entitytype",
					"folderspace").get(0);// 默认数据库中的设置只有一个
			// 如果没有设置个人文件夹的空间大小，就默认为10M
			if (spaceSetup == null) {
				spaceSize = 1024 * 1024 * 10;
			} else {
				String temp = (String) spaceSetup.getAttributes().get(
						"f_spacesize");
				// "f_spacesize" is in megabytes, e.g. "20" gives 20 * 1024 * 1024 = 20971520
				// bytes.
				spaceSize = Integer.parseInt(temp) * 1024 * 1024;// 单位为M
			}
		} catch (Exception ex1) {
			// Any failure, such as a missing setting or a value that is not a number, falls back
			// to 10 MB (10485760 bytes).
			spaceSize = 1024 * 1024 * 10;
		}

		return spaceSize;
	}

	/**
	 * 已经使用空间的大小（字节）
	 * 
	 * @return
	 */
	private int getUsedSize() {
		int usedSize = 0;
		try {
			LinkedList userFiles = EntityManager.getInstance().getObjects(
					"com.syratra.oa.PersonalFile", "userid", user.getID());
			// Sums "f_filelength" over every file of the user; a missing or non-numeric length
			// stops the loop, and the total gathered so far is returned.
			for (int i = 0; i < userFiles.size(); i++) {
				int length = Integer
						.parseInt((String) ((PersonalFile) userFiles.get(i))
								.getAttributes().get("f_filelength"));
				usedSize += length;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return usedSize;
		}
		return usedSize;
	}

	private void setLeftSize() {
		// Writes the remaining bytes into the onclick of the element whose id is "uploadImage" by
		// replacing its "#leftsize#" placeholder; nothing changes if that element is absent.
		LinkedList list = ExtendElement.findElements(BasicComponent
				.getElement(), "id", "uploadImage");
		if (list != null && list.size() > 0) {
			Element e = (Element) list.get(0);
			int leftSize = getSpaceSize() - getUsedSize();
			String onclick = e.getAttribute("onclick");

			onclick = onclick.replaceAll("#leftsize#", leftSize + "");
			e.setAttribute("onclick", onclick);
		}
	}
}
