/*
 * Wraps a response so that any non-null content type is reissued with the configured charset. A
 * null content type is passed through untouched.
 */
package com.telvalia.filter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class SetCharacterEncodingFilterResponse extends HttpServletResponseWrapper {

	//响应字符集编码
	private String ecoding = null;
	public SetCharacterEncodingFilterResponse(HttpServletResponse response,String encoding) {
		super(response);
		this.ecoding = encoding;
	}
	
	//重写父类中的setContentType
	public void setContentType(String contentType) {
		if (contentType == null) {
			super.setContentType(contentType);
			return;
		}
		// Example: "text/html; charset=GBK" keeps "text/html" and becomes "text/html;charset="
		// followed by the configured encoding.
		String mimeType = contentType.split(";")[0].trim();
		super.setContentType(mimeType + ";charset=" + ecoding);
	}
	
}
