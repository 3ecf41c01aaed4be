// $ANTLR 2.7.7 (20060906): "StringLexer.g" -> "StringLexer.java"$

package com.telvalia.expression.antlr;

import java.io.InputStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.ANTLRException;
import java.io.Reader;
import java.util.Hashtable;
import antlr.CharScanner;
import antlr.InputBuffer;
import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.Token;
import antlr.CommonToken;
import antlr.RecognitionException;
import antlr.NoViableAltForCharException;
import antlr.MismatchedCharException;
import antlr.TokenStream;
import antlr.ANTLRHashString;
import antlr.LexerSharedInputState;
import antlr.collections.impl.BitSet;
import antlr.SemanticException;

/**
 * 字符串表达式的词法分析器，为StringExpression提供记号。
 * 例如：'HT-' + #date format=yyyy# + cutlast(#attrname=code#, 2)
 * 参数写在一对#之间；字符串用单引号或双引号括起来；数可以带负号；标识符是函数名，可以是中文。
 */
public class StringLexer extends antlr.CharScanner implements StringLexerTokenTypes, TokenStream
 {
/**
 * An ANTLR ByteBuffer turns each byte of the stream into one character. The Reader form takes
 * characters as the Reader decodes them.
 */
public StringLexer(InputStream in) {
	this(new ByteBuffer(in));
}
public StringLexer(Reader in) {
	this(new CharBuffer(in));
}
public StringLexer(InputBuffer ib) {
	this(new LexerSharedInputState(ib));
}
/**
 * Every other constructor ends here.
 */
public StringLexer(LexerSharedInputState state) {
	super(state);
	// Identifiers are matched with case preserved. The literals table stays empty, so no
	// identifier is turned into a keyword type.
	caseSensitiveLiterals = true;
	setCaseSensitive(true);
	literals = new Hashtable();
}

/**
 * Returns one token per call, choosing the rule from the first character. Runs of whitespace are
 * skipped by looping, and end of input yields an EOF token.
 */
public Token nextToken() throws TokenStreamException {
	Token theRetToken=null;
tryAgain:
	for (;;) {
		Token _token = null;
		int _ttype = Token.INVALID_TYPE;
		// Clears the text buffer, so each rule's _begin is 0 and a token's text holds only its own
		// characters.
		resetText();
		try {   // for char stream error handling
			try {   // for lexical error handling
				switch ( LA(1)) {
				// Listing U+3000, the ideographic space, here lets full-width spaces separate
				// items just like ASCII blanks.
				case '\t':  case '\n':  case '\r':  case ' ':
				case '\u3000':
				{
					mWS(true);
					theRetToken=_returnToken;
					break;
				}
				case '(':
				{
					mLEFT(true);
					theRetToken=_returnToken;
					break;
				}
				case ')':
				{
					mRIGHT(true);
					theRetToken=_returnToken;
					break;
				}
				case ',':
				{
					mCOMMA(true);
					theRetToken=_returnToken;
					break;
				}
				case '+':
				{
					mADD(true);
					theRetToken=_returnToken;
					break;
				}
				case '#':
				{
					mPARAMS(true);
					theRetToken=_returnToken;
					break;
				}
				case '"':  case '\'':
				{
					mSTRING(true);
					theRetToken=_returnToken;
					break;
				}
				// A '-' always starts a number, never an operator. "-3" is one NUMBER token, "2-3"
				// lexes as NUMBER "2" and NUMBER "-3", and a lone "-" is an error, so a dash meant
				// as text goes in quotes, as in '-'.
				case '-':  case '0':  case '1':  case '2':
				case '3':  case '4':  case '5':  case '6':
				case '7':  case '8':  case '9':
				{
					mNUMBER(true);
					theRetToken=_returnToken;
					break;
				}
				default:
					// Any other character may start an identifier only if it is in _tokenSet_0.
					// Otherwise a character that is not end of input is rejected here.
					if ((_tokenSet_0.member(LA(1)))) {
						mID(true);
						theRetToken=_returnToken;
					}
				else {
					// uponEOF runs before the EOF token is built, and the parser's final
					// match(Token.EOF_TYPE) consumes that token.
					if (LA(1)==EOF_CHAR) {uponEOF(); _returnToken = makeToken(Token.EOF_TYPE);}
				else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
				}
				}
				// Only mWS leaves _returnToken null; the loop then starts a new token after the
				// skipped whitespace.
				if ( _returnToken==null ) continue tryAgain; // found SKIP token
				_ttype = _returnToken.getType();
				_returnToken.setType(_ttype);
				return _returnToken;
			}
			catch (RecognitionException e) {
				// nextToken may throw only TokenStreamException, so lexical errors are wrapped.
				// Callers of the parser receive them as TokenStreamException, not
				// RecognitionException.
				throw new TokenStreamRecognitionException(e);
			}
		}
		catch (CharStreamException cse) {
			// Read failures of the underlying input keep their IOException; other character-stream
			// errors keep only their message.
			if ( cse instanceof CharStreamIOException ) {
				throw new TokenStreamIOException(((CharStreamIOException)cse).io);
			}
			else {
				throw new TokenStreamException(cse.getMessage());
			}
		}
	}
}

	/**
	 * Consumes one or more of space, tab, CR, LF and U+3000 and produces no token. Characters
	 * between '#' or quote delimiters are read by mPARAMS and mSTRING, never here.
	 */
	public final void mWS(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		// _begin is the text length before this token, which is 0 after resetText in nextToken.
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = WS;
		int _saveIndex;
		
		{
		int _cnt3=0;
		_loop3:
		do {
			switch ( LA(1)) {
			case ' ':
			{
				match(' ');
				break;
			}
			case '\t':
			{
				match('\t');
				break;
			}
			case '\r':
			{
				match('\r');
				break;
			}
			case '\n':
			{
				match('\n');
				break;
			}
			case '\u3000':
			{
				match('\u3000');
				break;
			}
			default:
			{
				// Zero matches is an error, but nextToken calls this only on a blank. So the first
				// pass always matches, and the loop stops at the first non-blank.
				if ( _cnt3>=1 ) { break _loop3; } else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
			}
			}
			_cnt3++;
		} while (true);
		}
		// Marking the type as SKIP leaves _token null, which nextToken takes as a signal to read
		// the next token.
		_ttype = Token.SKIP;
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mLEFT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = LEFT;
		int _saveIndex;
		
		match('(');
		// Every rule ends this way: the token's text is the characters appended since _begin, here
		// just "(".
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mRIGHT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = RIGHT;
		int _saveIndex;
		
		match(')');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mCOMMA(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = COMMA;
		int _saveIndex;
		
		match(',');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mADD(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = ADD;
		int _saveIndex;
		
		match('+');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * Reads '#', then a run of characters, then a closing '#'. The token text keeps both '#' for
	 * StringExpression to strip.
	 */
	public final void mPARAMS(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = PARAMS;
		int _saveIndex;
		
		match('#');
		{
		_loop10:
		do {
			// Membership in _tokenSet_1 decides whether the body continues, and matchNot also
			// rejects '#', so a parameter's text can never contain '#'.
			if ((_tokenSet_1.member(LA(1)))) {
				matchNot('#');
			}
			else {
				break _loop10;
			}
			
		} while (true);
		}
		// The closing '#' is required; if the body stops at any other character, match throws
		// MismatchedCharException.
		match('#');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * The closing quote must be the same kind as the opening one, and there is no escape, so a
	 * string can never contain its own quote character. The token text keeps the quotes.
	 */
	public final void mSTRING(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = STRING;
		int _saveIndex;
		
		switch ( LA(1)) {
		case '\'':
		{
			match('\'');
			{
			_loop13:
			do {
				// _tokenSet_2 decides whether the single-quoted body continues, and _tokenSet_3
				// does the same for the double-quoted body.
				if ((_tokenSet_2.member(LA(1)))) {
					matchNot('\'');
				}
				else {
					break _loop13;
				}
				
			} while (true);
			}
			// match throws if the body stopped at anything other than a single quote.
			match('\'');
			break;
		}
		case '"':
		{
			match('"');
			{
			_loop15:
			do {
				if ((_tokenSet_3.member(LA(1)))) {
					matchNot('"');
				}
				else {
					break _loop15;
				}
				
			} while (true);
			}
			match('"');
			break;
		}
		default:
		{
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * Matches an optional '-', one or more digits, then optionally '.' followed by one or more
	 * digits. "7", "-12" and "3.50" are numbers, while "2." fails because a '.' must be followed
	 * by a digit.
	 */
	public final void mNUMBER(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = NUMBER;
		int _saveIndex;
		
		{
		// The sign is only peeked at: on a digit nothing is consumed here, and the loop below
		// reads that digit.
		switch ( LA(1)) {
		case '-':
		{
			match('-');
			break;
		}
		case '0':  case '1':  case '2':  case '3':
		case '4':  case '5':  case '6':  case '7':
		case '8':  case '9':
		{
			break;
		}
		default:
		{
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		}
		{
		int _cnt19=0;
		_loop19:
		do {
			if (((LA(1) >= '0' && LA(1) <= '9'))) {
				matchRange('0','9');
			}
			else {
				// At least one digit must follow the optional sign. Since nextToken routes only
				// '-' and digits here, this throws only after a '-' with no digit, as in "-x".
				if ( _cnt19>=1 ) { break _loop19; } else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
			}
			
			_cnt19++;
		} while (true);
		}
		{
		// Only one '.' is taken, decided by a single lookahead character, so "1.2.3" ends this
		// token after "1.2".
		if ((LA(1)=='.')) {
			match('.');
			{
			int _cnt22=0;
			_loop22:
			do {
				if (((LA(1) >= '0' && LA(1) <= '9'))) {
					matchRange('0','9');
				}
				else {
					if ( _cnt22>=1 ) { break _loop22; } else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
				}
				
				_cnt22++;
			} while (true);
			}
		}
		else {
		}
		
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * Reads an identifier: a first character that is a letter, '_', or in U+0080–U+2FFF or
	 * U+3001–U+FFFE, then any number of those characters or digits, such as "cutlast" or a
	 * function name written in Chinese.
	 */
	public final void mID(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = ID;
		int _saveIndex;
		
		{
		// A digit cannot come first, because nextToken sends a leading digit to mNUMBER.
		switch ( LA(1)) {
		case 'a':  case 'b':  case 'c':  case 'd':
		case 'e':  case 'f':  case 'g':  case 'h':
		case 'i':  case 'j':  case 'k':  case 'l':
		case 'm':  case 'n':  case 'o':  case 'p':
		case 'q':  case 'r':  case 's':  case 't':
		case 'u':  case 'v':  case 'w':  case 'x':
		case 'y':  case 'z':
		{
			matchRange('a','z');
			break;
		}
		case 'A':  case 'B':  case 'C':  case 'D':
		case 'E':  case 'F':  case 'G':  case 'H':
		case 'I':  case 'J':  case 'K':  case 'L':
		case 'M':  case 'N':  case 'O':  case 'P':
		case 'Q':  case 'R':  case 'S':  case 'T':
		case 'U':  case 'V':  case 'W':  case 'X':
		case 'Y':  case 'Z':
		{
			matchRange('A','Z');
			break;
		}
		case '_':
		{
			match('_');
			break;
		}
		default:
			// The two ranges leave out U+3000, which is whitespace, and U+FFFF, which ANTLR's
			// CharScanner uses as its end-of-input character, so neither can become part of a
			// name.
			if (((LA(1) >= '\u0080' && LA(1) <= '\u2fff'))) {
				matchRange('\u0080','\u2fff');
			}
			else if (((LA(1) >= '\u3001' && LA(1) <= '\ufffe'))) {
				matchRange('\u3001','\ufffe');
			}
		else {
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		}
		{
		_loop26:
		do {
			switch ( LA(1)) {
			case 'a':  case 'b':  case 'c':  case 'd':
			case 'e':  case 'f':  case 'g':  case 'h':
			case 'i':  case 'j':  case 'k':  case 'l':
			case 'm':  case 'n':  case 'o':  case 'p':
			case 'q':  case 'r':  case 's':  case 't':
			case 'u':  case 'v':  case 'w':  case 'x':
			case 'y':  case 'z':
			{
				matchRange('a','z');
				break;
			}
			case 'A':  case 'B':  case 'C':  case 'D':
			case 'E':  case 'F':  case 'G':  case 'H':
			case 'I':  case 'J':  case 'K':  case 'L':
			case 'M':  case 'N':  case 'O':  case 'P':
			case 'Q':  case 'R':  case 'S':  case 'T':
			case 'U':  case 'V':  case 'W':  case 'X':
			case 'Y':  case 'Z':
			{
				matchRange('A','Z');
				break;
			}
			case '_':
			{
				match('_');
				break;
			}
			case '0':  case '1':  case '2':  case '3':
			case '4':  case '5':  case '6':  case '7':
			case '8':  case '9':
			{
				matchRange('0','9');
				break;
			}
			default:
				if (((LA(1) >= '\u0080' && LA(1) <= '\u2fff'))) {
					matchRange('\u0080','\u2fff');
				}
				else if (((LA(1) >= '\u3001' && LA(1) <= '\ufffe'))) {
					matchRange('\u3001','\ufffe');
				}
			else {
				// Any other character, such as the '(' in "cutlast(", ends the identifier without
				// being consumed, and the next token starts there.
				break _loop26;
			}
			}
		} while (true);
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	
	/**
	 * Bit c of these words marks character code c. nextToken uses this set to decide whether a
	 * character may start an identifier.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[3088];
		data[1]=576460745995190270L;
		for (int i = 2; i<=191; i++) { data[i]=-1L; }
		data[192]=-2L;
		for (int i = 193; i<=1022; i++) { data[i]=-1L; }
		data[1023]=9223372036854775807L;
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Set tested in mPARAMS to decide whether the parameter body continues.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[2048];
		data[0]=-34359738376L;
		for (int i = 1; i<=1022; i++) { data[i]=-1L; }
		data[1023]=9223372036854775807L;
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	/**
	 * Set tested in mSTRING to decide whether a single-quoted body continues.
	 */
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[2048];
		data[0]=-549755813896L;
		for (int i = 1; i<=1022; i++) { data[i]=-1L; }
		data[1023]=9223372036854775807L;
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	/**
	 * Set tested in mSTRING to decide whether a double-quoted body continues.
	 */
	private static final long[] mk_tokenSet_3() {
		long[] data = new long[2048];
		data[0]=-17179869192L;
		for (int i = 1; i<=1022; i++) { data[i]=-1L; }
		data[1023]=9223372036854775807L;
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	
	}
