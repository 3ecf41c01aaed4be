// $ANTLR 2.7.7 (20060906): "StringExpression.g" -> "StringExpression.java"$

package com.telvalia.expression.antlr;

import antlr.TokenBuffer;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.ANTLRException;
import antlr.LLkParser;
import antlr.Token;
import antlr.TokenStream;
import antlr.RecognitionException;
import antlr.NoViableAltException;
import antlr.MismatchedTokenException;
import antlr.SemanticException;
import antlr.ParserSharedInputState;
import antlr.collections.impl.BitSet;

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
public class StringExpression extends antlr.LLkParser       implements StringExpressionTokenTypes
 {

	/**
	 * Gets one warning for each parameter that has no fitting value. The expression still
	 * evaluates, with that parameter taken as null.
	 */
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
			// The same attrs, loginUser, component and config reach every parameter in the
			// expression, including parameters inside function arguments.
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
		// The lexer's PARAMS and STRING tokens always begin and end with their delimiter, so the
		// text has at least two characters. For example, getParamString("'HT-'") returns "HT-".
		int len = str.length();
		return str.substring(1, len - 1);
	}

	/**
	 * 连接两个值，null按空串连接
	 */
	private String join(String a, String b) {
		// Never returns null, so once concat has joined a second item its result stays non-null;
		// join(null, "-") is "-".
		return (a == null ? "" : a) + (b == null ? "" : b);
	}

protected StringExpression(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  // tokenNames lets the ANTLR parser base class name token types in its error messages.
  tokenNames = _tokenNames;
}

public StringExpression(TokenBuffer tokenBuf) {
  // One token of lookahead is enough, because every rule below picks its branch from LA(1) alone.
  this(tokenBuf,1);
}

protected StringExpression(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public StringExpression(TokenStream lexer) {
  this(lexer,1);
}

public StringExpression(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * Evaluates while it parses, so a value comes back only when the whole input is valid. attrs,
	 * loginUser, component and config are only passed down toward process.
	 */
	public final String  expression(
		Map attrs, User loginUser, HTMLBasicComponent component, Element config
	) throws RecognitionException, TokenStreamException {
		// Starts as the empty string, so input with no items (empty, or only whitespace, which the
		// lexer skips) yields "" rather than null.
		String result = "";
		
		
		{
		switch ( LA(1)) {
		case PARAMS:
		case ID:
		case STRING:
		case NUMBER:
		{
			result=concat(attrs, loginUser, component, config);
			break;
		}
		case EOF:
		{
			break;
		}
		default:
		{
			// A first token that cannot start an item, such as '+', ',' or ')', is a syntax error.
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		// Requires that all input was consumed, so a leftover token such as an unmatched ')'
		// raises an exception instead of being dropped.
		match(Token.EOF_TYPE);
		return result;
	}
	
	public final String  concat(
		Map attrs, User loginUser, HTMLBasicComponent component, Element config
	) throws RecognitionException, TokenStreamException {
		String result = null;
		
		
			String v;
		
		
		// The first item is kept as it is, so a single-item expression can return null. From the
		// second item on, join turns null into "". For example, items null, "-" and "2" give "-"
		// and then "-2".
		result=item(attrs, loginUser, component, config);
		{
		_loop6:
		do {
			// _tokenSet_0 is tested on the lookahead before anything is consumed. A token outside
			// it ends the concatenation and is left for the caller to match.
			if ((_tokenSet_0.member(LA(1)))) {
				{
				// The '+' is optional. When present it is consumed; otherwise the current token
				// already begins the next item.
				switch ( LA(1)) {
				case ADD:
				{
					match(ADD);
					break;
				}
				case PARAMS:
				case ID:
				case STRING:
				case NUMBER:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				// After a '+' an item is required, so a trailing '+' makes item throw
				// NoViableAltException on EOF.
				v=item(attrs, loginUser, component, config);
				result = join(result, v);
			}
			else {
				break _loop6;
			}
			
		} while (true);
		}
		return result;
	}
	
	public final String  item(
		Map attrs, User loginUser, HTMLBasicComponent component, Element config
	) throws RecognitionException, TokenStreamException {
		String result = null;
		
		Token  p = null;
		Token  s = null;
		Token  n = null;
		
		// Each branch consumes exactly one token, except ID, which consumes a whole function call.
		switch ( LA(1)) {
		case PARAMS:
		{
			p = LT(1);
			match(PARAMS);
			result = process(getParamString(p.getText()), attrs, loginUser, component, config);
			break;
		}
		case STRING:
		{
			s = LT(1);
			match(STRING);
			// Only the quotes are removed; the body is taken verbatim, with no escape processing.
			result = getParamString(s.getText());
			break;
		}
		case NUMBER:
		{
			n = LT(1);
			match(NUMBER);
			// A number keeps its source text, so "-2.50" stays "-2.50" and is not reformatted.
			result = n.getText();
			break;
		}
		case ID:
		{
			result=function(attrs, loginUser, component, config);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return result;
	}
	
	/**
	 * Reads ID '(' argument (',' argument)* ')', where each argument is a full concatenation. All
	 * arguments are evaluated left to right before the function is invoked, and any of them may be
	 * null.
	 */
	public final String  function(
		Map attrs, User loginUser, HTMLBasicComponent component, Element config
	) throws RecognitionException, TokenStreamException {
		String result = null;
		
		Token  id = null;
		
			String value;
			String p;
			List params = new LinkedList();
		
		
		id = LT(1);
		match(ID);
		match(LEFT);
		// The first argument is mandatory and becomes the value to process, so "f()" fails inside
		// item when it meets ')'.
		value=concat(attrs, loginUser, component, config);
		{
		_loop10:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				// Further arguments are kept in order. For example, cutlast(#attrname=code#, 2)
				// gives value = the code parameter's value and params = ["2"].
				p=concat(attrs, loginUser, component, config);
				params.add(p);
			}
			else {
				break _loop10;
			}
			
		} while (true);
		}
		match(RIGHT);
		// The function is chosen by the identifier text exactly as written, since the lexer keeps
		// its case.
		result = StringFunctionFactory.getInstance().invoke(id.getText(), value, params);
		return result;
	}
	
	
	/**
	 * Indexed by token type, so entries must stay in the order of the StringExpressionTokenTypes
	 * values. Indexes 0 and 2 have no token type.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"PARAMS",
		"ID",
		"LEFT",
		"RIGHT",
		"COMMA",
		"STRING",
		"NUMBER",
		"ADD",
		"WS"
	};
	
	/**
	 * Bit n of these words marks token type n as a member. concat uses the set to decide whether
	 * another item follows.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 3632L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
	}
