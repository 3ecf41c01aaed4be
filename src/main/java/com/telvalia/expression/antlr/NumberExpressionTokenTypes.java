/*
 * Token type codes shared between NumberExpression and its lexer; _tokenNames is indexed by them.
 */
package com.telvalia.expression.antlr;

public interface NumberExpressionTokenTypes {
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
	int WS = 13;
}
