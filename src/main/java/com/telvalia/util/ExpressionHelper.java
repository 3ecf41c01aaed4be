/*
 * Evaluates expressions configured on DOM elements: the exptype attribute selects a number,
 * multivalue or string parser, and the expression attribute supplies the text. getExpressionValue
 * formats the text result, while getExpressionValueWithMulti returns the raw object; both turn
 * runtime failures into fallback values but let PageException through. Boolean conditions go
 * through getLogicValue with its own lexer and parser, where any exception reads as false.
 */
package com.telvalia.util;

import com.telvalia.component.format.FormatFactory;
import com.telvalia.expression.antlr.BaseLexer;
import com.telvalia.expression.antlr.LogicExpression;
import com.telvalia.expression.antlr.LogicLexer;
import com.telvalia.expression.antlr.MultiValueExpression;
import com.telvalia.expression.antlr.MultiValueLexer;
import com.telvalia.expression.antlr.NumberExpression;
import com.telvalia.expression.antlr.StringExpression;
import com.telvalia.expression.antlr.StringLexer;
import com.telvalia.page.PageException;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 表达式帮助类
 */
public class ExpressionHelper {

	/**
	 * 计算表达式，并按配置格式化
	 * 
	 * @param elem
	 *            配置结点，包括格式化参数
	 * @param attrs
	 *            变量表
	 * @param loginUser
	 *            当前用户
	 * @param component
	 *            当前页面
	 * @return 结果字符串
	 */
	public static String getExpressionValue(Element elem, Map attrs,
			User loginUser, HTMLBasicComponent component) {
		// 表达式类型
		String type = elem.getAttribute("exptype");
		// 表达式
		String exp = elem.getAttribute("expression");
		// PageException is caught before the RuntimeException clause so it propagates unchanged
		// instead of being replaced by a fallback value.
		try {
			// 调用下一个方法求值
			String value = (String) getExpressionValue(type, exp, attrs,
					loginUser, component, elem);
			// Formatting is driven by attributes of the same element and runs only after a
			// successful evaluation; a number result reaches it as text such as "3.0".
			value = FormatFactory.getInstance().format(value, elem);
			return value;
		} catch (PageException e) {
			// 专门处理执行表达式引起此页面重定位
			throw e;
		} catch (RuntimeException e) {
			// 错误时，如果是数值表达式，且配置了exception属性，则使用exception值
			// 错误时，如果是数值表达式,而且没有配置exception属性，则返回0
			// 错误时，如果不是数值表达式，同样也返回空串
			// 数值表达式在生成SQL脚本时非常有用，表达式在条件中出错时，如果不能返回0，则生成的SQL会缺少条件
			if (isNumberExp(type)) {
				// An exception attribute that is absent or empty falls back to "0", so a failed
				// number expression still yields a usable operand.
				String str = elem.getAttribute("exception");
				if (str != null && !str.equals("")) {
					return str;
				} else {
					return "0";
				}
			} else {
				return "";
			}
		}
	}
	
	/**
	 * Uses the same fallback rules as the string variant, but the result is neither cast nor
	 * formatted, so a multivalue expression can return its variable set; on failure a multivalue
	 * type yields null.
	 */
	public static Object getExpressionValueWithMulti(Element elem, Map attrs,
			User loginUser, HTMLBasicComponent component) {
		// 表达式类型
		String type = elem.getAttribute("exptype");
		// 表达式
		String exp = elem.getAttribute("expression");
		Object value = null;
		try {
			// 调用下一个方法求值
			value =  getExpressionValue(type, exp, attrs, loginUser, component, elem);
		} catch (PageException e) {
			// 专门处理执行表达式引起此页面重定位
			throw e;
		} catch (RuntimeException e) {
			// The cause is logged only at debug level; callers see just the fallback value.
			Logger.getLogger(ExpressionHelper.class).debug(null, e);
			// 错误时，如果是数值表达式，且配置了exception属性，则使用exception值
			// 错误时，如果是数值表达式,而且没有配置exception属性，则返回0
			// 错误时，如果是多值表达式，返回null
			// 错误时，其它表达式返回空串
			// 数值表达式在生成SQL脚本时非常有用，表达式在条件中出错时，如果不能返回0，则生成的SQL会缺少条件
			if (isNumberExp(type)) {
				String str = elem.getAttribute("exception");
				if (str != null && !str.equals("")) {
					value = str;
				} else {
					value = "0";
				}
			} else if(type != null && type.equals("multivalue")) {
				value = null;
			} else {
				value = "";
			}
		}
		return value;
	}

	/**
	 * 执行表达式，当表达式是数值型时，返回数值的字符串形式。
	 * 
	 * @param type
	 *            类型
	 * @param exp
	 *            表达式
	 * @param attrs
	 *            变量表
	 * @param loginUser
	 *            当前用户
	 * @param component
	 *            当前页面
	 * @return 结果值，多值表达式返回变量集
	 */
	private static Object getExpressionValue(String type, String exp,
			Map attrs, User loginUser, HTMLBasicComponent component,
			Element config) {
		try {
			Object result = null;
			// One reader feeds whichever lexer the type selects; the number branch converts its
			// double with String.valueOf, so a result of 3 becomes "3.0".
			Reader r = new StringReader(exp);
			// 根据表达式类型分别调用解析器
			if (isNumberExp(type)) {
				// 数值表达式求值
				BaseLexer lexer = new BaseLexer(r);
				// 初始化解释器
				NumberExpression ne = new NumberExpression(lexer);
				// 计算
				double real = ne.expression(attrs, loginUser, component, config);
				// 结果
				result = String.valueOf(real);
			} else if(type != null && type.equals("multivalue")) {
				// 多变量表达式求值
				MultiValueLexer lexer = new MultiValueLexer(r);
				MultiValueExpression parser = new MultiValueExpression(lexer);
				//返回变量集
				result = parser.expression(attrs, component, config);
			} else {
				// 字符串表达式求值
				StringLexer lexer = new StringLexer(r);
				// 初始化解释器
				StringExpression parser = new StringExpression(lexer);
				parser.setLexer(lexer);
				// 计算
				result = parser.expression(attrs, loginUser, component, config);
			}
			return result;
		} catch (RuntimeException e) {
			// Runtime exceptions, PageException among them, pass through untouched; checked
			// exceptions from the parsers are wrapped so callers need only RuntimeException
			// handlers.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 是否是数值表达式
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isNumberExp(String type) {
		// Only the exact, case-sensitive text "number" matches; null gives false.
		if (type != null && type.equals("number")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 计算逻辑表达式
	 * 
	 * @param comp
	 *            表单页面
	 * @param expres
	 *            表达式
	 * @return 真假
	 */
	public static boolean getLogicValue(HTMLBasicComponent comp, String expres) {
		// Evaluates with a null variable map.
		return getLogicValue(comp, null, expres);
	}

	/**
	 * 计算逻辑表达式
	 * 
	 * @param comp
	 *            表单页面
	 * @param expres
	 *            表达式
	 * @return 真假
	 */
	public static boolean getLogicValue(HTMLBasicComponent comp, Map map,
			String expres) {
		// Any Exception, including a parse error or a null expression, is reported as false, so a
		// malformed condition behaves like one that is not met.
		try {
			Reader r = new StringReader(expres);
			LogicLexer lexer = new LogicLexer(r);// 初始化词法分析器
			LogicExpression expression = new LogicExpression(lexer);// 初始化解释器
			boolean result = expression.expression(comp, map);// 逻辑表达式求值
			return result;
		} catch (Exception e) {
			return false;
		}
	}
}
