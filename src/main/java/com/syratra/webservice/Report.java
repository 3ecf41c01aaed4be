/*
 * Turns an incoming XML report string into a t_recieve_report row. The constructor parses the
 * string into a DOM, then parseReport copies the report id, process name, sender and send time
 * from the root element into the inherited attributes map, along with the table name, entity type
 * and an initial state. The content element's hex text is decoded, saved as a new blob, and only
 * the blob id is kept. Every failure is rethrown as a RuntimeException.
 */
package com.syratra.webservice;

import com.syratra.ExtendElement;
import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.util.StreamHelper;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class Report extends SimpleEntity {

	
    private static final long serialVersionUID = 1L;
    
    DocumentBuilder builder = null;
	Document reportDocument = null;
	Element reportElement = null;
    
	public Report(){       
	}
	
	public Report(Hashtable attr){
		super(attr);
	}
	
	public Report(String xmlReport){
		try{
			// Every occurrence of GBK is replaced, not only the one in the XML declaration; the
			// parser reads characters from a StringReader, so the declared encoding does not
			// decode any bytes here.
			xmlReport = xmlReport.replaceAll("GBK", "gb2312");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities, external DTD loading and entity expansion
			// are all turned off, so parsing works from the given string alone.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			InputSource source = new InputSource(new StringReader(xmlReport));
			reportDocument = builder.parse(source);
			reportElement = reportDocument.getDocumentElement();
			parseReport();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	private void parseReport(){
		try{
			tableName = "t_recieve_report";
			entityType = "recieve_report";
			attributes.put("state", "启动");
			attributes.put("tablename", tableName);
			attributes.put("entitytype", entityType);
			
		    attributes.put("f_report_id", ((Element)ExtendElement.getElementByTagName(reportElement, 
		    		"id").get(0)).getAttribute("value"));
		    attributes.put("f_process_name", ((Element)ExtendElement.getElementByTagName(reportElement, 
		    		"process").get(0)).getAttribute("name"));
		    attributes.put("f_sender", ((Element)ExtendElement.getElementByTagName(reportElement,
		    		"user").get(0)).getAttribute("name"));
		    
		    // getElementsByTagName searches all descendants, so item(0) is the first match in
		    // document order, or null if there is none.
		    Element e = (Element)reportElement.getElementsByTagName("year").item(0);
			String year = ExtendElement.getTextContent(e);	
			e = (Element)reportElement.getElementsByTagName("month").item(0);
			String month = ExtendElement.getTextContent(e);	
			e = (Element)reportElement.getElementsByTagName("day").item(0);
			String day = ExtendElement.getTextContent(e);
			e = (Element)reportElement.getElementsByTagName("hour").item(0);
			String hour = ExtendElement.getTextContent(e);	
			e = (Element)reportElement.getElementsByTagName("minute").item(0);
			String minute = ExtendElement.getTextContent(e);	
			e = (Element)reportElement.getElementsByTagName("second").item(0);
			String second = ExtendElement.getTextContent(e);	
		    
			// Parts are joined as given, date parts with no separator and time parts with colons,
			// so unpadded values stay unpadded.
			attributes.put("f_send_time", year+month+day+" "+hour+":"+minute+":"+second);
			
		    // the content text is wrapped in a CDATA marker holding hex-encoded bytes
	        e = (Element)reportElement.getElementsByTagName("content").item(0);
	        String content = ExtendElement.getTextContent(e);
	        // The text must start with the nine-character opening marker, which is dropped, and
	        // contain a closing marker; without one, lastIndexOf returns -1 and substring throws.
	        content = content.substring("<![CDATA[".length(), content.length());
	        content = content.substring(0, content.lastIndexOf("]]>"));
	        
	        // The list model later finds document entities for this report by this same blob_id.
	        attributes.put("blob_id", getOracleBLobEntity(content).getID());
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private BlobEntity getOracleBLobEntity(String content){
        try{
        	byte[] buffer = toBytes(content);
        	ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        	BlobEntity oracleBlobEntity = BlobEntityFactory.getInstance().newBlobEntity();
        	OutputStream os = oracleBlobEntity.getOutputStream();
        	// The blob is saved while its output stream is still open, and the finally closes that
        	// stream even if the copy or save fails.
        	try{
        		StreamHelper.transformStream(is, os);
        		oracleBlobEntity.save();
        	}finally{
        		os.close();
        	}
        	is.close(); 
        	return oracleBlobEntity;
        }catch(Exception e){
        	throw new RuntimeException(e);       
        }
    }

	// decodes a lowercase hex string, two characters per byte
	private byte[] toBytes(String content){
		// An odd-length string loses its last character. For "0a1f", high 1 and low 15 give 31 for
		// the second byte; "ff" gives 255, which the cast stores as -1.
		byte[] bytes = new byte[content.length() / 2];
		for (int i = 0; i < bytes.length; i++){
			int high = toByte(content.charAt(2 * i));
			int low = toByte(content.charAt(2 * i + 1));
			bytes[i] = (byte) (high * 16 + low);
		}
		return bytes;
	}
	
    private byte toByte(char ch)
	{
		// Only digits and lowercase a to f are accepted; uppercase hex letters throw
		// IllegalArgumentException.
		if ('0' <= ch && ch <= '9')
			return (byte) (ch - '0');
		else if ('a' <= ch && ch <= 'f')
			return (byte) (ch - 'a' + 10);
		throw new IllegalArgumentException("字符必须是0-9或者a-f");
	}
}
