/*
 * Evaluates arithmetic text to a double by recursive descent over a token stream, one method per
 * precedence level. The expression method handles + and -, mulDiv handles * and /, item picks
 * between a plain operand and one followed by a unit name, and baseItem reads a number, a
 * parameter or a parenthesised sub-expression. The variables map, user, component and element are
 * passed unchanged down every call so that parameter lookup in process can use them. The inherited
 * inputState.guessing counter is raised while item tries an alternative ahead of time. While it is
 * raised, no value is computed and errors are rethrown rather than reported.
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
import com.telvalia.expression.paramprocessor.NoFitValueException;
import com.telvalia.expression.unit.UnitProcessorFactory;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class NumberExpression extends LLkParser       implements NumberExpressionTokenTypes
 {

  	/**
  	 * Shared by all instances; only used to log parameters that could not be resolved.
  	 */
  	private static final Logger log4j = Logger.getLogger(NumberExpression.class);

	/**
	 * Resolves a parameter name to a number through ParamProcessorFactory, using "0" when
	 * resolution throws NoFitValueException or yields null or blank text; any other non-numeric
	 * text makes parseDouble throw NumberFormatException out of the parser.
	 */
	private double process(String str, Map variables, User loginUser, HTMLBasicComponent component, Element elem) {
		String value = "0";
		try {
			value = ParamProcessorFactory.getInstance().process(str, variables, loginUser, component, elem);
		} catch (NoFitValueException e) {
			log4j.warn(e.getMessage());
		}
		if (value == null || value.trim().equals(""))
			value = "0";
		return Double.parseDouble(value);
	}

	/**
	 * Drops the first and last character of the token text, so a five-character token yields its
	 * middle three; text shorter than two characters makes substring throw.
	 */
	private String getParamString(String str){
		int len = str.length();
		return str.substring(1, len - 1);//去掉首尾字符
	}
/**
 * The protected constructors take the lookahead depth; the public ones fix it at 1, which is all
 * the LA(1) tests below use.
 */
protected NumberExpression(TokenBuffer tokenBuf, int k) {
	super(tokenBuf,k);
	tokenNames = _tokenNames;
}

public NumberExpression(TokenBuffer tokenBuf) {
	this(tokenBuf,1);
}

protected NumberExpression(TokenStream lexer, int k) {
	super(lexer,k);
	tokenNames = _tokenNames;
}

public NumberExpression(TokenStream lexer) {
	this(lexer,1);
}

/**
 * Lets this parser share token position and guessing state with another parser.
 */
public NumberExpression(ParserSharedInputState state) {
	super(state,1);
	tokenNames = _tokenNames;
}

	/**
	 * Sums mulDiv results left to right, so "8-3-2" gives (8-3)-2 = 3. When not guessing, a syntax
	 * error is reported and tokens are skipped up to the _tokenSet_0 set, and the partial sum is
	 * returned. While guessing, the error is rethrown so the caller's trial fails.
	 */
	public final double  expression(
		Map variables, User loginUser, HTMLBasicComponent component, Element elem
	) throws RecognitionException, TokenStreamException {
		double result = 0;
		
		double b;
		
		try {      // for error handling
			result=mulDiv(variables, loginUser, component, elem);
			{
			_loop4:
			do {
				switch ( LA(1)) {
				case ADD:
				{
					match(ADD);
					b=mulDiv(variables, loginUser, component, elem);
					if ( inputState.guessing==0 ) {
						result += b;
					}
					break;
				}
				case SUB:
				{
					match(SUB);
					b=mulDiv(variables, loginUser, component, elem);
					if ( inputState.guessing==0 ) {
						result -= b;
					}
					break;
				}
				default:
				{
					break _loop4;
				}
				}
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		return result;
	}
	
	/**
	 * Folds item results left to right with * and /, giving them tighter binding than + and -, so
	 * "2+3*4" is 14.
	 */
	public final double  mulDiv(
		Map variables, User loginUser, HTMLBasicComponent component, Element elem
	) throws RecognitionException, TokenStreamException {
		double result = 0;
		
		double b;
		
		try {      // for error handling
			result=item(variables, loginUser, component, elem);
			{
			_loop8:
			do {
				switch ( LA(1)) {
				case MULT:
				{
					match(MULT);
					b=item(variables, loginUser, component, elem);
					if ( inputState.guessing==0 ) {
						result *= b;
					}
					break;
				}
				case DIV:
				{
					match(DIV);
					b=item(variables, loginUser, component, elem);
					if ( inputState.guessing==0 ) {
						// Division by zero yields 0 instead of Infinity or NaN: "6/0" is 0 and
						// "6/0*2" is 0.
						result =b==0?0:result/b;
					}
					break;
				}
				default:
				{
					break _loop8;
				}
				}
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_1);
			} else {
			  throw ex;
			}
		}
		return result;
	}
	
	/**
	 * Chooses between unitItem and baseItem by a trial parse: it marks the position, parses a
	 * baseItem followed by ID with guessing raised, then rewinds. The operand is therefore read
	 * twice when a unit follows, but process is only called on the real pass.
	 */
	public final double  item(
		Map variables, User loginUser, HTMLBasicComponent component, Element elem
	) throws RecognitionException, TokenStreamException {
		double result=0;
		
		
		try {      // for error handling
			boolean synPredMatched13 = false;
			// NUMBER, PARAMS and LEFT are consecutive codes (9 to 11), so this range check accepts
			// exactly the three operand starts.
			if (((LA(1) >= NUMBER && LA(1) <= LEFT))) {
				int _m13 = mark();
				synPredMatched13 = true;
				inputState.guessing++;
				try {
					{
					baseItem(variables, loginUser, component, elem);
					match(ID);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched13 = false;
				}
				// Rewinding and lowering guessing happen whether or not the trial matched, so the
				// real parse always restarts at the operand.
				rewind(_m13);
				inputState.guessing--;
			}
			if ( synPredMatched13 ) {
				result=unitItem(variables, loginUser, component, elem);
			}
			else if ((LA(1) >= NUMBER && LA(1) <= LEFT)) {
				result=baseItem(variables, loginUser, component, elem);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
			  throw ex;
			}
		}
		return result;
	}
	
	/**
	 * Produces one operand value: a NUMBER literal parsed as a double, a PARAMS token resolved
	 * through process, or a bracketed expression evaluated recursively.
	 */
	public final double  baseItem(
		Map variables, User loginUser, HTMLBasicComponent component, Element elem
	) throws RecognitionException, TokenStreamException {
		double result = 0;
		
		Token  v = null;
		Token  p = null;
		double b;
		
		try {      // for error handling
			switch ( LA(1)) {
			case NUMBER:
			{
				v = LT(1);
				match(NUMBER);
				if ( inputState.guessing==0 ) {
					result = Double.parseDouble(v.getText());
				}
				break;
			}
			case PARAMS:
			{
				p = LT(1);
				match(PARAMS);
				if ( inputState.guessing==0 ) {
					result = process(getParamString(p.getText()), variables, loginUser, component, elem);
				}
				break;
			}
			case LEFT:
			{
				match(LEFT);
				// Recursing into expression lets brackets override precedence, so "(2+3)*4" is 20.
				b=expression(variables, loginUser, component, elem);
				match(RIGHT);
				if ( inputState.guessing==0 ) {
					result = b;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_3);
			} else {
			  throw ex;
			}
		}
		return result;
	}
	
	/**
	 * Parses an operand followed by an ID token, then passes the unit text and the operand value
	 * to UnitProcessorFactory, whose return value replaces the result.
	 */
	public final double  unitItem(
		Map variables, User loginUser, HTMLBasicComponent component, Element elem
	) throws RecognitionException, TokenStreamException {
		double result = 0;
		
		Token  u = null;
		
		try {      // for error handling
			result=baseItem(variables, loginUser, component, elem);
			u = LT(1);
			match(ID);
			if ( inputState.guessing==0 ) {
				result = UnitProcessorFactory.getInstance().process(
				u.getText(), result);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
			  throw ex;
			}
		}
		return result;
	}
	
	
	/**
	 * Indexed by token type code, so entry 4 is "ADD"; used in error messages.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"ADD",
		"SUB",
		"MULT",
		"DIV",
		"ID",
		"NUMBER",
		"PARAMS",
		"LEFT",
		"RIGHT",
		"WS"
	};
	
	/**
	 * Each set lists the tokens that may follow a rule; recover skips input until one of them
	 * appears.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 4096L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4144L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 4336L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 4592L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	
	}
