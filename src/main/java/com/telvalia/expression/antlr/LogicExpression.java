/*
 * Parses and evaluates a boolean condition in one pass over tokens from a supplied stream or
 * buffer, using antlr's LLkParser with two-token lookahead. expression reads comparisons joined by
 * and/or. comparator reads an item, an operator and another item, and item turns a quoted string
 * or an ID into text. IDs are looked up in the map when one is given, otherwise as attributes of
 * the component. Each rule reports and recovers from its own parse errors, then returns its
 * default value.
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

import com.telvalia.util.ComponentHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Map;

public class LogicExpression extends LLkParser       implements LogicExpressionTokenTypes
 {
  private boolean getBoolean(String sbool){
  	//如果是开关值逻辑，则要进行这样处理
  	if(sbool.equals("true")){
  		return true;
  	}
  	return false;
  }
  //取值：如果有Map，则从Map中取，否则通过comp属性中取
  private String getValue(HTMLBasicComponent comp,Map map,String ID){
	  if(map == null){
		  return ComponentHelper.getAttribute(comp, ID);
	  }else{
		  return (String)map.get(ID);//只支持Map
	  }
  }
  private String getStringValue(String str){
  	//"abc" => abc
  	int len = str.length();
  	// Drops the first and last characters, which are the quote delimiters kept in STRING token
  	// text.
  	return str.substring(1, len - 1);
  }

protected LogicExpression(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public LogicExpression(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected LogicExpression(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public LogicExpression(TokenStream lexer) {
  this(lexer,2);
}

public LogicExpression(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

	public final boolean  expression(
		HTMLBasicComponent comp, Map map
	) throws RecognitionException, TokenStreamException {
		boolean result = false;
		
		try {      // for error handling
			boolean	a, b;
			a=comparator(comp,map);
			// There is no precedence: operators combine strictly left to right, and every
			// comparison is evaluated because its tokens must be consumed. For example, true or
			// false and false gives (true or false) and false = false.
			result = a;
			{
			_loop14:
			do {
				switch ( LA(1)) {
				case AND:
				{
					match(AND);
					b=comparator(comp,map);
					result = result && b;
					break;
				}
				case OR:
				{
					match(OR);
					b=comparator(comp,map);
					result = result || b;
					break;
				}
				default:
				{
					break _loop14;
				}
				}
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_0);
		}
		return result;
	}
	
	public final boolean  comparator(
		HTMLBasicComponent comp, Map map
	) throws RecognitionException, TokenStreamException {
		boolean result = false;
		
		try {      // for error handling
			// Both tokens are needed to choose the branch, because every comparison begins with
			// STRING or ID; the second token names the operator.
			if (((LA(1)==STRING||LA(1)==ID) && (LA(2)==EQUAL))) {
				String a,b;
				a=item(comp,map);
				match(EQUAL);
				b=item(comp,map);
				// EQUAL and NOTEQUAL compare text exactly, while the ordering operators parse both
				// sides as doubles: "1.0" = "1" is false, yet "1.0" >= "1" and "1.0" <= "1" are
				// both true.
				result = a.equals(b);
			}
			else if (((LA(1)==STRING||LA(1)==ID) && (LA(2)==NOTEQUAL))) {
				String a,b;
				a=item(comp,map);
				match(NOTEQUAL);
				b=item(comp,map);
				result = !a.equals(b);
			}
			else if (((LA(1)==STRING||LA(1)==ID) && (LA(2)==GT))) {
				String a,b;
				a=item(comp,map);
				match(GT);
				b=item(comp,map);
				result = Double.parseDouble(a) > Double.parseDouble(b);
			}
			else if (((LA(1)==STRING||LA(1)==ID) && (LA(2)==GE))) {
				String a,b;
				a=item(comp,map);
				match(GE);
				b=item(comp,map);
				result = Double.parseDouble(a) >= Double.parseDouble(b);
			}
			else if (((LA(1)==STRING||LA(1)==ID) && (LA(2)==LT))) {
				String a,b;
				a=item(comp,map);
				match(LT);
				b=item(comp,map);
				result = Double.parseDouble(a) < Double.parseDouble(b);
			}
			else if (((LA(1)==STRING||LA(1)==ID) && (LA(2)==LE))) {
				String a,b;
				a=item(comp,map);
				match(LE);
				b=item(comp,map);
				result = Double.parseDouble(a) <= Double.parseDouble(b);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_1);
		}
		return result;
	}
	
	public final String  item(
		HTMLBasicComponent comp, Map map
	) throws RecognitionException, TokenStreamException {
		String result = "";
		
		Token  v1 = null;
		Token  v2 = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			{
				v1 = LT(1);
				match(STRING);
				result = getStringValue(v1.getText());
				break;
			}
			case ID:
			{
				v2 = LT(1);
				match(ID);
				result = getValue(comp,map,v2.getText());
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
			recover(ex,_tokenSet_2);
		}
		return result;
	}
	
	
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"and\"",
		"\"or\"",
		"EQUAL",
		"NOTEQUAL",
		"GT",
		"GE",
		"LT",
		"LE",
		"STRING",
		"ID",
		"WS"
	};
	
	/**
	 * Recovery sets: after an error, recover skips tokens until it reaches one in the set given
	 * for that rule.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 50L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 4082L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}
