/*
 * Fails a form value whose character count exceeds the element's length attribute, recording the
 * element's cname in an error list that grows across calls and is not cleared here. The default
 * hint quotes the length of the last element checked.
 */
package com.syratra.oa;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 此校验类用来取screen的length属性,screen里的控件的value如
 * 果不大于length值的话,通过检验,否则校验失败
 */
//短信长度校验类
public class NoteLengthVerifyTool implements VerifyTool {

	protected String key;

	protected LinkedList list = new LinkedList();
	
	private int length = 0;
	
	private String hint;

	public boolean verify(HttpServletRequest request, Element element, String value) 
	{
		length = getLength(element);
		// Compares the value's character count; e.g. length 70 passes a 70-character value and
		// fails a 71-character one.
		int valueLength = getValueLength(value);
		//大于预定的长度,校验通不过
		if (valueLength > length)
		{
			list.add(element.getAttribute("cname"));
			return false;
		}
		return true;
	}

	//获得控件的length属性值
	private int getLength(Element element) 
	{
		String length = element.getAttribute("length");
		return Integer.parseInt(length);
	}
	
	//取得value值的长度
	private int getValueLength(String value)
	{
		int result = 0;
		
		result = value.length();
		
		return result;
	}
	
	//取得配置文件中的key值
	public String getKey() 
	{
		return key;
	}

	public void setKey(String key) 
	{
		this.key = key;
	}

	//取得有错的控件名
	public LinkedList getErrorList()
	{
		return list;
	}

	//取得错误提示
	public String getHint() {
		return hint != null ? hint : "的长度不能大于 " + length + "个字";
	}

	public void setHint(String hint) 
	{
		this.hint = hint;
	}

}
