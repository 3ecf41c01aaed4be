/*
 * Integer token types for LogicExpression; each value indexes its display name in _tokenNames, for
 * example AND = 4 matching "and".
 */
package com.telvalia.expression.antlr;

public interface LogicExpressionTokenTypes
{
	public final static int EOF = 1;
	public final static int NULL_TREE_LOOKAHEAD = 3;
	public final static int AND = 4;
	public final static int OR = 5;
	public final static int EQUAL = 6;
	public final static int NOTEQUAL = 7;
	public final static int GT = 8;
	public final static int GE = 9;
	public final static int LT = 10;
	public final static int LE = 11;
	public final static int STRING = 12;
	public final static int ID = 13;
	public final static int WS = 14;

	
}
