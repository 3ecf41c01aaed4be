/*
 * Parses an expression that yields a collection of values, using antlr's LLkParser with
 * single-token lookahead. An expression is either a PARAMS token or a function call. A PARAMS
 * token loses its first and last characters and is passed to ParamProcessorFactory's multi-value
 * processing. A function call is an ID, LEFT, a comma-separated parameter list and RIGHT, and
 * StringFunctionFactory evaluates it from the function name and the list. Parameters can
 * themselves be expressions, so calls nest recursively and inner results arrive as collections
 * inside the outer list.
 */
package com.telvalia.expression.antlr;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.telvalia.expression.ParamProcessorFactory;
import com.telvalia.expression.function.StringFunctionFactory;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class MultiValueExpression extends LLkParser             implements MultiValueExpressionTokenTypes
 {
	/**
	 * Strips one delimiter character from each end of PARAMS and STRING token text.
	 */
	private String getParamString(String param){
		int len = param.length();
		return param.substring(1,len - 1);
	}
	private Collection process(String param,Map attrs,HTMLBasicComponent component,Element config){
		return ParamProcessorFactory.getInstance().process(param, attrs, component, config);
	}
	
protected MultiValueExpression(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public MultiValueExpression(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected MultiValueExpression(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public MultiValueExpression(TokenStream lexer) {
  this(lexer,1);
}

public MultiValueExpression(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	public final Collection  expression(
		Map attrs,HTMLBasicComponent component,Element config
	) throws RecognitionException, TokenStreamException {
		Collection result = null;
		
		Token  p = null;
		
		try {      // for error handling
			// One token is enough here: PARAMS and ID are the only tokens that start an
			// expression, and an ID always begins a function call.
			switch ( LA(1)) {
			case PARAMS:
			{
				p = LT(1);
				match(PARAMS);
				result = process(getParamString(p.getText()),attrs,component,config);
				break;
			}
			case ID:
			{
				Collection b=null;
				b=function(attrs,component,config);
				result = b;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			// On a recognition error the rule returns null after recovery.
			reportError(ex);
			recover(ex,_tokenSet_0);
		}
		return result;
	}
	
	public final Collection  function(
		Map attrs,HTMLBasicComponent component,Element config
	) throws RecognitionException, TokenStreamException {
		Collection result = null;
		
		Token  id = null;
		
		try {      // for error handling
			id = LT(1);
			match(ID);
			match(LEFT);
			List pl=null;
			pl=paramList(attrs,component,config);
			match(RIGHT);
			// Arguments are fully evaluated before invoke, so inner calls run first, innermost
			// first.
			result = StringFunctionFactory.getInstance().invoke(id.getText(), pl);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_0);
		}
		return result;
	}
	
	public final List  paramList(
		Map attrs,HTMLBasicComponent component,Element config
	) throws RecognitionException, TokenStreamException {
		// Items are added in source order, so function arguments stay positional.
		List result = new LinkedList();
		
		
		try {      // for error handling
			Object   p = null;
			p=paramItem(attrs,component,config);
			result.add(p);
			{
			_loop11:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					Object   p1 = null;
					p1=paramItem(attrs,component,config);
					result.add(p1);
				}
				else {
					break _loop11;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_1);
		}
		return result;
	}
	
	public final Object   paramItem(
		Map attrs,HTMLBasicComponent component,Element config
	) throws RecognitionException, TokenStreamException {
		Object result = null;
		
		Token  s = null;
		Token  v = null;
		
		try {      // for error handling
			// The list can mix types: nested expressions give a Collection, STRING gives its text
			// without delimiters and NUMBER gives a Double. For example, ID LEFT STRING COMMA
			// NUMBER RIGHT passes a two-element list of a String and a Double, 3.0 for the text 3.
			switch ( LA(1)) {
			case PARAMS:
			case ID:
			{
				Collection b=null;
				b=expression(attrs,component,config);
				result = b;
				break;
			}
			case STRING:
			{
				s = LT(1);
				match(STRING);
				result = getParamString(s.getText());
				break;
			}
			case NUMBER:
			{
				v = LT(1);
				match(NUMBER);
				result = new Double(v.getText());
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_0);
		}
		return result;
	}
	
	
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
		"WS"
	};
	
	/**
	 * Recovery sets used by recover to skip tokens after an error; expression, function and
	 * paramItem share the first set, and paramList uses the second.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 384L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 128L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
}
