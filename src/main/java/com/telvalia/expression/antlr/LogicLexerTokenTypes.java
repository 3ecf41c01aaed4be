// $ANTLR 2.7.7 (20060906): "LogicLexer.g" -> "LogicLexer.java"$

package com.telvalia.expression.antlr;

public interface LogicLexerTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * AND and OR must stay equal to the numbers LogicLexer puts in its literals table for and and
	 * or.
	 */
	int AND = 4;
	int OR = 5;
	int EQUAL = 6;
	int NOTEQUAL = 7;
	int GT = 8;
	int GE = 9;
	int LT = 10;
	int LE = 11;
	int STRING = 12;
	int ID = 13;
	int WS = 14;
}
