/*
 * Loads records from configured sources and turns each one into an entity object. loadSource walks
 * every <class> element of the shared properties document, creates the ObjectSource named by its
 * <source> child and configures it with that element. It then streams rows through
 * loadConvertData, which renames attributes by the <attribute> mappings, adds entitytype and
 * tablename, builds the object through EntityManager and calls convert. For each class, pending
 * completions are cleared before loading and processed by dealCompletes after the source is
 * closed.
 */
package com.syratra.dbtools;

import com.syratra.EntityManager;
import com.syratra.PropertiesService;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ObjectManager
{
	
	public void loadSource(Map map)throws Exception
	{
		Document doc = PropertiesService.getDocument();
		NodeList list = doc.getElementsByTagName("class");
		for(int i = 0; i < list.getLength(); i++)
		{
			Element element = (Element)list.item(i);
			String className = element.getAttribute("classname");
			String tableName = element.getAttribute("tablename");
			String entityType = element.getAttribute("entitytype");
			Element env = (Element)element.getElementsByTagName("source").item(0);
			String sourceName = env.getAttribute("name");
			// The named class must implement ObjectSource and have an accessible no-argument
			// constructor.
			ObjectSource objectSource = (ObjectSource)Class.forName(sourceName).newInstance();
			objectSource.setEnvironment(env);
			Collection maps = getAttributeMap(element);
			String sourceTableName = env.getAttribute("tablename");
			String condition = env.getAttribute("condition");
			EntityManager.getInstance().clearComplete();
			try
			{
				loadConvertData(objectSource, className, sourceTableName, condition, maps, tableName, entityType);
			}
			finally
			{
				// The source is closed even when loading throws; such an exception then skips
				// dealCompletes and the remaining classes.
				objectSource.close();
			}
			dealCompletes();
		}
	}
	
	public void dealCompletes()
	{
		Iterator iter = EntityManager.getInstance().getCompletes();
		while(iter.hasNext())
		{
			Complete entity = (Complete)iter.next();
			entity.doComplete();
		}
	}
	private Collection getAttributeMap(Element e)
	{
		Collection result = new LinkedList();
		NodeList nl = e.getElementsByTagName("attribute");
		for(int i = 0; i < nl.getLength(); i++)
		{
			Element attr = (Element)nl.item(i);
			String oldAttribute = attr.getAttribute("source");
			String newAttribute = attr.getAttribute("target");
			result.add(new AttributeMap(oldAttribute, newAttribute));
		}
		return result;
	}
	
	public void loadConvertData(
		ObjectSource objectSource, 
		String className, 
		String sourceTableName, 
		String condition,
		Collection maps,
		String tableName,
		String entityType)
	{
		System.out.println("table is:"+tableName);
		// Each element the iterator yields is cast to a Map of one row, keyed by source attribute
		// name.
		Iterator source = objectSource.getData(sourceTableName, condition);
		long time = System.currentTimeMillis();
		int count = 0;
		Map attrs = null;
		while(source.hasNext())
		{ try{
			count ++;
			// Prints the elapsed milliseconds for each batch of 50 rows.
			if(count % 50 == 0)
			{
				System.out.println(count + ":" + (System.currentTimeMillis()-time));
				time = System.currentTimeMillis();
			}
			attrs = (Map)source.next();
			
			// getAttributes renames in the row map itself, and the result is then copied into a
			// Hashtable, which rejects null values, so such a row ends in the catch below.
			attrs = new Hashtable(getAttributes(maps, attrs));
			attrs.put("entitytype", entityType);
			attrs.put("tablename", tableName);
			DataConvert entity = (DataConvert)EntityManager.newObject(className, attrs);
			attrs = null;
			// convert gets the zero-based row index, e.g. the first row gets 0.
			entity.convert(count - 1);
		}catch(Exception ex)
		{
			// A failing row is printed with its count and skipped, and the loop goes on with the
			// next row.
			ex.printStackTrace();
			System.out.println(" error occured when processed " + count);
		}
		}
		System.out.println("count:" + count);
	}
	
	/**
	 * Renames source attributes to their target names; an empty target drops the attribute.
	 */
	private Map getAttributes(Collection maps, Map attrs)
	{
		Iterator iter = maps.iterator();
		while(iter.hasNext())
		{
			AttributeMap item = (AttributeMap)iter.next();
			String value = (String)attrs.get(item.oldAttribute);
			// Every mapped source attribute must be present with a non-null value, or the row
			// fails with an exception naming it.
			if(value == null)
				throw new RuntimeException("属性名错误：" + item.oldAttribute);
			attrs.remove(item.oldAttribute);
			String newAttributes = item.newAttribute;
			if(newAttributes == null || newAttributes.equals(""))
				continue;
			// For example, source "uid" with target "userid" moves the value of uid to userid.
			attrs.put(newAttributes, value);
		}
		return attrs;
	}
	
	/**
	 * One source-to-target rename pair read from an <attribute> element.
	 */
	private class AttributeMap
	{
		private String oldAttribute;
		private String newAttribute;
		AttributeMap(String oldAttribute, String newAttribute)
		{
			this.oldAttribute = oldAttribute;
			this.newAttribute = newAttribute;
		}
	}
}
