/*
 * Reads a multipart form body from the servlet request stream byte by byte through the inherited
 * getChar, splitting it into lines with getLine. The constructor runs parse at once, so once an
 * instance exists, each plain field is in controls and each uploaded file has been written under
 * the configured attachment directory and recorded in filenameAndAddress. The first line read is
 * taken as the part boundary, and each part is read up to a line containing it. Parsing stops when
 * the stream ends and getChar throws StreamEndException.
 */
package com.syratra.servertext;

import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.syntax.StreamEndException;
import com.syratra.syntax.TokenParser;

import java.io.FileOutputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * 使用来处理MIME文件的方法，然后把MIME内部包含文件进行解析
 *
 */
public class MIMEParser extends TokenParser{
	private static final long serialVersionUID = 2527268857045778556L;
	/**
     * 存放控件名称和对应的内容
     */
    private Hashtable controls;
    
    /**
     * Maps the sequence id, an underscore and the original file name to the stored location, which
     * is the configured path followed by the generated file name.
     */
    private Hashtable filenameAndAddress;
    /**
     * 已写入的上传文件字节数
     */
    private int size = 0;

    /**
     * 构造函数，使用HttpServletRequest来构造它
     *
     * @param request
     *            要处理的request
     */
    public MIMEParser(HttpServletRequest request) throws Exception {
        super(request.getInputStream());
        controls = new Hashtable();
        filenameAndAddress = new Hashtable();
        parse();
    }

    /**
     * 读取一行，最多1024字节，结果包含行尾字符
     */
    public byte[] getLine() throws Exception {
        byte[] result = new byte[1024];
        byte t = this.getChar();
        int count = 0;
        // Stops at the first '\r' or '\n', so a CRLF line takes two calls: "abc\r" and then "\n".
        // At most 1024 bytes come back, and the rest of a longer line is read by the next call.
        while ((char) t != '\n' && (char) t != '\r' && count < result.length -1 ) {
            result[count] = t;
            t = this.getChar();
            count++;
        }
        result[count] = t;
        count++;
        byte[] temp = new byte[count];
        System.arraycopy(result, 0, temp, 0, temp.length);
        return temp;
    }
    /**
     * 使用来处理MIME文件内容的方法
     *
     * @param name
     *            MIME文件内容的名称
     * @return 存有内容的byte数组
     */
    public byte[] getFileContent(String name) {
        return null;
    }

    /**
     * 解析数据流，把控件内容存入controls，把上传文件写入附件目录并记录其地址
     */
    public void parse() throws Exception {
    	try {
    		byte[] line = this.getLine();
    		// The boundary is the first line without its trailing '\r', and later lines are
    		// matched against it by substring.
    		byte[] pd = new byte[line.length - 1];
    		System.arraycopy(line, 0, pd, 0, line.length - 1);
    		String con,cont;
    		// line is never reset, so this loop ends only through the StreamEndException caught
    		// below.
    		while ( line != null) {
    			con = new String(this.getLine());
    			while ( con.indexOf("Content-Disposition:") == -1) {
    				con = new String(this.getLine());
    			}
    			if ( con != null && ! con.equals("")) {
    				int posion = con.indexOf("name=\"");
    				int filenameIndex = con.indexOf("filename=\"");
    				if ( posion != 0 && filenameIndex == -1) {
    					int endposion = con.indexOf("\"", posion + 6);
    					con = con.substring(posion + 6, endposion);
    					// Skips the header's leftover "\n" and the blank line, which getLine
    					// returns as "\r" and "\n".
    					this.getLine();
    					this.getLine();
    					this.getLine();
    					byte[] conext = this.getLine();
    					cont = "";
    					while ( new String(conext).indexOf(new String(pd)) == -1) {
    						cont = cont + new String(conext);
    						conext = this.getLine();
    					}
    					String id = Integer.toString(SequenceFind.getID());
    					// Lines are joined with their terminators, so a value "v" arrives as "v\r"
    					// + "\n" = "v\r\n", and this removes the CRLF that precedes the boundary.
    					if ( cont.endsWith("\r\n")) {
    						cont = cont.substring(0, cont.length() - 2);
    					}
    					controls.put(id + "_" + con, cont);
    				}else if ( posion != 0 && filenameIndex != -1) {
    					int endFilenameIndex = con.indexOf("\"", filenameIndex + 10);
    					con = con.substring(filenameIndex + 10, endFilenameIndex);
    					// Keeps only the text after the last backslash, so "C:\dir\a.txt" becomes
    					// "a.txt".
    					con = con.substring(con.lastIndexOf("\\") + 1);
    					byte[] type = this.getLine();
    					while ( new String(type).indexOf("Content-Type:") == -1) {
    						type = this.getLine();
    					}
    					this.getLine();
    					this.getLine();
    					this.getLine();
    					String address = Integer.toString(SequenceFind.getID());
    					String root = Tools.getAbsolutePath();
    					String path = PropertiesService.getProperty("attackment", "path");
    					// The stored name is the id, an underscore and the extension with its dot,
    					// e.g. id 42 and "a.txt" give "42_.txt".
    					String file = address + "_" + (con.lastIndexOf(".") == -1 ? "" : con.substring(con.lastIndexOf(".")));
    					FileOutputStream out = new FileOutputStream(root + "/" + path  + file);
    					try {
    					byte[] context1 = this.getLine();
    					byte[] context2 = this.getLine();
    					byte[] context3 = this.getLine();
    					// Writes lines one step behind a three-line window so the CRLF before the
    					// boundary is not written: for content "abc" followed by "\r\n--b", the
    					// lines are "abc\r", "\n" and the boundary, so only "abc" reaches the
    					// file.
    					while ( new String(context3).indexOf(new String(pd)) == -1) {
    						out.write(context1); 
    						size += context1.length;
    						context1 = context2;
    						context2 = context3;
    						context3 = this.getLine();
    					}
    					// 分隔符前的回车换行不属于文件
    					out.write(context1, 0, context1.length - 1);
    					// size adds up the bytes written to uploaded files over all parts.
    					size += context1.length - 1;
    					} finally {
    					out.close();
    					}
    					filenameAndAddress.put(address + "_" + con, path + file);
    				}
    			}
    		}
    	}catch (StreamEndException ee) {
    		ee.printStackTrace();
    	}
    }

    /**
     * 获取存放控件的名称和它所对应的存放内容信息的Hashtable对象
     * 
     * @return 存有控件和名称的Hashtable
     */
    public Hashtable getControlNameAndContent() throws Exception {
        return controls;
    }

    /**
     * 获取存放上传文件信息的Hashtable对象
     * 
     * @return hashtable存放上传文件信息的Hashtable
     */
    public Hashtable getFileAndAddress() throws Exception {
        return filenameAndAddress;
    }
    
    /**
     * 获取上传流的大小
     * @return int 流的大小
     */
    public int getSize() {
    	return size;
    }

}
