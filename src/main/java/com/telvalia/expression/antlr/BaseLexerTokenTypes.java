// $ANTLR 2.7.7 (20060906): "BaseLexer.g" -> "BaseLexer.java"$

package com.telvalia.expression.antlr;

public interface BaseLexerTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int ADD = 4;
	int SUB = 5;
	int MULT = 6;
	int DIV = 7;
	int ID = 8;
	int NUMBER = 9;
	int PARAMS = 10;
	int LEFT = 11;
	int RIGHT = 12;
	/**
	 * Never returned by nextToken: mWS always switches its type to Token.SKIP, so whitespace is
	 * dropped.
	 */
	int WS = 13;
}
