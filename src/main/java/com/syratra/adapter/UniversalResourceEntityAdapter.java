/*
 * Supplies select options and link building for a universal resource entity. getOptions serves
 * page template names and process names to option fields. updateAttributes turns a chosen process
 * or page into a link, stores the incoming attributes plus an edit template name, then hands on to
 * the superclass.
 */
package com.syratra.adapter;

import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.resource.UniversalResourceEntity;
import com.syratra.workflow.perform.ProcessDefManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class UniversalResourceEntityAdapter extends UniversalResourceEntity
{
	public UniversalResourceEntityAdapter()
	{
		
	}
	public UniversalResourceEntityAdapter(Hashtable attrs)
	{
		super(attrs);
	}

	/**
	 * "pagenames" keeps only template names containing one of two marker phrases; "processnames"
	 * casts the manager's result to Iterator. Other meta names, or any exception, give null.
	 */
	public Iterator getOptions(String metaName)
	{
		try
		{
			if(metaName.equals("pagenames"))
			{
				TemplateManager manager=(TemplateManager)ManagerGroup.getManagerGroup().getManager("template");
				LinkedList list=manager.getTemplateNames();
				LinkedList temp = new LinkedList();
				for(int i=0;i<list.size();i++){
					String o = (String)list.get(i);
					if(o.indexOf("维护模板") != -1 || o.indexOf("显示模板") != -1){
						temp.add(o);
					}
				}
				return temp.iterator();
			}
			if(metaName.equals("processnames"))
			{
				ProcessDefManager manager=(ProcessDefManager)ManagerGroup.getManagerGroup().getManager("processdef");
				return (Iterator)manager.getProcesses();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static final long serialVersionUID = 7151773292913400271L;
	public void updateAttributes(Hashtable hashtable) throws Exception {
		String link=(String)hashtable.get("link");
		String linkType=(String)hashtable.get("linktype");
		// The link is rewritten only when both values exist and the link has no dot, so a typed
		// file name such as x.jsp is kept; for example linktype process with processnames P gives
		// "startProcess.jsp?processName=P".
		if(linkType!=null && link!=null&&link.indexOf('.')==-1)
		{
			if(linkType.equals("process"))
			{
				link="startProcess.jsp?processName="+(String)hashtable.get("processnames");
				hashtable.put("link",link);
			}
			if(linkType.equals("function"))
			{
				link="page.jsp?templatename="+(String)hashtable.get("pagenames");
				hashtable.put("link",link);
			}
		}
		attributes.putAll(hashtable);
		
		// Set after putAll, so it overrides any templatename in the incoming table.
		attributes.put("templatename",this.getEditTemplateName());
		super.updateAttributes(hashtable);
	}
	private String getEditTemplateName()
	{
		// A non-blank edittemplate attribute wins; otherwise the name is derived from the stored
		// templatename, and a missing one throws.
		String editTemplate=this.getComponent().getElement().getAttribute("edittemplate");
		if(editTemplate!=null&&!editTemplate.equals(""))
			return editTemplate;
		else
		{
			
			String temp=(String)this.attributes.get("templatename");
			//	默认将当前模板名称中的"新增"换成"编辑"，作为编辑界面的模板名称
			temp=temp.replaceAll("新增","编辑");
			
			return temp;
		
		}
	}

   
}
