/*
 * Page component for one tool button: initParam takes the icon, show mode, link and title from the
 * params map and writes them onto the icon element's src, onclick and title attributes.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ToolComponent extends HTMLBasicComponent implements ContainerParam{

	public ToolComponent(HTMLBasicComponent parent)throws Exception {
		super(parent);
	}

	public void initParam(HttpServletRequest request, HashMap params) {
		Element e = getElement();
		// Only the first element found with type "icon" is changed; if none is found, get(0)
		// throws.
		Element image = (Element)ExtendElement.findElements(e,"type","icon").get(0);
		String icon = (String)params.get("icon");
		String src = image.getAttribute("src");
		src = src.replaceAll("fc_default",icon);
		image.setAttribute("src",src);

		String showmodel = (String)params.get("showmodel");
		String link = (String)params.get("link");
		// Any other show mode, including none, opens the link with openMaxWindow.
		if(showmodel != null && showmodel.equals("右边")){
			image.setAttribute("onclick", "lowerRightOpen('"+link+"')");
		}
		else{
			image.setAttribute("onclick", "openMaxWindow('"+link+"')");
		}

		String title = (String)params.get("title");
		image.setAttribute("title", title);
	}
}
