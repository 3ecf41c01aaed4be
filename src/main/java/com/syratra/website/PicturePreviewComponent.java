/*
 * Updates one form-model attribute from the request's id, itemname, address and oldpicture
 * parameters; the attribute holds picture addresses as a comma-separated list. An empty attribute
 * is set to the new address outright. Otherwise, when oldpicture is given, the old picture is
 * swapped for the new address and its file is removed from the configured attachment directory.
 * When oldpicture is absent, the new address is appended instead. The list is then stripped of
 * stray commas.
 */
package com.syratra.website;

import com.syratra.PropertiesService;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class PicturePreviewComponent extends HTMLBasicComponent {

	public PicturePreviewComponent(HTMLBasicComponent basicComponent) throws Exception {
		super(basicComponent);

	}

	public void init(HttpServletRequest request, Element element) throws Exception {

		String id = request.getParameter("id");
		String itemName = request.getParameter("itemname");
		// An absent or empty address parameter leaves this empty, with no prefix added, so an
		// empty entry may be appended and later trimmed.
		String address = "";
		if (request.getParameter("address") != null && !request.getParameter("address").equals("")) {
			address = request.getParameter("address");
			address = "../attackment/" + address;
		}
		String oldPicture = request.getParameter("oldpicture");
		HTMLBasicComponent basic = HTMLBasicComponent.getComponentByID(request, id);
		HTMLFormModel model = (HTMLFormModel)basic.getModel();
		if (model != null) {
			if (model.getAttributes().get(itemName) == null || model.getAttributes().get(itemName).equals("")) {
				model.getAttributes().put(itemName, address);
			} else {
				String oldaddrs = (String)model.getAttributes().get(itemName);
				if (oldPicture != null && !oldPicture.equals("")) {
					oldaddrs = oldaddrs.replace(oldPicture, address);
					String basePath = PropertiesService.getProperty("attackment", "path");
					File f = new File(basePath+oldPicture);
					// The file is deleted only when its canonical path lies below the base
					// directory and the file exists.
					if (isWithinBase(basePath, f) && f.exists()) {
						f.delete();
					}
				} else {
					oldaddrs += "," + address;
				}

				oldaddrs = removeSpilthTag(oldaddrs);
				model.getAttributes().put(itemName, oldaddrs);
			}
		}

	}
	
	/**
	 * With base "/data/att" and picture "x.jpg" the file is "/data/attx.jpg", which passes the
	 * plain prefix test. When the base ends in a separator, the target must sit below root plus
	 * separator. In both cases the target must be longer than the prefix, so the base itself never
	 * matches.
	 */
	private static boolean isWithinBase(String basePath, File f) throws IOException {
		String base = basePath == null ? "" : basePath;
		String root = new File(base).getCanonicalPath();
		String target = f.getCanonicalPath();
		if (base.equals("") || base.endsWith("/") || base.endsWith(File.separator)) {
			String prefix = root.endsWith(File.separator) ? root : root + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		}
		return target.startsWith(root) && target.length() > root.length();
	}

	public static String removeSpilthTag(String s){
		s = s.replaceAll(",,",",");
		if (s.indexOf(",")==0)
			s = s.substring(1, s.length());
		// For an empty string lastIndexOf gives -1, which equals length minus one, so the length
		// test keeps substring from running on it; a lone "," is emptied by the line above and
		// then stops here.
		if (s.lastIndexOf(",") == s.length() - 1 && s.length() != 0)
			s = s.substring(0, s.length() - 1);
		return s;
	}

}
