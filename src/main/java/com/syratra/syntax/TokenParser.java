/*
 * Splits a byte stream into simple tokens. getChar reads through a 1024-byte buffer refilled from
 * the stream and honours a one-byte pushback set by putChar. getWord skips whitespace and
 * dispatches on the first byte to read a number, a label starting with a letter, a run of
 * operators or a single mark, and each reader pushes back the byte that ended it. parseWord builds
 * on getWord to read a quoted string. The end of input surfaces as StreamEndException from getChar
 * rather than as a token.
 */
package com.syratra.syntax;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 词法分析类，把数据解析成token，以方便句法分析使用到
 *
 */
public class TokenParser implements Serializable {
	private static final long serialVersionUID = 6698565984354488534L;
	/**
     * 存放数据的buffer
     */
    private byte[] buffer = new byte[1024];
    /**
     * buffer的当前长度
     */
    private int bufferCount = 0;
    /**
     * 顾得当前的字节的指针
     */
    private int point = -1;
    /**
     * 副本点，用来存放被顾得但却不需要的字节的值
     */
    private byte backChar = -1;
    /**
     * 输入流
     */
    private InputStream is;

    /**
     * 构造函数
     */
    public TokenParser(){}
    
    /**
     * Reads the first block during construction, so this blocks until the stream delivers data or
     * ends.
     */
    public TokenParser(InputStream is) throws IOException {
    	this.is = is;
    	bufferCount = is.read(buffer);
    }

    /**
     * 取当前的字节数，判断buffer的大小，即判断点point是否和buffer的大小想等。如果相等就再次从流中读取数据到buffer中，否侧直接返回数据。
     */
    public byte getChar() throws Exception{
        // A pushed-back byte is returned first and the slot is cleared, with -1 marking it as
        // empty.
        if (backChar != -1) {
            byte  t  = backChar;
            backChar = -1;
            return t;
        }
        // Refills once point reaches the last filled index: after a 5-byte read, indexes 0 to 4
        // are returned before the next read. Zero-length reads are repeated, and a -1 read ends
        // the stream.
        if (point >= bufferCount -1) {
        	bufferCount = is.read(buffer);
        	while ( bufferCount == 0) {
        		bufferCount = is.read(buffer);
        	}
        	if ( bufferCount == -1)
        		throw new StreamEndException();
        	point = -1;
        }
        point++;
        return buffer[point];
    }

    /**
     * 取出一个单词
     *  @return Token 返回getWord的结果
     */
    public Token getWord() throws Exception{
        byte t = getChar();
        while (t != -1 && Character.isWhitespace((char) t))
            t = getChar();
        // getChar throws at end of input rather than returning -1, so this branch is reached only
        // for a byte whose value is -1.
        if (t == -1)
            return new Token("","end");
        if (Character.isDigit((char) t)) {
            return getNumber(t);
        } else if (Character.isLowerCase((char) t) ||Character.isUpperCase((char) t)) {
            return getLaber(t);
        } else if (isOperator((char) t)) {
            return getOperator(t);
        } else if (isMark((char) t)) {
        	String token = ( (char) t) + "";
            return new Token(token,"mark");
        } else
            return new Token("","end");
    }

    /**
     * 调用此函数前, 必须先调用 getChar. 返回数字的token
     * 格式为： number -> digit digit*
     * @param t byte
     * @return Token
     */
    public Token getNumber(byte t) throws Exception{
        String token = ( (char) t) + "";
        t = getChar();
        // Reads the longest run of digits and pushes back the first non-digit, e.g. "12+" gives
        // "12" and the next getChar returns '+'.
        while (Character.isDigit((char) t)) {
            token += (char) t;
            t = getChar();
        }
        putChar(t);
        return new Token(token,"number");
    }

    /**
     * 放回一个字节，下次调用getChar时返回该字节
     *
     * @param t byte
     */
    public void putChar(byte t) {
        backChar = t;
    }
    
    /**
     * 取得一个标签
     * 每一个标签，标识符长度不限， 只能以<br>
     * 字母开头，数据位以下组成：<br>
     * digit -> 0 || 1 … || 9 <br>
     * letter-> a || b … z || A … Z <br>
     * idendentify->letter(letter | digit) *<br>
     *
     * @return Token
     * @throws Exception
     */
    public Token getLaber(byte t) throws Exception{
    	String token = ( (char) t) + "";
        t = getChar();
        while (Character.isDigit( (char) t) || Character.isLowerCase( (char) t) ||Character.isUpperCase( (char) t) ) {
            token += (char) t;
            t = getChar();
        }
        putChar(t);
        return new Token(token,"lable");
    }
    /**
     * 判断是否为标点符号
     * @param c char
     * @return boolean
     * @throws Exception
     */
    public boolean isMark(char c) throws Exception{
        String strMark = "\".',;{}[]()";
        if (strMark.indexOf(c) != -1)
            return true;
        return false;
    }
    
    /**
     * 判断是否为操作符
     *
     * @param c char
     * @return boolean
     * @throws Exception
     */
    public boolean isOperator(char c) throws Exception{
        String strOprator = "+-*/%&|!<>^~=";
        if (strOprator.indexOf(c) != -1)
            return true;
        return false;
    }

    
    /**
     * 调用此函数前, 必须先调用 getChar. 返回操作符的token
     * @param t byte
     * @return Token
     */
    public Token getOperator(byte t) throws Exception{
        String token = ( (char) t) + "";
        t = getChar();
        // Operator bytes are joined greedily, so "<=", and also "=-", become one token.
        while (isOperator( (char) t)) {
            token += (char) t;
            t = getChar();
        }
        putChar(t);
        return new Token(token,"Operator");
    }

    /**
     * @return byte[]
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * @return int
     */
    public int getBufferCount() {
        return bufferCount;
    }

    /**
     * @return InputStream
     */
    public InputStream getIs() {
        return is;
    }

    /**
     * 读一个在""之间的字符串
     * @throws Exception
     * @return Token
     */
    public Token parseWord() throws Exception {
        Token token = getWord();
        String text = "";
        if (token.getContext().equals("\"")) {
            token = getWord();
            // Tokens between the quotes are concatenated with no separator, so whitespace is lost:
            // "ab cd" yields "abcd". If the first token is not a quote, it is consumed and an
            // empty string token is returned.
            while (!token.getContext().equals("\"") && !token.getType().equals("end")) {
                text = text +token.getContext();
                token = getWord();
            }
        }
        return new Token(text,"string");

    }
  
}
