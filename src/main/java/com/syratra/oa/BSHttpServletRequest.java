/*
 * Wraps a servlet request so that all parameters come from one mutable table, which merges the
 * container's parameters with those of a multipart body. For a multipart request that has no
 * parser yet in the "parser" attribute, the constructor reads the whole body into memory. It then
 * gives the parser a wrapper whose stream replays those bytes, and stores the parser on the
 * request so later wrappers reuse it. Wrapping an already wrapped request shares its table and
 * body, so setParameter on either wrapper is seen by both. saveFile works only from the stored
 * parser's blob, not from a wrapper instance.
 */
package com.syratra.oa;

import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.util.StreamHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 请求的封装类。multipart表单只解析一次，解析器放在请求属性"parser"中，
 * 其参数与地址栏参数一起由getParameter等方法返回，并可用setParameter改写。
 */
public class BSHttpServletRequest extends HttpServletRequestWrapper {

	/**
	 * 参数名 -> String[]
	 */
	private Hashtable params;

	/**
	 * multipart请求的请求体，getInputStream再次读出(MIMEParser自行解析)
	 */
	private byte[] body;

	public BSHttpServletRequest(HttpServletRequest request) throws Exception {
		super(request);
		if (request instanceof BSHttpServletRequest) {
			// 已封装过：共用同一参数表，setParameter的值仍然有效
			params = ((BSHttpServletRequest) request).params;
			body = ((BSHttpServletRequest) request).body;
			return;
		}
		// A copy of the container's map, so setParameter never touches the wrapped request; the
		// multipart parser's parameters, added below, overwrite entries of the same name.
		params = new Hashtable(request.getParameterMap());
		BSMIMEParser parser = (BSMIMEParser) request.getAttribute("parser");
		String type = request.getContentType();
		// Only a multipart/form-data body is buffered, matched case-insensitively on the prefix so
		// a boundary parameter may follow; this happens once per request because the stored parser
		// is reused.
		if (parser == null && type != null
				&& type.toLowerCase().startsWith("multipart/form-data")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			StreamHelper.transformStream(request.getInputStream(), bytes);
			// body must be set before the parser is built, because the parser's stream comes from
			// getInputStream, which replays body.
			body = bytes.toByteArray();
			// The anonymous wrapper sends the parser's reads to this object's getInputStream, so
			// they get the buffered bytes rather than the already consumed container stream.
			parser = new BSMIMEParser(new HttpServletRequestWrapper(request) {
				public ServletInputStream getInputStream() throws IOException {
					return BSHttpServletRequest.this.getInputStream();
				}
			});
			// Stored on the original request, so a later wrapper or saveFile finds this parser
			// instead of reading the body again.
			request.setAttribute("parser", parser);
		}
		if (parser != null) {
			params.putAll(parser.getParameters());
		}
	}

	public ServletInputStream getInputStream() throws IOException {
		// There is no buffered body for a request that is not multipart, or when a parser already
		// existed at wrapping time; then the container's own stream is returned.
		if (body == null) {
			return super.getInputStream();
		}
		// Each call builds a new stream over the same bytes, so the body can be read more than
		// once.
		final InputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {
			public int read() throws IOException {
				return in.read();
			}
		};
	}

	public String getParameter(String name) {
		String[] values = (String[]) params.get(name);
		// An absent name and an empty array both give null; otherwise the first value is returned.
		if (values == null || values.length == 0) {
			return null;
		}
		return values[0];
	}

	public String[] getParameterValues(String name) {
		return (String[]) params.get(name);
	}

	public Enumeration getParameterNames() {
		return params.keys();
	}

	public Map getParameterMap() {
		// A read-only view that stays live, so later setParameter calls show through it.
		return Collections.unmodifiableMap(params);
	}

	/**
	 * 设置参数值，值为null时去掉该参数
	 */
	public void setParameter(String name, String value) {
		if (value == null) {
			params.remove(name);
		} else {
			// Replaces every value of the name with this single one.
			params.put(name, new String[] { value });
		}
	}

	/**
	 * 参数名 -> 第一个值(String)
	 */
	public Map getParameters() {
		// A name whose array is empty is left out, since getParameter gives null for it.
		Hashtable result = new Hashtable();
		Iterator iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String value = getParameter(name);
			if (value != null) {
				result.put(name, value);
			}
		}
		return result;
	}

	/**
	 * 取参数值，参数名不分大小写
	 */
	public String getParameterIgnoreCase(String name) {
		String value = getParameter(name);
		if (value != null) {
			return value;
		}
		// When no exact match exists, the first key equal ignoring case wins, in the table's
		// iteration order; that order is not defined when several keys differ only by case.
		Iterator iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			if (key.equalsIgnoreCase(name)) {
				return getParameter(key);
			}
		}
		return null;
	}

	/**
	 * 把请求中上传的文件(解析器保存的blob)移到path目录下，文件名为fileName
	 */
	public static void saveFile(HttpServletRequest request, String fileName,
			String path) throws Exception {
		BSMIMEParser parser = (BSMIMEParser) request.getAttribute("parser");
		// No parser or no blob ID means nothing was uploaded, so nothing is written.
		if (parser == null || parser.getBlobID() == null) {
			return;
		}
		BlobEntity blob = BlobEntityFactory.getInstance().getBlobEntity(
				parser.getBlobID());
		InputStream in = blob.getInputStream();
		try {
			OutputStream out = new FileOutputStream(new File(path, fileName));
			try {
				StreamHelper.transformStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			// The blob is deleted even when writing fails, so the first call uses up the upload.
			in.close();
			blob.delete();
			blob.close();
		}
	}
}
