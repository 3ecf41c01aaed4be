/*
 * Checks a form value against the number kind named by the element attribute whose name is the
 * configured key, then against optional min, minex, max and maxex bounds. A failure records the
 * element's cname and sets the hint to either the range exception's message or the format hint.
 */
package com.syratra.oa;

import com.telvalia.verify.NumberRangeException;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class NumberVerifyTool implements VerifyTool {

	private String key;

	private LinkedList list = new LinkedList();
	private String hint = "数字格式不正确.";
	private String formatHint = hint;

	public boolean verify(HttpServletRequest request, Element element,
			String value)
	{
		// 点保存按钮不需要检验
		String otherAction = request.getParameter("otheraction");
		if (otherAction != null && otherAction.equals("save"))
			return true;

		// 取得检验标签
		String tag = element.getAttribute(key);

		// Null or empty values pass without any check.
		if (value == null || value.equals(""))
			return true;

		double dValue = 0;
		// 判断结果,true则通过检验,false检验失败
		try
		{
			// For a tag other than the four listed, the value is not parsed and dValue stays 0, so
			// the bounds are tested against 0.
			if (tag.equals("integer")||tag.equals("long"))
			{
				// 如果不能转换成数字则抛出NumberFormatException
				dValue = Long.parseLong(value);
			}
			else if(tag.equals("leastinte"))
			{
				// 如果不能转换成数字则抛出NumberFormatException
				int i=Integer.parseInt(value);
				dValue = i;
				if(i<0)
					throw new NumberRangeException(" > 0");
			}
			else if (tag.equals("float"))
			{
				// 如果不能转换成数字则抛出NumberFormatException
				dValue = Float.parseFloat(value);
			}

			// 如果超出范围则抛出NumberRangeException
			String str = element.getAttribute("min");
			// min and max are inclusive, minex and maxex exclusive; e.g. min 1 rejects 0 with " >
			// 1", while minex 1 also rejects 1.
			if (str != null && !str.equals(""))
			{
				double mValue = Double.parseDouble(str);
				//值小于指定值，抛出NumberRangeException异常
				if (dValue < mValue)
					throw new NumberRangeException(" > " + str);
			}

			str = element.getAttribute("minex");
			if (str != null && !str.equals(""))
			{
				double mValue = Double.parseDouble(str);
				if (dValue <= mValue)
					throw new NumberRangeException(" > " + str);
			}

			str = element.getAttribute("max");
			if (str != null && !str.equals(""))
			{
				double mValue = Double.parseDouble(str);
				if (dValue > mValue)
					throw new NumberRangeException(" < " + str);
			}

			str = element.getAttribute("maxex");
			if (str != null && !str.equals(""))
			{
				double mValue = Double.parseDouble(str);
				if (dValue >= mValue)
					throw new NumberRangeException(" < " + str);
			}

			return true;
		}
		catch (NumberRangeException ex)
		{
			//抛出异常，则hint会改变
			this.hint = ex.getMessage();

			String cname = element.getAttribute("cname");

			list.add(cname);

			return false;
		}
		catch (NumberFormatException ex)
		{
			// Restores the format hint after an earlier range failure changed hint; a bound
			// attribute that is not a number also lands here.
			this.hint = formatHint;

			String cname = element.getAttribute("cname");

			list.add(cname);

			return false;
		}
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public LinkedList getErrorList()
	{
		return list;
	}

	public String getHint()
	{
		return hint;
	}

	public void setHint(String hint)
	{
		// Sets both fields so the custom text comes back on later format failures.
		this.hint = hint;
		this.formatHint = hint;
	}
}
