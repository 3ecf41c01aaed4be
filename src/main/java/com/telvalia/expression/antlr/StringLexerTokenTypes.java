// $ANTLR 2.7.7 (20060906): "StringLexer.g" -> "StringLexer.java"$

package com.telvalia.expression.antlr;

/**
 * Token type codes StringLexer gives its tokens. They match StringExpressionTokenTypes one for
 * one, which the parser depends on.
 */
public interface StringLexerTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int PARAMS = 4;
	int ID = 5;
	int LEFT = 6;
	int RIGHT = 7;
	int COMMA = 8;
	int STRING = 9;
	int NUMBER = 10;
	int ADD = 11;
	int WS = 12;
}
