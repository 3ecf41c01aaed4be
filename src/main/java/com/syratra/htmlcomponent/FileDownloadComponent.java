/*
 * Streams an attachment to the browser. service looks up the attachment entity by the
 * "attackmentid" parameter and resolves its blob through the "blob_id" attribute. It then sets a
 * binary content type, an attachment disposition carrying the file's real name, and the blob
 * length as the content length. Finally it copies the blob to the response in 1024-byte chunks.
 */
package com.syratra.htmlcomponent;

import com.syratra.EntityManager;
import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.oa.AttackmentEntity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载
 */
public class FileDownloadComponent extends HTMLBasicComponent {

	public FileDownloadComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);

	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String attackmentId = request.getParameter("attackmentid");
		AttackmentEntity attackment = (AttackmentEntity)EntityManager.getInstance().getObject(attackmentId);
		BlobEntity blob = getBlobEntity(attackment);
		InputStream blobIs = blob.getInputStream();
		long fileLength = blob.getLength();
		
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("application/octet-stream"+";charset=\"gb2312\"");
		
		response.addHeader("Content-Disposition","attachment;filename=" + "\""+ 
				 attackment.getFileRealName() + "\"");
		response.setContentLength((int)fileLength);
		
		byte[] b = new byte[1024];
		BufferedInputStream bis = new BufferedInputStream(blobIs);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream());
			try {
				int len;
				// read returns -1 at end of stream, and only the len bytes actually read are
				// written.
				while ((len = bis.read(b)) != -1) {
					bos.write(b, 0, len);	
				}
			} finally {
				bos.close();
			}
		} finally {
			bis.close();
		}
	}
	
	/**
	 * Sends a 404 status with a short HTML body. An IOException from the writer is ignored.
	 */
	protected void doFileNotFoundResponse(HttpServletResponse response) {
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		response.setContentType("text/html; charset=gb2312");
		try {
			response.getWriter().write("<h1>您要的资源未找到.!</h1>");
		}
		catch (IOException e2) {
		}
	}
	
	private BlobEntity getBlobEntity(AttackmentEntity attackment) {
		String blobId = (String)attackment.getAttributes().get("blob_id");
		return BlobEntityFactory.getInstance().getBlobEntity(blobId);
	}
}
