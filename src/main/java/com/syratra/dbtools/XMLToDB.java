/*
 * Imports an XML dump into the database. main loads ./properties.xml, the connection pool, the key
 * words and the <changefield> rules, then save streams the file named by the first argument
 * through a SAX Handler. Each second-level element names a table that is dropped, or emptied with
 * its <importtables> delcondition. A head row prepares the table from its column names, and each
 * other row is inserted with its values unescaped and renamed by the change rules. The properties
 * must be loaded before the constructor runs, since it reads delete conditions from them.
 */
package com.syratra.dbtools;

import com.syratra.PropertiesService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLToDB
{
	private LinkedList keyList = new LinkedList();
	/**
	 * ChangeField rules tried in order by Handler.changeField, where the first match wins.
	 */
	private LinkedList changeFieldes = new LinkedList();
	private String fileName = "";
	/**
	 * Table name to delete condition; an empty condition means the table is dropped rather than
	 * emptied.
	 */
	HashMap deleteConds = new HashMap();
	 
	public static void main(String[] args)
	{
		try
		{
			String path = getPath();
			PropertiesService.load(path);
			ConnectionPool.load();
			// args[0] is the XML file to import; with no argument the exception is printed and
			// nothing runs.
			XMLToDB xd = new XMLToDB(args[0]);
			xd.loadKey();
			xd.loadChangeFieldes();
			xd.save();
		}catch (Exception e)
		{
		    e.printStackTrace();
		}
	}
	private HashMap collectDelConditions()
	{
		HashMap result = new HashMap();
		// Without an <importtables> element, item(0) is null and the constructor fails.
		Element elem = (Element)PropertiesService.getDocument().getElementsByTagName("importtables").item(0);
		NodeList nl = elem.getElementsByTagName("table");
		for(int i = 0; i < nl.getLength(); i++)
		{
			Element oneElem = (Element)nl.item(i);
			String name = oneElem.getAttribute("name");
			String cond = oneElem.getAttribute("delcondition");
			// A table without a delcondition attribute maps to "", since DOM getAttribute returns
			// an empty string for an absent attribute.
			result.put(name,cond);
		}
		return result;
	}
	
	public static String getPath()
	{
		return "./properties.xml";
	}
	public XMLToDB(String fileName)
	{
		deleteConds = collectDelConditions();
		this.fileName = fileName;
	}
	public void save()
	{	
		InputStream in = null;
		try{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			in = new FileInputStream(fileName);
			System.out.println("droped all tables!");
			System.out.println("begin parse");
			// Rows are handled as they are read, and any failure, including one thrown by the
			// handler, surfaces as a RuntimeException.
			factory.newSAXParser().parse(in, new Handler());
				
		}catch(Exception e)
		{
			throw new RuntimeException(e);
		}finally
		{
			try{ if(in != null) in.close(); }catch(Exception e){}
		}
		
	}
	public void loadKey()
	{
		keyList.add("use");
		keyList.add("using");
		keyList.add("left");
		keyList.add("user");
	}
	
	private void createChangeFieldes(NodeList list)
	{
		// Clearing first keeps rules from doubling if loadChangeFieldes is called again.
		changeFieldes.clear();
		for(int i = 0; i < list.getLength(); i++)
		{
			Node e = list.item(i);
			// Only element children become rules; whitespace text and comments between them are
			// skipped.
			if(e.getNodeType() == Node.ELEMENT_NODE)
			changeFieldes.add(new ChangeField((Element)e));
		}
	}
	
	public void loadChangeFieldes()
	{
		Document doc = PropertiesService.getDocument();
		NodeList list = doc.getElementsByTagName("changefield");
		 
		Node fieldes = null;
		// Only the first <changefield> element is used, and without one no field is renamed.
		if(list.getLength()>0)
		{
			fieldes = list.item(0);
			NodeList changeFieldList = ((Element)fieldes).getChildNodes();
			createChangeFieldes(changeFieldList);
		}
	}
	
	/**
	 * Element depth: 2 = table, 3 = row (or "head"), 4 = column value.
	 */
	class Handler extends DefaultHandler
	{
		private int count = 0;
		private long start = System.currentTimeMillis();
		private long end;
		private int level = 0;
		private String table = null;
		private String name = null;
		private String value = null;
		private Hashtable field = null;
		private Hashtable heads = null;
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// level rises here and falls at the end of endElement, so endElement sees the depth of
			// the element being closed.
			level ++;
			if(level == 2)
			{
				table = qName;
				dropTable(table);
				System.out.println("beginning tabel:" + table);
			}else
			if(level == 3)
			{
				// A non-null heads switches column ends to collecting names for the head instead
				// of row values.
				if(qName.equals("head"))
				{
					heads = new Hashtable();	
				}else
				field = new Hashtable();
				
			}else
			if(level == 4)
			{
				// DBToXML writes a column name that does not start with a letter with a leading "_".
				name = qName.replaceFirst("^_", "").toLowerCase();
				// Cleared so characters starts the text of this column afresh.
				value = null;
			}
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if(level == 2)
			{
				// The row count restarts for each table.
				count = 0;
			}else
			if(level == 3)
			{
				try
				{
					if(qName.equals("head"))
					{
						// The table stands again with the head's columns, even when no record follows.
						DBTools.prepareTable(table, heads);
						// Clearing heads ends head mode so later columns go into row maps.
						heads = null;
					}else
					{
						DBTools.insert(table, field);
						field = null;
						count ++;
						if(count % 1000 == 0)
						{	
							end = System.currentTimeMillis();
							System.out.println(count + "data:" + (end - start));
							start = end;
						}		
					}
				}catch(Exception e)
				{
					heads = null;
					e.printStackTrace();
				}
			}else
			if(level == 4)
			{
				// An empty element such as <name/> is stored as "".
				if(value == null)
					value = "";
				// Trimming before unescaping keeps escaped breaks at the ends, e.g. "  a#n# "
				// becomes "a" followed by a newline.
				value = value.trim();
				// restore escaped line breaks
				value = value.replaceAll("#r#", "\r");
				value = value.replaceAll("#n#", "\n");
				// Head columns carry only their (possibly renamed) names, with empty values.
				if(heads != null)
					heads.putAll(changeField(name, ""));
				else
					field.putAll(changeField(name, value));
			}
			level --;
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			if(level == 4)
			{
			// characters can arrive in several chunks for one element, and they are concatenated.
			String temp = new String(ch, start, length);
			if(temp != null)
			{
				if(value == null)
					value = temp;
				else
				{
					this.value = this.value + temp;
				}
			}
			}
		}
		
		/**
		 * The value under the target names of the <changefield> entry for this table and field,
		 * or under its own name when there is none.
		 */
		private Hashtable changeField(String name, String value)
		{
			for(int i = 0; i < changeFieldes.size(); i++)
			{
				ChangeField change = (ChangeField)changeFieldes.get(i);
				// A rule applies only to the table it names as well as the field.
				if(change.isChange(table, name))
					return change.getResultOfChange(value);
			}
			Hashtable result = new Hashtable();
			result.put(name, value);
			return result;
		}
		
		private void dropTable(String tableName)
		{
			try
			{
				// For example, delcondition "type='x'" on table t runs "delete from t where
				// type='x'", and no condition drops t.
				if(deleteConds.get(tableName)==null || deleteConds.get(tableName).equals(""))
					DBTools.dropTable(tableName);
				else
				{
					String condition = (String)deleteConds.get(tableName);
					String sql = "delete from " + tableName + " where " + condition;
					DBTools.excuteUpdate(sql);
				}
			}catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}
	
}
