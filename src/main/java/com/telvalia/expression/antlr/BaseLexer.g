// Generate the Java beside this grammar, from this folder:
//   java -Dfile.encoding=ISO-8859-1 -cp antlr-2.7.7.jar antlr.Tool BaseLexer.g
// ANTLR 2 reads a grammar as 8-bit text, so ISO-8859-1 passes the UTF-8 comments through unchanged.
// The token numbers come from NumberExpressionTokenTypes.txt.
// The .smap file that ANTLR also writes is not kept.

header {
package com.telvalia.expression.antlr;
}

/**
 * 数值表达式的词法分析器，为NumberExpression提供记号。
 * 例如：#attrname=price# * (#attrname=amount# + 2) / 10000 万元
 * 参数写在一对#之间，整个参数（连同两个#）是一个PARAMS记号；
 * 数字是无符号的十进制数；跟在操作数后面的标识符是单位名，可以是中文。
 */
class BaseLexer extends Lexer;

options {
	// 记号编号取自NumberExpressionTokenTypes.txt，与NumberExpressionTokenTypes一致
	importVocab = NumberExpression;
	k = 1;
	testLiterals = false;
	charVocabulary = '\u0003'..'\ufffe';
}

// 空白，含全角空格
WS
	: ( ' ' | '\t' | '\r' | '\n' | '\u3000' )+
	  { $setType(Token.SKIP); }
	;

ADD : '+' ;

SUB : '-' ;

MULT : '*' ;

DIV : '/' ;

LEFT : '(' ;

RIGHT : ')' ;

// 无符号数，文本直接交给Double.parseDouble，如 12、12.5、.5
NUMBER
	: ( '0'..'9' )+ ( '.' ( '0'..'9' )* )?
	| '.' ( '0'..'9' )+
	;

// 参数，保留首尾的#，解析器去掉它们后交给参数处理器
PARAMS
	: '#' ( ~'#' )* '#'
	;

// 单位名，以字母、下划线或非ASCII字符开头（全角空格除外）
ID
	: ( 'a'..'z' | 'A'..'Z' | '_' | '\u0080'..'\u2fff' | '\u3001'..'\ufffe' )
	  ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '\u0080'..'\u2fff' | '\u3001'..'\ufffe' )*
	;
