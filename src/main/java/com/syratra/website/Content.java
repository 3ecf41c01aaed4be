/*
 * Holds one content item as a Hashtable of t_content columns, linked to a Title and a Column, and
 * drives the HTML form that edits it. init, service, updateAttributes and updatePageElement share
 * the fields parentID, person, action and basicComponent, so service has to run before
 * updateAttributes reads person and action. While parentID is non-null the item is new and has no
 * row; updateAttributes with action confirm inserts it and clears parentID, and later saves go
 * through update. The sychron methods change only the in-memory column and EntityManager, never
 * the database.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.log.OperateLog;
import com.syratra.user.User;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class Content extends AdvancedSimpleEntity
{
	private static final long serialVersionUID = 4202694758529683307L;
	private Title title;
	private User loginUser=null;
	private Column column;
	/**
	 * Set from the columnid parameter while a new item is being created; non-null means no
	 * database row exists yet, and it is cleared once updateAttributes inserts the item.
	 */
	private String parentID;
	/**
	 * Column values written to t_content; the Hashtable constructor and sychronUpdate adopt the
	 * caller's table itself, so later puts are visible to whoever passed it in.
	 */
	private Hashtable attributes=new Hashtable();
	private HTMLBasicComponent basicComponent;
	private User person;
	/**
	 * The last action request parameter, which updateAttributes and updatePageElement use to
	 * choose a branch.
	 */
	private String action;
	
	
	/**
	 * Creates a fresh Title that points back to this item and records its id under title.
	 */
	public Content()
	{
		Title t=new Title();
		setTitle(t);	

		attributes.put("title",t.getID());
		t.setContent(this);
	}

	/**
	 * Builds an item from an existing row; no Title is set here, and the item joins the column
	 * named by parentid only if EntityManager knows that id.
	 */
	public Content(Hashtable attributes)
	{
		this.attributes=attributes;
		addIntoColumn();
	}
	
	/**
	 * If parentid names no registered object, column becomes null and a later insert or delete
	 * would fail on it.
	 */
	private void addIntoColumn()
	{
		column=(Column)EntityManager.getInstance().getObject((String)attributes.get("parentid"));
		if(column!=null)
		{
			column.addContent(this);
		}
	}
	
	/**
	 * Needs column to be set, by init or addIntoColumn; any Title is replaced with a new one, and
	 * the item is registered in memory before its row is inserted.
	 */
	public void insert() throws Exception
	{
		setTitle(new Title());
		attributes.put("title",getTitle().getID());
		getTitle().setContent(this);
		EntityManager.getInstance().add(this);
		column.addContent(this);
		DBTools.insert("t_content",this.getAttributes());
	}
	
	public void update() throws Exception
	{
		DBTools.update("t_content",this.getID(),this.getAttributes());
		
	}
	/**
	 * Detaches from the column, removes the title, unregisters, deletes the row and then logs with
	 * the user given to setLoginUser, which may still be null.
	 */
	public void delete() throws Exception
	{
		column.getContents().remove(this);
		getTitle().remove();
		EntityManager.getInstance().remove(this);
		DBTools.delete("t_content",this.getID());
		OperateLog operateLog=new OperateLog();
		operateLog.deleteLog(this.loginUser,this);
	}

	public void setLoginUser(User user)
	{
		this.loginUser=user;
		
	}
	
	public String getID()
	{
		return (String)attributes.get("id");
	}

	public void createRelation()
	{
	}
	
	public Hashtable getAttributes()
	{
		return attributes;
	}
	
	/**
	 * With parentID set and action confirm, the item and its title are inserted first and state,
	 * parentid and editoruser are added afterwards; because parentID is then null, the update at
	 * the end writes those values. A missing titlecontent means the form was not posted, so the
	 * body onload is cleared and nothing is saved.
	 */
	public void updateAttributes(Hashtable values) throws Exception 
	{
		if(parentID!=null&&action!=null&&action.equals("confirm"))
		{
			insert();
			getTitle().insert();
			attributes.put("state","未发布");
			attributes.put("parentid",parentID);
			attributes.put("editoruser",person.getID());
			parentID=null;
		}
		// A return action leaves here, after any confirm insert, without merging the posted
		// values.
		if(action!=null&&action.equals("return"))
		{
			return;
		}
		String titlecontent=(String)values.get("titlecontent");
		if(titlecontent==null)
		{
			Element body=(Element)basicComponent.getPage().getDocument().getElementsByTagName("body").item(0);
			body.setAttribute("onload","");
			return;
		}
		getTitle().getAttributes().put("content",titlecontent);
		String tempTime=Tools.getTimeOfToday();
		getAttributes().put("finishtime",tempTime);
		getAttributes().put("username",person.getAttributes().get("name"));
		// The values are merged after finishtime and username, so posted keys with those names
		// win; the title then takes titlecontent and titlestyles from the merged map.
		attributes.putAll(values);
		getTitle().setTitleContent((String)getAttributes().get("titlecontent"));
		getTitle().setStyleName((String)getAttributes().get("titlestyles"));
		//新的新闻由保存插入, 之前不写数据库
		if(parentID==null)
		{
			update();
			getTitle().update();
		}
	}
	
	/**
	 * templatenames keeps only the template names that contain the marker text, titlestyles lists
	 * the column's style keys, and any other id yields null.
	 */
	public Iterator getOptions(String id) throws Exception
	{
		Iterator result=null;
		if(id.equals("templatenames"))
		{
			TemplateManager manager=(TemplateManager)ManagerGroup.getManagerGroup().getManager("template");
			LinkedList list=manager.getTemplateNames();
			LinkedList temp=new LinkedList();
			for(int i=0;i<list.size();i++)
			{
				String templatename=(String)list.get(i);
				if(templatename.indexOf("新闻内容显示")!=-1)
				{
					temp.add(templatename);
				}
			}
			result=temp.iterator();
		}
		else if(id.equals("titlestyles"))
		{
			Enumeration e=column.getTitleStyles().keys();
			Collection temp=new LinkedList();
			while(e.hasMoreElements())
			{
				temp.add(e.nextElement().toString());				
			}
			result=temp.iterator();
			return result;
		}
		else
		{
			return result;
		}
		return result;
	}
	
	public void init(javax.servlet.http.HttpServletRequest httpServletRequest) throws Exception
	{
		// parentID is read only when not already set, so it persists across requests for the same
		// new item.
		if(parentID==null)
		{
			parentID=httpServletRequest.getParameter("columnid");
		}
		if(parentID!=null)
		{
			Column column=(Column)EntityManager.getInstance().getObject(parentID);
			this.setColumn(column);
		}
		person=(User)httpServletRequest.getSession().getAttribute("loginUser");
		Element e=basicComponent.getElement();
		LinkedList ls=ExtendElement.findElements(e,"name","attachment");
		String id=httpServletRequest.getParameter("id");
		// A missing id parameter means a new item, so a sequence id is assigned; an id from the
		// request is not copied into attributes.
		if(id==null)
		{
			id=Integer.toString(SequenceFind.getID());
			attributes.put("id",id);
		}
		if(ls.size()==0)
		{
			System.out.println("附件元素没有找到:name='attachment'");
		}
		else
		{
			Element att=(Element)ls.get(0);
			String onclick=att.getAttribute("onclick");
			// Every point= in the attachment onclick gets the URL-encoded id, e.g.
			// open('up.jsp?point=') with id 42 becomes open('up.jsp?point=42').
			onclick=onclick.replaceAll("point=","point="+URLEncoder.encode(id,"UTF-8"));
			att.setAttribute("onclick",onclick);
		}
	}
	

	public void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception 
	{
		person = (User) httpServletRequest.getSession().getAttribute("loginUser");
		action = httpServletRequest.getParameter("action");
		setAttackButtParam();
	}

	public void setComponent(HTMLBasicComponent basicComponent)
	{
		this.basicComponent=basicComponent;
	}
	
	/**
	 * Uses its own basicComponent, not the argument: addimage queues the image page as an onload,
	 * putin copies the form's putin attribute into the body onload, and both buttons' visibility
	 * is then reset.
	 */
	public void updatePageElement(HTMLBasicComponent basicComponent) throws Exception
	{
		Element form=this.basicComponent.getElement();
		Element body=(Element)this.basicComponent.getPage().getDocument().getElementsByTagName("body").item(0);
		if(action!=null&&action.equals("addimage"))
		{
			String addimageAddress=getImagePageAddress(form);
			this.basicComponent.getPage().addOnload(addimageAddress);
		}
		else if(action!=null&&action.equals("putin"))
		{
			String putin=form.getAttribute("putin");
			body.setAttribute("onload",putin);
		}
		processAttachAndImage(form);
	}

	/**
	 * Fills in the form's addimage URL: a.jsp?templatename=&id=&p=#page_name# with template T,
	 * component c1 and page p1 becomes a.jsp?templatename=T&id=c1&p=p1.
	 */
	private String getImagePageAddress(Element form)
	{
		String addimage=form.getAttribute("addimage");
		addimage=addimage.replaceAll("templatename=","templatename="+(String)attributes.get("templatenames"));
		addimage=addimage.replaceAll("id=","id="+basicComponent.getName());
		addimage=addimage.replaceAll("#page_name#",this.basicComponent.getPage().getName());
		return addimage;
	}
	
	/**
	 * Does nothing until the item has an id; then the attachment button carries that id as
	 * parentid and in place of #id# in its onclick.
	 */
	private void setAttackButtParam()
	{
		LinkedList list=ExtendElement.findElements(basicComponent.getElement(),"name","attachment");
		String id=getID();
		if(list.size()>0&&id!=null)
		{
			Element button=(Element)list.get(0);
			button.setAttribute("parentid",id);
			String onclick=button.getAttribute("onclick");
			onclick=onclick.replaceAll("#id#",id);
			button.setAttribute("onclick",onclick);
		}
	}
	
	/**
	 * Overwrites the whole style attribute of the first element with that name; a missing element
	 * is ignored.
	 */
	private void setButton(Element root,String name,String value)
	{
		LinkedList list=ExtendElement.findElements(root,"name",name);
		if(list!=null&&list.size()>0)
		{
			Element e=(Element)list.get(0);
			e.setAttribute("style","display:"+value);
		}
		
	}
	
	/**
	 * Each button is shown only when the chosen template name contains its marker text; with no
	 * template chosen, both are hidden.
	 */
	private void processAttachAndImage(Element root)
	{
		String name=(String)this.getAttributes().get("templatenames");
		if(name!=null&&name.indexOf("附件")!=-1)
		{
			setButton(root,"attachment","block");
		}
		else
		{
			setButton(root,"attachment","none");
		}
		if(name!=null&&name.indexOf("图片")!=-1)
		{
			setButton(root,"addimage","block");
		}
		else
		{
			setButton(root,"addimage","none");
		}
	}
	
	public Title getTitle()
	{
		return title;
	}

	public void setTitle(Title title)
	{
		this.title=title;
	}

	public Column getColumn()
	{
		return column;
	}

	public void setColumn(Column column)
	{
		this.column=column;
	}

	public String getContent()
	{
		return (String)attributes.get("content");
	}
	
	public String getKeyWord()
	{
		return (String)attributes.get("keyword");
	}

	/**
	 * Removes the item only from its column and from EntityManager; the database row is left as it
	 * is.
	 */
	public void sychronDelete()
	{
		this.deleteRelation();
		EntityManager.getInstance().remove(this);
	}

	/**
	 * Moves the item to the column named by the new attributes, which replace the old table
	 * entirely.
	 */
	public void sychronUpdate(Hashtable attributes)
	{
		this.deleteRelation();
		this.attributes=attributes;
		this.addIntoColumn();
	}

	private void deleteRelation()
	{
		if(column!=null)
		{
			column.getContents().remove(this);
		}
	}	
	
	
}
