/*
 * Reads a multipart form upload straight from the request body. Plain fields are collected as
 * one-element string arrays, and the file part is streamed into a new blob. The constructor parses
 * at once, so getParameters, getRealName and getBlobID only report what parse gathered. getLine
 * stops at either \r or \n, so each CRLF yields two lines: one ending in \r and one holding just
 * \n.
 */
package com.syratra.oa;

import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.syntax.StreamEndException;
import com.syratra.syntax.TokenParser;

import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * 变种的二进制mime流解析类
 *
 */
public class BSMIMEParser extends TokenParser {

	private static final long serialVersionUID = 6056589392960134249L;
	
	private Hashtable params;
	/**
	 * Number of file bytes written to the blob.
	 */
	private int fileSize = 0;
	private String realName;
	
	public BSMIMEParser(HttpServletRequest request) throws Exception {
		// 通过InputStr创建
		super(request.getInputStream());
		this.parse();
	}
	
	/**
	 * 解析mime流
	 */
	public void parse() throws Exception {
		params = new Hashtable();
		try {
			byte[] line = this.getLine();
			// 分隔符行去掉末尾的换行符
			byte[] pd = new byte[line.length - 1];
			System.arraycopy(line, 0, pd, 0, line.length - 1);			
			// line is never reassigned, so the loop ends only when the stream runs out. The
			// StreamEndException that follows reaches the outer catch, which keeps the params
			// gathered so far.
			while (line != null) {
				String controlName = new String(this.getLine());
				while (controlName.indexOf("Content-Disposition:") == -1) {
					controlName = new String(this.getLine());
				}
				if (controlName != null && !controlName.equals("")) {
					int position = controlName.indexOf("name=\"");
					int fileNamePosition = controlName.indexOf("filename=\"");
					if (position != 0 && fileNamePosition == -1) {
						// 一般性表单
						int endPosition = controlName.indexOf("\"", position + 6);
						controlName = controlName.substring(position + 6, endPosition);
						byte[] conext = this.getLine();
						String content = "";
						// A field's text is every line before the next line that contains the
						// boundary. For a repeated name, the first value is kept.
						while (new String(conext).indexOf(new String(pd)) == -1) {
							content += new String(conext);
							conext =this.getLine();
						}
						content = content.trim();
						controlName = controlName.trim();
						if (params.get(controlName) == null)
							params.put(controlName, new String[]{content});
					} else if (position != 0 && fileNamePosition != -1) {
						//文件类型
						int endPosition = controlName.indexOf("\"", position + 6);
						int endfilename = controlName.indexOf("\"", fileNamePosition + 10);
						String fileName = controlName.substring(fileNamePosition + 10, endfilename);
						controlName = controlName.substring(position + 6, endPosition);
						// Only the part after the last backslash is kept, so C:\docs\a.txt becomes
						// a.txt.
						fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
						
						byte[] type = this.getLine();
						while (new String(type).indexOf("Content-Type:") == -1) {
							type = this.getLine();
						}
						this.getLine(); //空行
						this.getLine(); //content-transfer-encoding
						this.getLine(); //空行
						//保存文件
						this.realName = fileName;						
						BlobEntity oracleBlobEntity = BlobEntityFactory.getInstance().newBlobEntity();
						params.put("blob_id", new String[]{oracleBlobEntity.getID()});
						OutputStream out = oracleBlobEntity.getOutputStream();
						try {
						byte[] context1 = this.getLine();
						byte[] context2 = this.getLine();
						byte[] context3 =this.getLine();
						//写入前先判断是否已到分隔符
						while (new String(context3).indexOf(new String(pd)) == -1) {
							out.write(context1);
							fileSize += context1.length;
							context1 = context2;
							context2 = context3;
							context3 =this.getLine();
						}
						//去除最后-回车
						out.write(context1, 0, context1.length - 1);
						fileSize += context1.length - 1;
						} catch (StreamEndException e) {
							// If the stream ends inside the file, the blob id is removed before
							// rethrowing, so parse returns without a blob_id.
							params.remove("blob_id");
							throw e;
						} finally {
							out.close();
						}
						oracleBlobEntity.save();
						params.put("realname", new String[]{realName});
						params.put("blob_id", new String[]{oracleBlobEntity.getID()});
					}
				}									
			}
		}catch (StreamEndException e) {
		
		}
	}
	
	/**
	 * 获得参数
	 * @return
	 */
	public Hashtable getParameters() {
		return params;
	}
	
	/**
	 * 获得客户端文件的真实名称
	 * @return
	 */
	public String getRealName() {
		return realName;
	}
	
	/**
	 * 获取存储文件的blob_id
	 * @return
	 */
	public String getBlobID() {
		String[] values = (String[])params.get("blob_id");
		if (values == null) return null;
		return values[0];
	}
	/**
	 * 获得一行,末尾含有回车
	 * @return
	 * @throws Exception
	 */
	public byte[] getLine() throws Exception {
		byte[] result = new byte[1024];
		byte t = this.getChar();
		int count = 0;
		// At most 1023 bytes are read before the terminator. The terminator, or the 1024th byte of
		// a longer line, is the last byte of the returned array.
		while ((char)t != '\n' && (char)t != '\r' && count < 1023) {
			result[count] = t;
			t = this.getChar();
			count++;
		}
		result[count] = t;
		count++;
		byte[] temp = new byte[count];
		System.arraycopy(result, 0, temp, 0, temp.length);
		return temp;
	}
}
