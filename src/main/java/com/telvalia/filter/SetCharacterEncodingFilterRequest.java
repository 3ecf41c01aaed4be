/*
 * Request wrapper that adds no behavior of its own. Its constructor applies the encoding to the
 * wrapped request, and an unsupported encoding name reaches the caller as
 * UnsupportedEncodingException.
 */
package com.telvalia.filter;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SetCharacterEncodingFilterRequest extends HttpServletRequestWrapper {

	//设置请求字符集编码,未配置时不做处理
	public SetCharacterEncodingFilterRequest(HttpServletRequest request,String encoding) throws UnsupportedEncodingException {
		super(request);
		if (encoding != null) {
			request.setCharacterEncoding(encoding);
		}
	}
	
}
