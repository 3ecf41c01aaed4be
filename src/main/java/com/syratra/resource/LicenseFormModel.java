/*
 * Backs a form that records a license policy letting one resource, optionally with its
 * sub-resources minus excluded ones, hold chosen right types over another resource. init loads the
 * target from resourceid and the granting resource from point, then lists the granting resource's
 * right types. service applies the action parameter, updatePageElement adjusts the form for that
 * action, and the confirm action builds and inserts the policy. The changed list keeps ticked
 * right types as name-plus-true strings across requests and supplies the policy's rights.
 * setComponent must precede service, which reads form elements through the component.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.RightTypeManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class LicenseFormModel implements HTMLBasicModel {
	Resource resource;
	Resource byResource;
	/**
	 * Right types offered on the form; LicenseFormComponent draws one cell per entry.
	 */
	Collection rightTypes=new HashSet();
	HTMLBasicComponent component;
	String action;
	/**
	 * Ticked right types as action strings such as readtrue; cleared when isinherit2false narrows
	 * the offered types.
	 */
	LinkedList changed = new LinkedList();
	User user;
	public void init(HttpServletRequest request) throws Exception {
		 user=(User)request.getSession().getAttribute("loginUser");
		String resourceId=request.getParameter("resourceid");
		String byResourceId=request.getParameter("point");
		resource=(Resource)EntityManager.getInstance().getObject(resourceId);
		byResource=(Resource)EntityManager.getInstance().getObject(byResourceId);
		if(byResource!=null){
			rightTypes=getRightTypeByRes();
		}
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		action=request.getParameter("action");
		String inherit=request.getParameter("isinherit");
		String inherit2=request.getParameter("isinherit2");
		// Reselects the options matching the posted values of both inheritance dropdowns.
		if(inherit!=null&&inherit2!=null){
			setDefaultValue(getElement("isinherit"),inherit);
			setDefaultValue(getElement("isinherit2"),inherit2);
		}
		if(action!=null&&!action.equals("")){
			// isinherit2true widens the offered types to include those of the granting resource's
			// descendants. isinherit2false narrows back and forgets ticks, which may name types no
			// longer offered.
			if(action.equals("isinherit2true"))
			rightTypes=getAllRightTypeByRes();
			else if(action.equals("isinherit2false")){
			rightTypes=getRightTypeByRes();
			changed.clear();
			}
			else if(action.equals("confirm")){
				String resourceResult=request.getParameter("resourceselected");
				String byResourceResult=request.getParameter("byresourceselected");
				String isinherit=request.getParameter("isinherit");
				String isinherit2=request.getParameter("isinherit2");
				addRight(resourceResult,byResourceResult,isinherit,isinherit2);
				component.getPage().close();
			}
		}
	}
	///保存授权策略及其描述信息
	private void addRight(String resourceResult,String byResourceResult,String isinherit,String isinherit2) throws Exception{
		// parentid and resourceid both hold the target's id. righttype is the comma list built
		// from changed, and licensepolicy holds a readable summary in the form's language.
		LicensePolicyEntity lp=new LicensePolicyEntity();
		lp.setTableName("t_licensepolicy");
		lp.setEntityType("licensepolicy");
		lp.getAttributes().put("tablename","t_licensepolicy");
		lp.getAttributes().put("entitytype","licensepolicy");
		lp.getAttributes().put("parentid",resource.getID());
		lp.getAttributes().put("resourceid",resource.getID());
		lp.setResource(resource);
		lp.getAttributes().put("byresourceid",byResource.getID());
		lp.setByResource(byResource);
		lp.getAttributes().put("isinherit",isinherit);
		lp.getAttributes().put("byisinherit",isinherit2);
		lp.getAttributes().put("resourceresult",resourceResult);
		lp.getAttributes().put("byresourceresult",byResourceResult);
		String rights=getRightTypes(changed);
		lp.getAttributes().put("righttype",rights);
		lp.getAttributes().put("licensepolicy",getRemark(resourceResult,byResourceResult,isinherit,isinherit2,rights));
		lp.insert();
	}
	private String getRemark(String resourceResult,String byResourceResult,String isinherit,String isinherit2,String rights){
		String discription="";
		if(isEnShow())
		discription=getEnDiscription(resourceResult,byResourceResult,isinherit,isinherit2,rights);
		else
			discription=getChDiscription(resourceResult,byResourceResult,isinherit,isinherit2,rights);
		return discription;
	}
	/**返回英文的描述*/
	private String getEnDiscription(String resourceResult,String byResourceResult,String isinherit,String isinherit2,String rights){
		// Built by plain concatenation. For example, target Sales with isinherit yes and
		// exclusions resolving to A and B, granting resource Docs with isinherit2 no, and rights
		// read,write give ' Authorize Sales  and its sub-modules  except of A,B  with competences
		// as follows  Docs : read,write'. Exclusions apply only when the matching flag is exactly
		// yes.
		String result=" Authorize";
		String name=(String)resource.getAttributes().get("name");
		result= result+" "+name+" ";
		if(isinherit.equals("yes")){
			result=result+" and its sub-modules ";
			if(resourceResult!=null&&!resourceResult.equals("")){
				result=result+" except of ";
				String[] ids=resourceResult.split(",");
				for(int i=0;i<ids.length;i++){
					Resource r=(Resource)EntityManager.getInstance().getObject(ids[i]);
					name=(String)r.getAttributes().get("name");
					if(i<ids.length-1)
					result=result+name+",";
					else
					result=result+name+" ";
				}
			}
		}
		result=result+" with competences as follows ";
		name=(String)byResource.getAttributes().get("name");
		result=result+" "+name+" ";
		if(isinherit2.equals("yes")){
			result=result+" and its sub-modules ";
			if(byResourceResult!=null&&!byResourceResult.equals("")){
				result=result+" except the competences of ";
				String[] ids=byResourceResult.split(",");
				for(int i=0;i<ids.length;i++){
					Resource r=(Resource)EntityManager.getInstance().getObject(ids[i]);
					name=(String)r.getAttributes().get("name");
					if(i<ids.length-1)
					result=result+name+",";
					else
						result=result+name+" ";
				}
			}
		}
		result=result+": "+rights;
		return result;
	}
	private String getChDiscription(String resourceResult,String byResourceResult,String isinherit,String isinherit2,String rights){
		String result=" 给";
		String name=(String)resource.getAttributes().get("name");
		result= result+" "+name+" ";
		// Same layout as the English summary, but the flags are compared with 是 rather than yes.
		if(isinherit.equals("是")){
			result=result+" 及其所有子 ";
			if(resourceResult!=null&&!resourceResult.equals("")){
				result=result+" 不包括 ";
				String[] ids=resourceResult.split(",");
				for(int i=0;i<ids.length;i++){
					Resource r=(Resource)EntityManager.getInstance().getObject(ids[i]);
					name=(String)r.getAttributes().get("name");
					if(i<ids.length-1)
					result=result+name+",";
					else
					result=result+name+" ";
				}
			}
		}
		result=result+" 授予 ";
		name=(String)byResource.getAttributes().get("name");
		result=result+" "+name+" ";
		if(isinherit2.equals("是")){
			result=result+" 及其所有子 ";
			if(byResourceResult!=null&&!byResourceResult.equals("")){
				result=result+" 不包括 ";
				String[] ids=byResourceResult.split(",");
				for(int i=0;i<ids.length;i++){
					Resource r=(Resource)EntityManager.getInstance().getObject(ids[i]);
					name=(String)r.getAttributes().get("name");
					if(i<ids.length-1)
					result=result+name+",";
					else
						result=result+name+" ";
				}
			}
		}
		result=result+"的 "+rights+" 权限";
		return result;
	}
	private boolean isEnShow(){
		if(component.getElement().hasAttribute("en")) return true;
		else return false;
	}
	///返回2下的全部的权限类型
	private Collection getAllRightTypeByRes(){
		// Union of the granting resource's own right types and those of every distinct type among
		// all its descendants. temp keeps each type from being looked up twice, and the HashSet
		// drops repeats.
		Collection result =new HashSet();
		result.addAll(getRightTypeByRes());
		Collection children=byResource.getAllChildrens();
		Iterator iter=children.iterator();
		Collection temp=new LinkedList();
		while(iter.hasNext()){
			Resource item=(Resource)iter.next();
			String type=item.getType();
			if(!temp.contains(type)){
				temp.add(type);
				LinkedList ls=RightTypeManager.getRightType(item.getType());
				if(ls!=null&&ls.size()>0) result.addAll(ls);
			}
		}
		return result;
	}
	/**根据资源类型获得资源点的权限类型*/
	private Collection getRightTypeByRes() {
		// Copies the types registered for the granting resource's type into a fresh set, empty
		// when none are registered, so later widening works on this set.
		Collection nodeLists = new HashSet();
		// 获得该资源类型
		Collection list = RightTypeManager.getRightType(byResource.getType());
		if (list != null && list.size() > 0) {
			nodeLists.addAll(list);
			return nodeLists;
		} else {
			return nodeLists;
		}
	}


	public void setComponent(HTMLBasicComponent component) {
		this.component=component;

	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		// The isinherit false branches clear the exclusion field and hide both filter buttons, and
		// the true branches show the filter button. filtrate shows its cancel button, and
		// cancelfiltrate clears the exclusions and hides that button again. The 2 variants do the
		// same for the granting side.
		if(action!=null&&!action.equals("")){
			if(action.equals("isinheritfalse")){
			clearSelected("resourceselected");
			getElement("filtrate").setAttribute("style","display:none");
			getElement("cancelfiltrate").setAttribute("style", "display:none");
			}
			else if(action.equals("isinherittrue")){
				getElement("filtrate").removeAttribute("style");
				getElement("cancelfiltrate").setAttribute("style", "display:none");
			}
			else if(action.equals("isinherit2false")){
				clearSelected("byresourceselected");
				getElement("filtrate2").setAttribute("style","display:none");
				getElement("cancelfiltrate2").setAttribute("style", "display:none");
				}
			else if(action.equals("isinherit2true")){
					getElement("filtrate2").removeAttribute("style");
					getElement("cancelfiltrate2").setAttribute("style", "display:none");
			}else if(action.equals("filtrate")){
					getElement("cancelfiltrate").removeAttribute("style");
			}else if(action.equals("cancelfiltrate")){
				clearSelected("resourceselected");
				getElement("cancelfiltrate").setAttribute("style", "display:none");
			}else if(action.equals("filtrate2")){
				getElement("cancelfiltrate2").removeAttribute("style");
			}else if(action.equals("cancelfiltrate2")){
				clearSelected("byresourceselected");
				getElement("cancelfiltrate2").setAttribute("style", "display:none");
			}
			else {
			// Any other action is read as a right-type toggle: name+true ticks the element with
			// that name and records the action, and name+false unticks it and drops the record.
			LinkedList ls=ExtendElement.findElements(component.getElement(),
					     "righttype", "righttype");
					for (int i = 0; i < ls.size(); i++) {
						Element e = (Element) ls.get(i);
						String name = e.getAttribute("name");
						if (action.equals(name + "true")) {
							e
									.setAttribute("checked",
											"true");
							changed.add(action);
						} else if (action.equals(name + "false")) {
							e
									.removeAttribute("checked");
							changed.remove(name+"true");
						}
					}
					// Re-ticks every recorded type whose name matches exactly one element, so
					// ticks from earlier requests are shown again.
					Iterator iter=changed.iterator();
					while(iter.hasNext()){
						String item=(String)iter.next();
						if(item.endsWith("true")){
							// Strips the four-letter true suffix to get the type name.
							LinkedList ll=ExtendElement.findElements(component.getElement(),"name",item.substring(0,item.length()-4));
							if(ll.size()==1){
							Element eee=(Element)ll.get(0);
							eee.setAttribute("checked","true");
							}
						}
					}
					return;
			}
		}

	}

	public void clearSelected(String name){
		getElement(name).setAttribute("value","");
	}

	public Collection getRights() {
		return rightTypes;
	}
	/**
	 * First element under the form whose name attribute equals value; get(0) throws when there is
	 * none.
	 */
	private Element getElement(String value){
		Element element=component.getElement();
		return (Element)ExtendElement.findElements(element,"name",value).get(0);
	}
	/**
	 * Marks as selected each element child whose first text equals value and unselects the rest;
	 * for example, options yes and no with value no leave only no selected.
	 */
	public void setDefaultValue(Element dealElement, String value)
			throws Exception {
		NodeList nodelist = dealElement.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			if (nodelist.item(i).getNodeType() == nodelist.item(i)
					.ELEMENT_NODE) {
				Element element = (Element) nodelist.item(i);
				Text text = (Text) ExtendElement
						.findElementContext(element).get(0);
				String context = text.getData();
				if (context.equals(value)) {
					element.setAttribute("selected",
							"selected");
				} else
					element.removeAttribute("selected");
			}
		}
	}

	/**
	 * Fills a cloned cell with the type's text and names its righttype element after the type, the
	 * name updatePageElement matches actions against.
	 */
	public void setRightElement(Element node,String rightType,Document doc){
		ExtendElement.replaceElementContext(node,doc.createTextNode(rightType));
		Element e=(Element)ExtendElement.findElements(node,"righttype", "righttype").get(0);
		e.setAttribute("name",rightType);
	}

	/**
	 * For example, changed holding readtrue and writetrue gives read,write, and an empty list
	 * gives an empty string.
	 */
	private String  getRightTypes(LinkedList changed){
		String result="";
		Iterator iter=changed.iterator();
		while(iter.hasNext()){
			String item=(String)iter.next();
			item=item.substring(0,item.length()-4);
			result=result+item+",";
		}
		if(result.endsWith(",")) result=result.substring(0,result.length()-1);
		return result;
	}
}
