/*
 * Recognises object path text: terms joined by ADD, each term a string literal or a dotted chain
 * of IDs, and each ID optionally followed by bracketed conditions. Conditions compare two
 * expressions with an operator or use a BETWEEN form with two bounds. The rules mostly check
 * structure, and only condition calls compare to set its result. Every rule reports syntax errors
 * and skips tokens up to its follow set, then returns its current result. There is no guessing
 * mode. Private byte constants reuse the names of several token types, so token references to
 * those names are qualified with ObjectExpressionTokenTypes.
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

public class ObjectExpression extends LLkParser       implements ObjectExpressionTokenTypes
 {

	/**
	 * Compares with String.compareTo, which orders by character code, not by number: "10" vs "9"
	 * gives LT true because '1' sorts before '9'. An unknown operator code returns false.
	 */
	private boolean compare(String str1, String str2, byte oper)
	{
		int result = str1.compareTo(str2);
		switch(oper){
		case GE:
			return result>=0?true:false;
		case GT:
			return result>0?true:false;
		case LE:
			return result<=0?true:false;
		case LT:
			return result<0?true:false;
		case EQ:
			return result==0?true:false;
		case NE:
			return result!=0?true:false;
		default:
			return false;
		}
	}
	// these private constants hide the token types of the same name
	private static final byte GE = 0;
	/**
	 * Operator codes 0 to 5 are selectors for compare, unrelated to the token type values.
	 */
	private static final byte GT = 1;
	private static final byte LE = 2;
	private static final byte LT = 3;
	private static final byte EQ = 4;
	private static final byte NE = 5;
protected ObjectExpression(TokenBuffer tokenBuf, int k) {
	super(tokenBuf,k);
	tokenNames = _tokenNames;
}

public ObjectExpression(TokenBuffer tokenBuf) {
	this(tokenBuf,1);
}

protected ObjectExpression(TokenStream lexer, int k) {
	super(lexer,k);
	tokenNames = _tokenNames;
}

public ObjectExpression(TokenStream lexer) {
	this(lexer,1);
}

public ObjectExpression(ParserSharedInputState state) {
	super(state,1);
	tokenNames = _tokenNames;
}

	/**
	 * Parses one expressionItem and then one more after each ADD token.
	 */
	public final String  expression() throws RecognitionException, TokenStreamException {
		String result = null;
		
		
		try {      // for error handling
			expressionItem();
			{
			_loop20:
			do {
				if ((LA(1)==ADD)) {
					match(ADD);
					expressionItem();
				}
				else {
					break _loop20;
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
	
	/**
	 * A term starts either with a STRING token or with an ID that begins a path; any other token
	 * is a syntax error.
	 */
	public final String  expressionItem() throws RecognitionException, TokenStreamException {
		String result = null;
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			{
				match(STRING);
				break;
			}
			case ID:
			{
				objectPathItem();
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
			recover(ex,_tokenSet_1);
		}
		return result;
	}
	
	/**
	 * Parses objectItem, then one more objectItem after each DOT, as in ID DOT ID DOT ID.
	 */
	public final String  objectPathItem() throws RecognitionException, TokenStreamException {
		String result = null;
		
		
		try {      // for error handling
			objectItem();
			{
			_loop25:
			do {
				if ((LA(1)==DOT)) {
					match(DOT);
					objectItem();
				}
				else {
					break _loop25;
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
	
	/**
	 * Parses an ID followed by zero or more MLEFT condition MRIGHT groups, so one name can carry
	 * several bracketed filters.
	 */
	public final Object  objectItem() throws RecognitionException, TokenStreamException {
		Object result = null;
		
		
		try {      // for error handling
			match(ID);
			{
			_loop35:
			do {
				if ((LA(1)==MLEFT)) {
					match(MLEFT);
					condition();
					match(MRIGHT);
				}
				else {
					break _loop35;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_2);
		}
		return result;
	}
	
	/**
	 * A comparison parses an expression, an operator and a second expression, then sets the result
	 * from compare. BETWEEN writes its token text to standard output and parses LEFT expression
	 * COMMA expression RIGHT without setting the result.
	 */
	public final boolean  condition() throws RecognitionException, TokenStreamException {
		boolean result = false;
		
		Token  b = null;
		
		try {      // for error handling
			{
			if ((LA(1)==STRING||LA(1)==ID)) {
				{
				String e1 = expression();
				{
				switch ( LA(1)) {
				case GR:
				// Qualified because the private byte constants LT, GE, LE, EQ and NE shadow the
				// token types here.
				case ObjectExpressionTokenTypes.LT:
				case ObjectExpressionTokenTypes.GE:
				case ObjectExpressionTokenTypes.LE:
				case ObjectExpressionTokenTypes.EQ:
				case ObjectExpressionTokenTypes.NE:
				{
					byte op = operator();
					String e2 = expression();
					result = compare(e1, e2, op);
					break;
				}
				case BETWEEN:
				{
					b = LT(1);
					match(BETWEEN);
					System.out.println(b.getText());
					match(LEFT);
					expression();
					match(COMMA);
					expression();
					match(RIGHT);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				}
			}
			else if ((LA(1)==ID)) {
				objectItem();
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_3);
		}
		return result;
	}
	
	/**
	 * Maps an operator token to a compare code; the GR token gives code GT, and the GT token type
	 * is not accepted.
	 */
	public final byte  operator() throws RecognitionException, TokenStreamException {
		byte result = 0;
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case GR:
			{
				match(GR);
				result=GT;
				break;
			}
			case ObjectExpressionTokenTypes.LT:
			{
				match(ObjectExpressionTokenTypes.LT);
				result=LT;
				break;
			}
			case ObjectExpressionTokenTypes.GE:
			{
				match(ObjectExpressionTokenTypes.GE);
				result=GE;
				break;
			}
			case ObjectExpressionTokenTypes.LE:
			{
				match(ObjectExpressionTokenTypes.LE);
				result=LE;
				break;
			}
			case ObjectExpressionTokenTypes.EQ:
			{
				match(ObjectExpressionTokenTypes.EQ);
				result=EQ;
				break;
			}
			case ObjectExpressionTokenTypes.NE:
			{
				match(ObjectExpressionTokenTypes.NE);
				result=NE;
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
			recover(ex,_tokenSet_4);
		}
		return result;
	}
	
	
	/**
	 * Indexed by token type code, so entry 14 is "GR"; used in error messages.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"ADD",
		"STRING",
		"DOT",
		"ID",
		"MLEFT",
		"MRIGHT",
		"BETWEEN",
		"LEFT",
		"COMMA",
		"RIGHT",
		"GR",
		"LT",
		"GE",
		"LE",
		"EQ",
		"NE",
		"GT"
	};
	
	/**
	 * Follow sets that recover uses as stopping points while skipping input after a syntax error.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 1046016L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 1046032L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 1046096L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 512L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 160L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	
	}
