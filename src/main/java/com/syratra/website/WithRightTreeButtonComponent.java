/*
 * Shows or hides tree buttons depending on whether the logged-in user holds a right on the
 * resource named by the "point" request parameter. service looks the resource up through the
 * entity manager and stores the result of the right check. updateElement reads that flag and id:
 * each element carrying the "treebuttons" attribute gets the escaped id put into its onclick, or
 * is removed from the page when there is no right. The fields start as null and false, so service
 * has to run first on each instance.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeButtonsComponent;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class WithRightTreeButtonComponent extends HTMLTreeButtonsComponent {

	private String nodeID=null;
	private Resource res=null;
	private boolean hasRight=false;
	
	public WithRightTreeButtonComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Without a "point" parameter, nodeID and res keep whatever an earlier call on this
		// instance stored, or null.
		String id=request.getParameter("point");
		if (id!=null) {
			this.nodeID=id;
			this.res=(Resource)EntityManager.getInstance().getObject(nodeID);
		}
		//用户对该资源是否有权限
		User user=(User)request.getSession().getAttribute("loginUser");
		this.hasRight=ResourceTool.hasRight(user,this.res,new RightType(""));
		if(!hasRight)
			hasRight=ResourceTool.hasRight(user,this.res,new RightType(""));
	}
	
	protected void updateElement() throws Exception {
		this.dealElements.clear();
        this.dealElements = ExtendElement.findElementsOfAttr(element,"treebuttons");
        for (int i=0;i<this.dealElements.size();i++) {
        	Element dealElement=(Element)this.dealElements.get(i);
    		if (hasRight) {
    			String value=dealElement.getAttribute("onclick");
    			// Every literal "nodeid" in the script is replaced, and a null id becomes the text
    			// null.
    			dealElement.setAttribute("onclick",value.replace("nodeid",escapeScript(this.nodeID)));
    		} else {
    			dealElement.getParentNode().removeChild(dealElement);
    		}
        }
	}

	private static String escapeScript(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
