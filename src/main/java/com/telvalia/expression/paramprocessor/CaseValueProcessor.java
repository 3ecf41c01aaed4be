/*
 * Maps an attribute's value to a configured result through a named case element. The case's map
 * children pair "when" values with results.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 根据不同的参数取不同的结果，这个参数是多个条件组合在一起的一个结果
 */
public class CaseValueProcessor implements ParamProcessor {
	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent component) {
		Map map = param.getParams();
		String scase = (String)map.get("case");
		// 查找给定名称的case
		Element ecase = getCase(component,scase);
		// The case's field attribute names the entity attribute to compare.
		String field = ecase.getAttribute("field");
		String value = (String)attribures.get(field);
		NodeList nl = ecase.getElementsByTagName("map");
		for(int i=0;i<nl.getLength();i++){
			Element emap = (Element)nl.item(i);
			String swhen = emap.getAttribute("when");
			// The first map whose "when" equals the value wins, so the value "1" with a map
			// when="1" value="x" returns "x". A null value never matches and ends in the
			// RuntimeException.
			if(swhen.equals(value)){
				return emap.getAttribute("value");
			}
		}
		throw new RuntimeException("找不到给定key的值:" + value);
	}
	 /* 根据给定的名称找case，先在组件模板中找，
	   如果找不到，则在属性文件的模板中找
	 */
	private Element getCase(HTMLBasicComponent component,String scase) {
		Element result = null;
		//先在给定组件中找
		List list = ExtendElement.findElementsByTagName(component
	        			.getElement(), "case", "name", scase);
	        	if (list != null && !list.isEmpty()) {
                     result = (Element)list.get(0);
			    } else {
				    Element element = PropertiesService.getPropertiesFile()
					        	.getDocument().getDocumentElement();
                     // The properties file's document is searched only when the component's
                     // template has no case of that name, and its first match is used.
                     result = (Element) ExtendElement.findElementsByTagName(element,"case","name",scase).get(0);
			    }
        return result;
	}
}
