/*
 * Streams a stored file to the browser as an attachment. getEntity maps the table name to an
 * entity class and fetches the row with the given id. doGet reads the file path, and optionally
 * the download name, from that row using attribute names passed as request parameters, then sets
 * the download headers and copies the file to the response. Any failure before the response is
 * committed is replaced by an HTML page showing the exception message, sent with status 200.
 */
package com.telvalia.servlet;

import com.telvalia.entity.EntityTypeFactory;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.util.StreamHelper;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载
 */
public class FileDownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		try {
			// These parameters name things rather than carry data: filepathattr and filenameattr
			// are attribute keys on the entity, tablename picks the table and id picks the row.
			String filePathNameAttr = request.getParameter("filepathattr");	
			String tableName = request.getParameter("tablename");
			String id = request.getParameter("id");
			String fileNameAttr = request.getParameter("filenameattr");

			Entity entity = getEntity(tableName, id);//取得对象实体
			//取路径
			String filePathName = (String)entity.getAttributes().get(filePathNameAttr);		
			if(filePathName == null || filePathName.equals("")){
				doFileNotFoundResponse(response, null, "无文件");
				return;
			}
			
			String fileName = "";
			if(fileNameAttr != null && !fileNameAttr.equals("")){
				fileName = (String)entity.getAttributes().get(fileNameAttr);//获取文件名
			}else{
				// Without a name attribute the last path segment is used, e.g. /data/up/report.xls
				// gives report.xls; a path with no slash gives the whole string, since lastIndexOf
				// returns -1.
				fileName = filePathName.substring(filePathName.lastIndexOf("/") + 1, filePathName.length());				
			}
			// Encodes the name with the platform default charset and reads each byte back as one
			// ISO-8859-1 char, so the raw bytes pass through the header string unchanged.
			fileName = new String(fileName.getBytes(), "iso8859-1");

			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("application/octet-stream;charset=\"gb2312\"");
			response.addHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");
	
			//读取文件
			InputStream is = new FileInputStream(filePathName);
			try {
				OutputStream os = new BufferedOutputStream(response.getOutputStream());
				//输出文件流
				StreamHelper.transformStream(is, os);
				//关闭流
				is.close();
				response.flushBuffer();
				os.close();
				response.getOutputStream().close();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// Once bytes have reached the client, the status and headers can no longer change, so
			// the error page is written only while the response is uncommitted; reset first clears
			// the download headers.
			if (response.isCommitted()) {
				return;
			}
			response.reset();
			doFileNotFoundResponse(response, e, null);
		}
	}
	
	private void doFileNotFoundResponse(HttpServletResponse response,
			Exception e, String message) {
		// Errors are reported as an HTML page with status 200. When message is null the
		// exception's message is shown, so every caller must pass one of the two.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("text/html; charset=gb2312");
		try {
			if (message == null)
				response.getWriter().write("<h1>" + e.getMessage() + "</h1>");
			else
				response.getWriter().write("<h1>" + message + "</h1>");
		} catch (IOException e1) {
		}
	}
	
	private Entity getEntity(String tableName, String id){
		try {
			// 转义单引号，防止拼接条件时被注入
			String safeId = id == null ? null : id.replace("'", "''");
			String condition = "id='" + safeId + "'";
			String className = EntityTypeFactory.getInstance().getClassNameByTableName(tableName);
			// The entity class is loaded so the manager can build typed results; an unknown class
			// name is rethrown as an unchecked exception.
			Class c = Class.forName(className);
			List list = EntityManager.getInstance().getEntities(tableName, condition, c);		
			// Only the first matching row is returned; when no row matches, get(0) throws and
			// doGet turns that into the error page.
			return (Entity) list.get(0);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

}
