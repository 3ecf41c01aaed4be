// Generate the Java beside this grammar, from this folder:
//   java -Dfile.encoding=ISO-8859-1 -cp antlr-2.7.7.jar antlr.Tool StringExpression.g
// ANTLR 2 reads a grammar as 8-bit text, so ISO-8859-1 passes the UTF-8 comments through unchanged.
// The .smap file that ANTLR also writes is not kept.

header {
package com.telvalia.expression.antlr;
}

{
import com.telvalia.expression.ParamProcessorFactory;
import com.telvalia.expression.function.StringFunctionFactory;
import com.telvalia.expression.paramprocessor.NoFitValueException;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
}

/**
 * 字符串表达式，边解析边求值，由StringLexer提供记号。
 * 表达式是若干项的连接，项之间可以写+，也可以不写；没有项时结果是空串。项可以是：
 * 参数，如 #loginuser attrname=username#，由参数处理器求值；
 * 字符串，如 '字第' 或 "-"；
 * 数，如 2，取原文；
 * 函数调用，如 cutlast(#attrname=code#, 2)，函数名在stringfunction中配置，
 * 第一个实参是要处理的值，其余实参依次作为参数列表，每个实参本身也是一个连接。
 * 例如：'HT-' + #date format=yyyy# + '-' + #serialnumber name=HT length=4#
 * 只有一项时结果就是这一项的值，可能是null（参数没有值），调用者据此保留原值；
 * 多项连接时null按空串连接。语法错误时抛出异常，不返回部分结果。
 */
class StringExpression extends Parser;

options {
	// 生成StringExpressionTokenTypes，供StringLexer.g导入
	exportVocab = StringExpression;
	k = 1;
	defaultErrorHandler = false;
}

// 按此顺序编号，从4开始
tokens {
	PARAMS;
	ID;
	LEFT;
	RIGHT;
	COMMA;
	STRING;
	NUMBER;
	ADD;
	WS;
}

{
	private static final Logger log4j = Logger.getLogger(StringExpression.class);

	// 为本解析器提供记号的词法分析器
	private StringLexer lexer;

	/**
	 * 设置为本解析器提供记号的词法分析器
	 */
	public void setLexer(StringLexer lexer) {
		this.lexer = lexer;
	}

	/**
	 * 由参数处理器求参数的值。参数没有相符的值时记下警告，当作无值（null）。
	 */
	private String process(String param, Map attrs, User loginUser, HTMLBasicComponent component, Element config) {
		try {
			return ParamProcessorFactory.getInstance().process(param, attrs, loginUser, component, config);
		} catch (NoFitValueException e) {
			log4j.warn(e.getMessage());
			return null;
		}
	}

	/**
	 * 去掉首尾各一个字符，即参数的两个#或字符串的两个引号
	 */
	private String getParamString(String str) {
		int len = str.length();
		return str.substring(1, len - 1);
	}

	/**
	 * 连接两个值，null按空串连接
	 */
	private String join(String a, String b) {
		return (a == null ? "" : a) + (b == null ? "" : b);
	}
}

expression [Map attrs, User loginUser, HTMLBasicComponent component, Element config] returns [String result = ""]
	: ( result = concat[attrs, loginUser, component, config] )? EOF
	;

concat [Map attrs, User loginUser, HTMLBasicComponent component, Element config] returns [String result = null]
{
	String v;
}
	: result = item[attrs, loginUser, component, config]
	  ( ( ADD )? v = item[attrs, loginUser, component, config] { result = join(result, v); } )*
	;

item [Map attrs, User loginUser, HTMLBasicComponent component, Element config] returns [String result = null]
	: p:PARAMS { result = process(getParamString(p.getText()), attrs, loginUser, component, config); }
	| s:STRING { result = getParamString(s.getText()); }
	| n:NUMBER { result = n.getText(); }
	| result = function[attrs, loginUser, component, config]
	;

function [Map attrs, User loginUser, HTMLBasicComponent component, Element config] returns [String result = null]
{
	String value;
	String p;
	List params = new LinkedList();
}
	: id:ID LEFT value = concat[attrs, loginUser, component, config]
	  ( COMMA p = concat[attrs, loginUser, component, config] { params.add(p); } )*
	  RIGHT
	  { result = StringFunctionFactory.getInstance().invoke(id.getText(), value, params); }
	;
