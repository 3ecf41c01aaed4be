/*
 * Integer token types for MultiValueExpression; each value indexes its name in _tokenNames, so
 * PARAMS = 4 matches "PARAMS".
 */
package com.telvalia.expression.antlr;

public interface MultiValueExpressionTokenTypes
{
	public final static int EOF = 1;
	public final static int NULL_TREE_LOOKAHEAD = 3;
	public final static int PARAMS = 4;
	public final static int ID = 5;
	public final static int LEFT = 6;
	public final static int RIGHT = 7;
	public final static int COMMA = 8;
	public final static int STRING = 9;
	public final static int NUMBER = 10;
	public final static int WS = 11;
}
