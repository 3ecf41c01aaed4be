/*
 * Parses the text between two # marks once, in the constructor, into a tag and a map of settings;
 * getTag and getParams then only read them. A null text is treated as empty, which gives an empty
 * tag and no settings.
 */
package com.telvalia.expression;

import java.util.HashMap;
import java.util.Map;

/**
 * 表达式中的参数，即一对#之间的文本，如表达式"#loginuser attrname=username#"中的
 * "loginuser attrname=username"。
 * 参数由空白分隔的若干个词组成：
 * 第一个不带等号的词是标记，决定由哪个参数处理器处理，没有标记时由默认处理器处理，如"attrname=name"；
 * 名=值 形式的词是配置项，值中需要空白时用单引号或双引号把值括起来，如 format='yyyy-mm-dd hh:tt'；
 * 标记之后不带等号的词是开关项，其值为空串，如 selected。
 */
@SuppressWarnings("unchecked")
public class Param {
	// 参数原文
	private String text;
	// 标记，没有时为空串
	private String tag = "";
	// 配置项
	private Map params = new HashMap();

	public Param(String text) {
		this.text = text == null ? "" : text;
		parse(this.text);
	}

	/**
	 * 逐个读出空白分隔的词，只有紧跟在等号后的引号才括住值，值中间的引号原样保留。
	 */
	private void parse(String str) {
		int len = str.length();
		int i = 0;
		boolean first = true;
		while (i < len) {
			// 跳过空白
			while (i < len && isBlank(str.charAt(i)))
				i++;
			if (i >= len)
				break;
			// 读名称，到等号或空白为止
			int start = i;
			while (i < len && str.charAt(i) != '=' && !isBlank(str.charAt(i)))
				i++;
			String name = str.substring(start, i);
			// No '=' follows the word, because a blank or the end of text came first; a repeated
			// name, whether a switch or a setting, overwrites the earlier entry.
			if (i >= len || str.charAt(i) != '=') {
				// 不带等号的词：第一个是标记，其后的是开关项
				if (first) {
					tag = name;
				} else {
					params.put(name, "");
				}
				first = false;
				continue;
			}
			// A setting also ends the chance of a tag, so in "attrname=name loginuser" the tag
			// stays empty and loginuser becomes a switch.
			first = false;
			// 跳过等号，读值
			i++;
			String value;
			if (i < len && (str.charAt(i) == '\'' || str.charAt(i) == '"')) {
				char quote = str.charAt(i);
				// For a='x y' the value is x y and i moves one past the closing quote; in x=a'b
				// the quote is not right after '=', so it stays in the value.
				int end = str.indexOf(quote, i + 1);
				// 没有配对的引号时，值取到末尾
				if (end == -1)
					end = len;
				value = str.substring(i + 1, end);
				i = end + 1;
			} else {
				start = i;
				while (i < len && !isBlank(str.charAt(i)))
					i++;
				value = str.substring(start, i);
			}
			params.put(name, value);
		}
	}

	// 半角空白和全角空格都作分隔
	private boolean isBlank(char c) {
		return Character.isWhitespace(c) || c == '\u3000';
	}

	/**
	 * 标记，用于在paramProcessorConfig中找参数处理器，没有标记时返回空串
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 配置项，名称到值的映射，值都是字符串
	 */
	public Map getParams() {
		return params;
	}

	public String toString() {
		return text;
	}
}
