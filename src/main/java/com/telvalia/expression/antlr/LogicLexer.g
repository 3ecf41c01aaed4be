// Generate the Java beside this grammar, from this folder:
//   java -Dfile.encoding=ISO-8859-1 -cp antlr-2.7.7.jar antlr.Tool LogicLexer.g
// ANTLR 2 reads a grammar as 8-bit text, so ISO-8859-1 passes the UTF-8 comments through unchanged.
// The token numbers come from LogicExpressionTokenTypes.txt.
// The .smap file that ANTLR also writes is not kept.

header {
package com.telvalia.expression.antlr;
}

/**
 * 逻辑表达式的词法分析器，为LogicExpression提供记号。
 * 例如：status='通过' and amount>=1000 or type<>'2'
 * 标识符是属性名，可以是中文，可以带点；and、or是关键字，不分大小写。
 * 常量用单引号或双引号括起来；不带引号的数也是常量，如 1000 与 '1000' 相同。
 * 比较符：= 或 ==，!= 或 <>，>，>=，<，<=。
 */
class LogicLexer extends Lexer;

options {
	// 记号编号取自LogicExpressionTokenTypes.txt，与LogicExpressionTokenTypes一致
	importVocab = LogicExpression;
	k = 1;
	testLiterals = false;
	caseSensitiveLiterals = false;
	charVocabulary = '\u0003'..'\ufffe';
}

// 空白，含全角空格
WS
	: ( ' ' | '\t' | '\r' | '\n' | '\u3000' )+
	  { $setType(Token.SKIP); }
	;

EQUAL
	: '=' ( '=' )?
	;

NOTEQUAL
	: "!="
	;

GT
	: '>' ( '=' { $setType(GE); } )?
	;

LT
	: '<' ( '=' { $setType(LE); } | '>' { $setType(NOTEQUAL); } )?
	;

// 解析器去掉首尾各一个字符取值，所以不带引号的数补上一对单引号
STRING
	: '\'' ( ~'\'' )* '\''
	| '"' ( ~'"' )* '"'
	| ( '-' )? ( '0'..'9' )+ ( '.' ( '0'..'9' )+ )?
	  { String number = $getText; $setText("'" + number + "'"); }
	;

// 属性名；文本为and或or时是关键字
ID
	options { testLiterals = true; }
	: ( 'a'..'z' | 'A'..'Z' | '_' | '\u0080'..'\u2fff' | '\u3001'..'\ufffe' )
	  ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' | '.' | '\u0080'..'\u2fff' | '\u3001'..'\ufffe' )*
	;
