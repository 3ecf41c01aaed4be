/*
 * Token type codes for ObjectExpression and its lexer; ObjectExpression shadows GE, LT, LE, EQ and
 * NE with private byte constants.
 */
package com.telvalia.expression.antlr;

public interface ObjectExpressionTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int ADD = 4;
	int STRING = 5;
	int DOT = 6;
	int ID = 7;
	int MLEFT = 8;
	int MRIGHT = 9;
	int BETWEEN = 10;
	int LEFT = 11;
	int COMMA = 12;
	int RIGHT = 13;
	int GR = 14;
	int LT = 15;
	int GE = 16;
	int LE = 17;
	int EQ = 18;
	int NE = 19;
	int GT = 20;
}
