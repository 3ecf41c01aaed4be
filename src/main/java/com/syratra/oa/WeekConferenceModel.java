/*
 * Collects the results of a selector dialog and merges them into the model's attributes after the
 * parent has applied the request parameters. service records the selector type from the request.
 * dispose(name, selectId) then either takes the tree route or the table route. The tree route
 * looks up each selected entity, keeps those whose resourcetype is listed in the target element's
 * showresourcetype, and joins their chinaattrname attribute values and their IDs. The table route
 * stores the raw selection. Both routes write into tempResult, and updateAttributes copies it over
 * the parent's attributes, so dispose has to run before updateAttributes for a selection to
 * appear.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class WeekConferenceModel extends KalendarModel implements DisposeSelectResult
{
	private static final long serialVersionUID = -6359382416097380446L;
	private String selectorType;	
	//选择结果临时存放的位置
	private Map tempResult=new HashMap();

	public WeekConferenceModel()
	{}
	
	public WeekConferenceModel(Hashtable attr)
	{
		super(attr);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		super.service(request, response);
		// Read after super.service; a null or empty value makes dispose take the tree route.
		selectorType=request.getParameter("selectortype");
	}

	//覆盖父类的方法,开始时间只取与format等长的前缀字符串
	public boolean isToday(String fieldname,String format)
	{
		String s=(String)getAttributes().get(fieldname);
		if(s==null||s.equals(""))
			return false;
		// Keeps as many leading characters as the format has, e.g. a format of length 10 keeps the
		// first 10 characters of the stored value; a value shorter than the format makes substring
		// throw.
		startTime=s.substring(0,format.length());
		return isNoRepeat(format);
	}
	
	public void dispose(String selectId) throws Exception
	{}
	
	public void dispose(String name,String selectId)
	{		
		// Any selector type other than empty, tree or table stores nothing.
		if(selectorType==null||selectorType.equals("")||selectorType.equals("tree"))
			disposeTreeSelector(name,selectId);
		else if(selectorType!=null&&selectorType.equals("table"))
			disposeTableSelector(name,selectId);
	}

	private void disposeTreeSelector(String name,String selectId)
	{
		//根据name找到元素,判断是不是资源类型名称,如果是,修改显示名称
		Element modify=(Element)ExtendElement.findElements(getComponent().getElement(),"name",name).get(0);
		String showResourceType=getShowResourceType(modify);			
		String attNames=getShowResourceAttName(modify);
		LinkedList attrs=Tools.stringToLinkedList(attNames);
		LinkedList idS=Tools.stringToLinkedList(selectId);
		Iterator iter=idS.iterator();
		String s="";
		String allIDS="";
		while(iter.hasNext())
		{
			Entity res=(Entity)EntityManager.getInstance().getObject((String)iter.next());
			//根据resourceType属性看是否该更改显示的名称,如果是,更改显示的Name名称
			if(this.inShowResuorceType(showResourceType,res))//该显示在资源类型中	
			{
				// Each matching entity adds its ID once, but it can add several display values
				// (one per non-empty listed attribute) or none, so s and allIDS need not have the
				// same number of entries.
				allIDS+=res.getID()+",";
				Iterator attsIter=attrs.iterator();
				while(attsIter.hasNext())
				{
					String at=(String)attsIter.next();
					at=(String)res.getAttributes().get(at);
					if(at!=null&&!at.equals(""))
						s+=at+",";
				}
			}
		}
		// Drops the trailing separator, e.g. "a,b," becomes "a,b"; if nothing matched, both
		// strings stay empty and are still stored.
		if(s.endsWith(","))//截取显示的字符串
		{
			s=s.substring(0,s.length()-1);
		}
		if(allIDS.endsWith(","))
		{
			allIDS=allIDS.substring(0,allIDS.length()-1);
		}
		modifyAttribute(name,s);
		
		// The display text is already stored above; the hidden field gets the ID list only when
		// this element names one through hiddenname.
		Element disposedElem=(Element)ExtendElement.findElements(BasicComponent.getElement(), "name", name).get(0);
		if(disposedElem.getAttribute("hiddenname")==null || disposedElem.getAttribute("hiddenname").equals("")){		
			//如果没有隐藏字段的name属性，就不作实际ID的对应
			return ;
		}
		String hiddenName = disposedElem.getAttribute("hiddenname");
		modifyAttribute(hiddenName,allIDS);
	}
	
	/**
	 * 得到要显示的资源的类型设置,如果没有就抛出RuntimeException异常
	 */
	protected String getShowResourceType(Element e)
	{
		String result=e.getAttribute("showresourcetype");
		if(result==null||result.equals(""))			
			throw new RuntimeException("未设置showResourceType属性");
		return result;
	}
	
	/**
	 *得到要显示的属性名,如果没有就抛出RuntimeException异常
	 */
	protected String getShowResourceAttName(Element e)
	{
		String result=e.getAttribute("chinaattrname");
		if(result==null||result.equals(""))
			throw new RuntimeException("未在需要填充的元素中设定chinaattrname属性");
		return result;
	}
	
	protected boolean inShowResuorceType(String showTypes,Entity res)
	{
		String resourceType=(String)res.getAttributes().get("resourcetype");
		if(resourceType==null||resourceType.equals(""))
			return false;
		// An entity matches only if its resourcetype appears as an entry in the showTypes list; an
		// entity with no resourcetype never matches.
		if(!Tools.stringToLinkedList(showTypes).contains(resourceType))
			return false;
		else
			return true; 
	}
	
	protected void modifyAttribute(String name,String selecteds)
	{
		tempResult.put(name,selecteds);
	}	
	
	private void disposeTableSelector(String name,String selectId)
	{
		modifyAttribute(name, selectId);
	}

	/**
	 * Copies every entry as a field/value pair; each value is cast to String, so a non-string
	 * value throws ClassCastException.
	 */
	public void dispose(Hashtable ht){
 		Iterator iter=ht.keySet().iterator();
		while(iter.hasNext())
		{
			String fieldName=(String)iter.next();
			String value=(String)ht.get(fieldName);
			modifyAttribute(fieldName,value);
		}
	}
	
	//父类更新属性后,再放入选择结果
	public void updateAttributes(Hashtable params) throws Exception
    {
    	super.updateAttributes(params);
    	// Runs after the parent's update so that stored selections replace any same-named values
    	// taken from params.
    	getAttributes().putAll(tempResult);
    }
	
	
	public String getDefaultValue()
	{
		return null;
	}
}
