/*
 * Holds one uploaded attachment as a t_files row in a Hashtable, with idname read from t_attack. A
 * new File gets a sequence id when constructed, init adds the session user and parentid, and
 * updateAttributes inserts the row, merges the form values, registers the object in EntityManager,
 * resolves idname and updates the row. delete removes the stored file, the in-memory entry and the
 * row, in that order.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;


public class File extends AdvancedSimpleEntity
{
	private static final long serialVersionUID = -8519612159702691137L;
	private Hashtable attributes=new Hashtable();
	private User person;
	private String fileName;


	/**
	 * If the sequence lookup fails, the error is printed and the File is left without an id.
	 */
	public File()
	{
		try 
		{
			String id=Integer.toString(SequenceFind.getID());
			attributes.put("id",id); 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	

	public void init(HttpServletRequest httpServletRequest) throws Exception 
	{
		person = (User) httpServletRequest.getSession().getAttribute("loginUser");
		String parentid=httpServletRequest.getParameter("parentid");
		if(parentid!=null)
		{
			attributes.put("parentid",parentid);
		}
	}
	
	
	/**
	 * Copies a loaded row, then looks up the attachment name whose processid equals this id and
	 * keeps it as idname; any failure is printed and leaves idname unset.
	 */
	public File(Hashtable attrs)
	{
		try 
		{
			this.attributes.putAll(attrs);
			String[][] temp = DBTools.executeQueryWithTableHead("select attackmentname from t_attack where processid= '"
								  +(String) attrs.get("id") + "'");
			Hashtable ht=DBTools.getAttributes(temp,1);
			this.fileName=(String)ht.get("attackmentname");
			attributes.put("idname",this.fileName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	public String getID()
	{
		return (String)this.attributes.get("id");
	}

	
	public Hashtable getAttributes()
	{
		return this.attributes;
	}
	public void insert() throws Exception  
	{
		DBTools.insert("t_files",this.attributes);
	}
	
	public void update() throws Exception  
	{
		DBTools.update("t_files",getID(),this.getAttributes());
	}
	
	public void delete() throws Exception
	{
		this.deleteFile();
		EntityManager.getInstance().remove(this);
		DBTools.delete("t_files",this.getID());
	}
	
	
	/**
	 * A stored file's name is idname up to its first underscore plus the extension, e.g.
	 * 12_report.pdf maps to 12_.pdf under the attackment path. With no dot, or with no idname, the
	 * exception is printed and nothing is deleted.
	 */
	private void deleteFile()
	{
		try 
		{
		    String temp = (String)this.attributes.get("idname");
			temp = temp.substring(0,temp.indexOf("_")+1)+temp.substring(temp.lastIndexOf("."));
			java.io.File f = new java.io.File(PropertiesService.getProperty("attackment","path")+temp);
			f.delete();
		}
		catch (Exception ex) 
		{
			System.out.println(ex);
		}
	} 

	public void createRelation() 
	{
	
	}

	
	
	/**
	 * The row is first inserted with only the attributes present so far; the final update writes
	 * finishtime, username, the form values and idname. init must already have set person.
	 */
	public void updateAttributes(Hashtable values) throws Exception
    {
        insert();
		String tempTime=SimpleDateFormat.getDateTimeInstance().format(new Date());
		this.getAttributes().put("finishtime",tempTime);
		this.getAttributes().put("username",person.getAttributes().get("name"));
		this.attributes.putAll(values);
		this.attributes.put("name",values.get("name"));
		EntityManager.getInstance().add(this);
		this.attributes.put("explain1",values.get("explain1"));
		try 
		{
			String[][] temp = DBTools.executeQueryWithTableHead("select attackmentname from t_attack where processid= '"+this.getID()+"'");
			Hashtable ht=DBTools.getAttributes(temp,1);
			this.fileName=(String)ht.get("attackmentname");
			attributes.put("idname",this.fileName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		this.update();
    }
	
	public Iterator getOptions(String id) throws Exception
	{
		return null;
	}

	public void setComponent(HTMLBasicComponent component)
	{
		
	}

    public void service(HttpServletRequest httpServletRequest,HttpServletResponse httpServletResponse) throws Exception
    {
        
    }
	/**
	 * Adds this file's id after every parentid= in the onclick of the first input named add.
	 */
	public void updatePageElement(HTMLBasicComponent component) throws Exception
	{
		Element e=component.getElement();		
		Element addButton=(Element)ExtendElement.findElementsByTagName(e, "input", "name", "add").get(0);
		String onClick=addButton.getAttribute("onclick");
		onClick=onClick.replaceAll("parentid=", "parentid="+this.getID());
		addButton.setAttribute("onclick", onClick);
	}
	
	public void sychronDelete()
	{
		
		
	}

	public void sychronUpdate(Hashtable attributes)
	{
		
		
	}



}
