/*
 * Servlet filter that reads the RequestEncoding and ResponseEncoding init parameters once in init.
 * For each request it passes wrapped request and response objects down the chain. The wrappers
 * carry those encodings, and the response wrapper rewrites every non-null content type with its
 * charset.
 */
package com.telvalia.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetCharacterEncodingFilterl implements Filter
{
	//定义成员变量
	private FilterConfig config = null;   //接收filterConfig对象
	private String RequestEncoding = null;   //定义字符集编码
	private String ResponseEncoding = null;   //定义字符集编码
	
	public void init(FilterConfig filterConfig) throws ServletException {
		//初始化
		this.config = filterConfig;
		this.RequestEncoding = config.getInitParameter("RequestEncoding");//获取request字符集编码
		this.ResponseEncoding = config.getInitParameter("ResponseEncoding");//获取response字符集编码
	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		//判断配置是否为null
		if(this.config==null){
			// Before init has run, config is null and the chain is not called, so the request goes
			// no further through this chain.
			return;
		}
		// These casts assume HTTP traffic; any other request or response type throws
		// ClassCastException.
		HttpServletRequest request=(HttpServletRequest)req;
		HttpServletResponse response=(HttpServletResponse)res;
		//将request和response交给包装类处理
		SetCharacterEncodingFilterRequest requestWrapper=new SetCharacterEncodingFilterRequest(request,this.RequestEncoding);
		SetCharacterEncodingFilterResponse responseWrapper=new SetCharacterEncodingFilterResponse(response,this.ResponseEncoding);
		//将过滤器代理对象放行
		chain.doFilter(requestWrapper, responseWrapper);
	}

	public void destroy() {
	}
}
