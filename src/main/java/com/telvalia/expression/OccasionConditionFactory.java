/*
 * Maps occasion names to OccasionCondition objects configured in the PropertiesService document,
 * and answers whether a field's occasion applies. getInstance fills the map on first use from the
 * children of the first occassions element. Each child's tag name becomes a key, and its className
 * attribute names the class instantiated for that key. The element's default attribute names the
 * occasion used when none is given.
 */
package com.telvalia.expression;

import com.telvalia.expression.occasion.OccasionCondition;
import com.syratra.PropertiesService;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OccasionConditionFactory {
	private static OccasionConditionFactory self = new OccasionConditionFactory();
	private static Map occasions = new HashMap();
	private static String defaultOccasion = "";
	private OccasionConditionFactory(){}
	public static OccasionConditionFactory getInstance(){
		// If the configuration has no child elements, the map stays empty and load runs again on
		// every call.
		if(occasions.size() == 0){
			load();
		}
		return self;
	}
	/**
	 * Unknown occasion names count as not fitting, so the field is not computed.
	 */
	public boolean isFit(String occasionName,Map attrs,String name,Element elem,HTMLBasicComponent component){
		OccasionCondition oc = getOccasionCondition(occasionName);
		if(oc == null){
			return false;
		}
		return oc.isFit(attrs, name, elem, component);
	}
	public OccasionCondition getOccasionCondition(String name){
		if(name == null || name.equals("")){
			return (OccasionCondition)occasions.get(defaultOccasion);
		}else{
			return (OccasionCondition)occasions.get(name);
		}
	}
	private static void load(){
		Element elem = (Element)PropertiesService.getDocument().getElementsByTagName("occassions").item(0);
		defaultOccasion = elem.getAttribute("default");
		NodeList list = elem.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element)list.item(i);
				String tag = child.getTagName();//tag名
				String className = child.getAttribute("className");
				OccasionCondition oc = createOccasionCondition(className);
				occasions.put(tag, oc);
			}
		}
	}
	/**
	 * Any failure to find or instantiate the class aborts loading with an unchecked exception.
	 */
	private static OccasionCondition createOccasionCondition(String className){
		try {
			return (OccasionCondition)Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
}
