/*
 * Renders one day's entries of a configured entity type into a table. init reads the entity type
 * and date format and captures the row template, and initParam supplies the day and a filter
 * condition. service loads the matching entities. updateElement then writes the header, up to a
 * row limit of entries, blank padding rows and a "more" row when entries remain, or removes the
 * table when no day is set.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OnDutyOneDayComponent extends HTMLBasicComponent implements ContainerParam{

	private BSCalendar selectedday = BSCalendar.now();
	private String format = "cw m月d日";
	private LinkedList datas = new LinkedList();//必须有，用来存放各个数据项
	private String entityType="";
	private String condition = "";
	/**
	 * Row template captured in init and cloned for every data or blank row.
	 */
	private Element trElement = null;
	public OnDutyOneDayComponent(HTMLBasicComponent parent)throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e)throws Exception {
		super.init(request,e);
		entityType = element.getAttribute("entitytype");
		String formatAttr = element.getAttribute("format");
		if(formatAttr != null && !"".equals(formatAttr)){
			format = formatAttr;
		}
		// The first element with type "tr" is the row template; init fails if none exists.
		trElement = (Element)(ExtendElement.findElements(element, "type", "tr").get(0));
	}
	private void getData(HttpServletRequest request){
		try{
			Hashtable ht = new Hashtable();
			ht.put("entitytype", entityType);
			// The condition lists field and value alternately, so "a,1,b,2" adds a=1 and b=2; an
			// odd count fails and is rethrown as a RuntimeException.
			if(this.condition!=null && !condition.equals("")){
				String[] value = condition.split(",");//字段的格式用逗号分割
				for(int i = 0;i<value.length;i+=2){
					ht.put(value[i],value[i + 1]);
				}
			}
			this.datas = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity", ht);			
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		super.service(request, response);
		getData(request);
	}
	protected void updateElement()throws Exception {
		super.updateElement();
		// A null day, for example when initParam got no "day", removes the whole element from the
		// page.
		if(selectedday != null){
			setTodayCalendar();
		}
		else{
			element.getParentNode().removeChild(element);
		}
	}
	/**
	 * 根据指定日期过滤出当天的数据
	 */
	private LinkedList getTodayDatas(BSCalendar calendar){
		LinkedList result = new LinkedList();
		Iterator it = datas.iterator();
		while(it.hasNext()){
			// Each entity must be a KalendarModel; setNow moves its reference day to the given one
			// before the finish and start checks, and both checks must hold.
			KalendarModel entity = (KalendarModel)it.next();
			entity.setNow(calendar);
			if(entity.isBeforeToday("f_finishtime", "yyyy-mm-dd", true)
					&&entity.isAfterToday("f_starttime", "yyyy-mm-dd", true)){
				result.add(entity);
			}
		}
		return result;
	}

	public void setTodayCalendar() {
		Element tableElement = element;
		Element headlinkElement = (Element)(ExtendElement.findElements(tableElement, "type", "headlink").get(0));
		String onclick = headlinkElement.getAttribute("onclick");
		onclick = onclick.replaceAll("day=#day#", "day=" + selectedday.toString());
		headlinkElement.setAttribute("onclick", onclick);
		
		Element headElement = (Element)(ExtendElement.findElements(tableElement, "type", "head").get(0));
		String dateText = selectedday.toString(format);
		ExtendElement.replaceElementContext(headElement, dateText);
		
		Element titlesElement = (Element)(ExtendElement.findElements(tableElement, "type", "titles").get(0));
		String tilesCount = titlesElement.getAttribute("rows");
		// The row limit defaults to 4 and fillrow defaults to true.
		if(tilesCount == null || "".equals(tilesCount)){
			tilesCount = "4";
		}
		int rowCount = Integer.parseInt(tilesCount);
		
		String fillrow = titlesElement.getAttribute("fillrow");
		if(fillrow == null || "".equals(fillrow)){
			fillrow = "true";
		}
		boolean isFillSpaceRow = Boolean.valueOf(fillrow);
		// Old rows are cleared first so only the rows built below remain.
		ExtendElement.removeChilds(titlesElement);
		
		LinkedList todayCalendars = getTodayDatas(selectedday);
		
		// add real rows
		Iterator it = todayCalendars.iterator();
		int i = 0;
		// i grows only while entries remain; with a limit of 4 and 2 entries, i stops at 2, and
		// the loop below adds two blank rows, four in all.
		while(it.hasNext() && i++ < rowCount){
			Entity entity = (Entity)it.next();
			Element trRow = (Element)trElement.cloneNode(true);
			
			Element rowLink = (Element)(ExtendElement.findElements(trRow, "type", "link").get(0));
			String rowOnclick = rowLink.getAttribute("onclick");
			rowOnclick = replaceOnClick(entity,rowOnclick);
			rowLink.setAttribute("onclick", rowOnclick);
			
			NodeList contextList = trRow.getElementsByTagName("context");
			for(int index = 0; contextList != null && index < contextList.getLength(); index++){
				Element contextElement = (Element)contextList.item(index);
				dealContextElemet(contextElement,entity);//个性化定制
			}
			NodeList replaceList = trRow.getElementsByTagName("replace");
			for(int index = 0; replaceList != null && index < replaceList.getLength(); index++){
				Element replaceElement = (Element)replaceList.item(index);
				dealReplaceElemet(replaceElement,entity);
			}
			titlesElement.appendChild(trRow);
		}
		
		// add space rows
		while(i++ < rowCount && isFillSpaceRow){
			Element trRow = (Element)trElement.cloneNode(true);
			
			NodeList contextList = trRow.getElementsByTagName("context");
			for(int index = 0; contextList != null && index < contextList.getLength(); index++){
				Element contextElement = (Element)contextList.item(index);
				String attributeValue = " "; 
				ExtendElement.replaceElementContext(contextElement, attributeValue);
			}
			
			titlesElement.appendChild(trRow);
		}
		
		// add more rows link
		if(it.hasNext()){
			LinkedList elements = ExtendElement.findElements(tableElement, "type", "morerows");
			if(elements != null && elements.size() > 0){
				Element moreElement = (Element)elements.get(0);
				

				//get <context> elements from moreElement element
				NodeList contextList = moreElement.getElementsByTagName("context");
				for(int index = 0; contextList != null && index < contextList.getLength(); index ++){
					Element contextElement = (Element)contextList.item(index);
					String attributeName = this.element.getAttribute("type");
					String attributeValue = getContextValue(attributeName);
					ExtendElement.replaceElementContext(contextElement, attributeValue);
				}
				// appendChild moves the existing "more" element into the rows area rather than
				// copying it.
				titlesElement.appendChild(moreElement);
			}
		}
	}
	protected void dealReplaceElemet(Element element,Entity entity){
		// Pairs the comma lists in order and sets each field as an attribute on the parent, valued
		// from the entity; for fields "href,title" and values "id,name", href gets the id and
		// title gets the name.
		String fieldsNames = element.getAttribute("fields");
		String valuesNames = element.getAttribute("values");
		if(fieldsNames == null || "".equals(fieldsNames)){
			return;
		}
		StringTokenizer fieldstk = new StringTokenizer(fieldsNames,",");
		StringTokenizer valuestk = new StringTokenizer(valuesNames,",");
		while(fieldstk.hasMoreTokens() && valuestk.hasMoreTokens()){
			Element parent = (Element)element.getParentNode();
			if(parent != null){
				parent.setAttribute(fieldstk.nextToken(), getAttributeValue(entity,valuestk.nextToken()));
			}
		}
		// The placeholder element is removed after its values are applied.
		element.getParentNode().removeChild(element);
	}
	protected void dealContextElemet(Element element,Entity entity){
		String attributeName = element.getAttribute("type");
		String attributeValue = getAttributeValue(entity,attributeName); 
		ExtendElement.replaceElementContext(element, attributeValue);
	}
	protected String replaceTagValue(Element element){
	    return null;
	}
	protected String getContextValue(String attributeName) {
		return " ";
	}

	public String getPrePicturePath(Entity entity)
	{
		String ondutyType = (String)entity.getAttributes().get("zhibanleixing");
		//判断 ondutyType
		if(ondutyType == null)
		  return "../images/blank.gif";
		if(ondutyType.indexOf("周末")!=-1)
			return "../images/weekend.gif";
		if(ondutyType.indexOf("节假日")!=-1)
			return "../images/hollyday.gif";
		return "../images/night.gif";
	}
	/**
	 * 根据 attributeName 到 entity 内部取得对应 attributeName 在表单中的值
	 * @param entity
	 * @param attributeName
	 * @return
	 */
	protected String getAttributeValue(Entity entity,String attributeName)
	{
		// "f_starttime" and "prepicture" are matched without regard to case; any other name is
		// looked up in lower case.
		if("f_starttime".equalsIgnoreCase(attributeName))
		{//对日程管理的定制
			return getConferenceStartTime(entity);
		}
		if("prepicture".equalsIgnoreCase(attributeName))
		{
			return getPrePicturePath(entity);
		}
		return (String)entity.getAttributes().get(attributeName.toLowerCase());
	}
	protected String getConferenceStartTime(Entity entity)
	{
		return entity.getAttributes().get("f_starttime")+"";
	}
	protected String replaceOnClick(Entity entity,String onClick)
	{
		// Only the first #name# placeholder is filled, and only when the entity has a non-null
		// value for it; #nodeid# is always set to the entity id.
		int pos1 = onClick.indexOf("#");
		if(pos1>=0){
			String sub = onClick.substring(pos1+1);
			int pos2 = sub.indexOf("#");
			if(pos2>=0){
				String name = sub.substring(0,pos2);
				if(entity.getAttributes().containsKey(name)){
					String value = (String)entity.getAttributes().get(name);
					if(value!=null)
						onClick = onClick.replace("#"+name+"#", value);
				}
			}
		}	
		String id = (String)(entity.getAttributes().get("id"));
		onClick = onClick.replaceAll("#nodeid#", id);
		int index = onClick.indexOf("result");
		// Turns "result" into the "resultdarpent_" parameter name that
		// OAThemeTableModel.deleteEntity reads for selected ids.
		if(index!=-1)
			onClick = onClick.replaceAll("result","resultdarpent_"+ this.getName());
		return onClick;
	}

	public void initParam(HttpServletRequest request, HashMap params) {
		// Either value may be null; a null day hides the table, and a null condition means no
		// extra filter.
		this.selectedday = (BSCalendar)params.get("day");
		this.condition = (String)params.get("condition");
	}
}
