// Generate the Java beside this grammar, from this folder:
//   java -Dfile.encoding=ISO-8859-1 -cp antlr-2.7.7.jar antlr.Tool StringLexer.g
// ANTLR 2 reads a grammar as 8-bit text, so ISO-8859-1 passes the UTF-8 comments through unchanged.
// The token numbers come from StringExpressionTokenTypes.txt (generate StringExpression.g first).
// The .smap file that ANTLR also writes is not kept.

header {
package com.telvalia.expression.antlr;
}

/**
 * 字符串表达式的词法分析器，为StringExpression提供记号。
 * 例如：'HT-' + #date format=yyyy# + cutlast(#attrname=code#, 2)
 * 参数写在一对#之间；字符串用单引号或双引号括起来；数可以带负号；标识符是函数名，可以是中文。
 */
class StringLexer extends Lexer;

options {
	// 记号编号取自StringExpression.g生成的StringExpressionTokenTypes.txt
	importVocab = StringExpression;
	k = 1;
	testLiterals = false;
	charVocabulary = '\u0003'..'\ufffe';
}

// 空白，含全角空格
WS
	: ( ' ' | '\t' | '\r' | '\n' | '\u3000' )+
	  { $setType(Token.SKIP); }
	;

LEFT : '(' ;

RIGHT : ')' ;

COMMA : ',' ;

ADD : '+' ;

// 参数，保留首尾的#，解析器去掉它们后交给参数处理器
PARAMS
	: '#' ( ~'#' )* '#'
	;

// 保留首尾的引号，解析器去掉它们
STRING
	: '\'' ( ~'\'' )* '\''
	| '"' ( ~'"' )* '"'
	;

// 解析器取原文
NUMBER
	: ( '-' )? ( '0'..'9' )+ ( '.' ( '0'..'9' )+ )?
	;

// 函数名，以字母、下划线或非ASCII字符开头（全角空格除外）
ID
	: ( 'a'..'z' | 'A'..'Z' | '_' | '\u0080'..'\u2fff' | '\u3001'..'\ufffe' )
	  ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '\u0080'..'\u2fff' | '\u3001'..'\ufffe' )*
	;
