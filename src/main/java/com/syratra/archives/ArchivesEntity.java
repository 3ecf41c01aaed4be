/*
 * Archive record entity that also prepares its own form page. init gives OA archives an id and
 * links the attachment button to it, and records the readonly flag. service fills the
 * classification, the filing unit, person and time, and the archive number, and copies workflow
 * transfer fields when it is reached from a process. updatePageElement wires or removes the
 * view-content link and shows or hides the attachment button. updateAttributes writes OA archives
 * straight to the database. The readOnly field and the "processinstanceid" attribute carry state
 * between these calls, so init and service must run before updatePageElement.
 */
package com.syratra.archives;

import com.telvalia.entity.EntityType;
import com.telvalia.entity.EntityTypeFactory;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.log.OperateLog;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.perform.ProcessDef;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.support.FormTransferInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 档案基础实体类
 */
public class ArchivesEntity extends SimpleEntity
{

	private static final long serialVersionUID = 215620401167578822L;

	/**
	 * Raw "readonly" request parameter from the latest init; any non-empty value makes isOnlyShow
	 * true, which hides the attachment button.
	 */
	private String readOnly = null;

	public ArchivesEntity()
	{
		super();
	}

	public ArchivesEntity( Hashtable ht )
	{
		super( ht );
	}

	/*
	 * 重写 init 方法,并增加了ID
	 */
	@Override
	public void init( HttpServletRequest request ) throws Exception
	{
		super.init( request );
		// 如何判断一个实体是OA的，不通用呀！
		if ( isOAArchives() )
		{
			// When the request carries no id, a new one is drawn from SequenceFind and stored as
			// the entity id; an id from the request is used as it is.
			String id = ( request.getParameter( "id" ) );
			if ( id == null )
			{
				id = Integer.toString( SequenceFind.getID() );
				attributes.put( "id", id );
			}
			// 附件的parentid要和实体一样
			replaceParentID( id );
		}
		setReadOnly( request );
	}

	private void setReadOnly( HttpServletRequest request )
	{
		if ( request.getParameter( "readonly" ) != null )
		{
			readOnly = request.getParameter( "readonly" );
		}
		else
		{
			readOnly = null;
		}
	}

	protected boolean isOAArchives()
	{
		// Only the presence of the attribute counts, so oaarchives="" or oaarchives="false" still
		// marks the entity as OA.
		if ( BasicComponent.getElement().hasAttribute( "oaarchives" ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	protected void replaceParentID( String id )
	{
		// Needs at least one element named "attachment", or get(0) throws. Only the first one is
		// rewritten: its parentid=#id# placeholder gets the URL-encoded id, and the raw id also
		// goes into its parentid attribute.
		Element button = (Element) ExtendElement.findElements( BasicComponent.getElement(),
				"name", "attachment" ).get( 0 );
		String onclick = button.getAttribute( "onclick" );
		onclick = onclick.replaceAll( "parentid=#id#", "parentid="
				+ encodeParam( id ) );
		button.setAttribute( "onclick", onclick );
		button.setAttribute( "parentid", id );
	}

	private static String encodeParam( String value )
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch only wraps the
			// checked exception.
			return URLEncoder.encode( value, "UTF-8" );
		}
		catch ( UnsupportedEncodingException ex )
		{
			throw new RuntimeException( ex );
		}
	}

	/**
	 * 重写service(HttpServletRequest request,HttpServletResponse
	 * response) throws Exception
	 */
	@Override
	public void service( HttpServletRequest request,
			HttpServletResponse response ) throws Exception
	{
		super.service( request, response );
		User user = (User) request.getSession().getAttribute( "loginUser" );

		String resourceid = request.getParameter( "resourceid" );
		// 这里存到属性中，但允许外面直接传过来的兼容性
		String processInstanceId = request.getParameter( "processinstanceid" );
		// 来自发文
		if ( processInstanceId != null && resourceid != null )
		{
			getAttributes().put( "processinstanceid", processInstanceId );
			parentID = resourceid;
		}
		String parentid = request.getParameter( "parentid" );
		Resource resource = null;
		// A non-empty parentid takes precedence over resourceid. Only the resourceid branch copies
		// fields from the process transfer form.
		if ( parentid != null && ! parentid.equals( "" ) )
		{
			// 立卷归档
			resource = (Resource) EntityManager.getInstance().getObject(
					parentid );
			setInfo( resource, user );
		}
		else if ( resourceid != null && ! resourceid.equals( "" ) )
		{
			// 来自流程服务组建展现
			resource = (Resource) EntityManager.getInstance().getObject(
					resourceid );
			setInfo( resource, user );
			setInfoFromTransfer( processInstanceId );
		}
		Element compElem = BasicComponent.getElement();
		LinkedList list = ExtendElement.findElements( compElem, "name",
				"attachment" );
		if ( list.size() > 0 )
		{
			Element e = (Element) list.get( 0 );
			// Only the first attachment element is checked. One that already has a src attribute
			// keeps its onclick unchanged.
			if ( ! e.hasAttribute( "src" ) )
			{
				setAttachmentAttr( (Element) list.get( 0 ) );
			}
		}
	}

	// 设置附加模板
	private void setAttachmentAttr( Element element )
	{
		String templateName = "附件显示模板";
		String onclick = element.getAttribute( "onclick" );
		// A name already there is replaced, not appended again, when service runs twice.
		onclick = onclick.replaceAll( "templatename=(" + templateName + ")?", "templatename="
				+ templateName );
		element.setAttribute( "onclick", onclick );
	}

	protected void setInfo( Resource resource, User user )
	{
		setSerialNumber( user );
		String name = (String) resource.getAttributes().get( "name" );
		getAttributes().put( "f_archivesclass", name );
		// The filing unit and person come from the loginUser field; the user argument is used only
		// for the archive number.
		BasicResource parent = (BasicResource) loginUser.getParent();
		String path = "";
		LinkedList ls = parent.getParentsWithoutRoot();
		// Walks the parent list from its last entry to its first, joining with "-->", and ends
		// with the parent's own name. For example, a list [X, Y] and parent P give "Y-->X-->P".
		for ( int i = ls.size() - 1; i >= 0; i-- )
		{
			path += ls.get( i ) + "-->";
		}
		path += parent.getAttributes().get( "name" );
		getAttributes().put( "f_pigeonholeunit", path );
		getAttributes().put( "f_pigeonholeperson", loginUser.getName() );
		String time = Tools.getTimeOfToday();
		// Keeps the first 16 characters as the filing time and the first 4 as the year, so the
		// time string must start with the year and be at least 16 characters long.
		getAttributes().put( "f_pigeonholetime", time.substring( 0, 16 ) );
		getAttributes().put( "f_pigeonholeyear", time.substring( 0, 4 ) );
	}

	protected void setInfoFromTransfer( String id )
	{
		try
		{
			ProcessInstance pi = ProcessInstanceManager.getProcess( id );
			FormTransferInstance transfer = (FormTransferInstance) pi
					.getTransfer();
			LinkedList ls = ExtendElement.findElements( BasicComponent.getElement(), "from",
					"transfer" );
			// Each element marked from="transfer" gets the transfer-form value with the same name.
			// A missing value becomes an empty string, so the field is blanked rather than left
			// stale.
			if ( ls.size() > 0 )
			{
				for ( int i = 0; i < ls.size(); i++ )
				{
					Element input = (Element) ls.get( i );
					String name = input.getAttribute( "name" );
					String value = (String) transfer.getAttributes()
							.get( name );
					if ( value == null )
						value = "";
					getAttributes().put( name, value );
				}
			}
			// 获取流程名称，去掉可能存在的”流程“两字
			ls = ExtendElement.findElements( BasicComponent.getElement(), "name", "f_processtype" );
			// 设置流程类型
			if ( ls.size() > 0 && ls.size() == 1 )
			{
				// Runs only when exactly one f_processtype element exists. Every occurrence of the
				// word is removed from the definition name, and the transfer template name is
				// cached for getTransferTemplateName.
				String processName = pi.getDefine().getName();
				if(processName.indexOf("流程") != -1){
					processName = processName.replaceAll("流程", "");
				}
				getAttributes().put( "f_processtype", processName );
				getAttributes().put( "transfertemplate",
						getTemplateName( id ) );
			}
		}
		catch ( Exception ex )
		{
			// Any failure, including a lookup of an unknown instance, is rethrown unchecked and
			// stops service.
			throw new RuntimeException( ex );
		}
	}

	/**
	 *根据参数表的设置生成归档号
	 */
	protected void setSerialNumber( User user )
	{

		// An empty or absent rule means no archive number is set. The number is rule + the
		// parent's namesx + the YYYYMM date + ":" + a zero-padded counter. For example, with rule
		// "R", namesx "N", digit 4 and no stored archives, the counter "1" gets the padding "000"
		// and the result ends in ":0001".
		String rule = BasicComponent.getElement().getAttribute( "rule" );
		String zero = "";
		String sn = "";
		if ( rule != null && ! rule.equals( "" ) )
		{
			//设置归档号
			try
			{
				LinkedList ls = EntityManager.getInstance().getObjects(
						"com.syratra.archives.ArchivesEntity" );
				// 当前序号
				String str = "1";
				// A missing or non-numeric digit attribute throws NumberFormatException, which is
				// wrapped and rethrown.
				int digit = Integer.parseInt( BasicComponent.getElement()
						.getAttribute( "digit" ) );
				// 记录数为零时
				if ( ls.size() == 0 )
				{
					for ( int i = 0; i < digit - 1; i++ )
					{
						zero += "0";
					}
				}
				else
				{
					Collections.sort( ls, new MaxNumberOfArchives() );
					// When archives already exist, the counter is the next SequenceFind id plus
					// one. It is padded to digit characters; a longer counter gets no padding.
					int number = SequenceFind.getID();
					number += 1;
					str = Integer.toString( number );
					int length = str.length();
					for ( int i = 0; i < digit - length; i++ )
					{
						zero += "0";
					}
				}
				String date = BSCalendar.now().toString( "YYYYMM" );
				String name = (String) user.getParent().getAttributes()
						.get( "namesx" );
				sn = rule + name + date + ":" + zero + str;
				getAttributes().put( "f_archivesnumber", sn );
			}
			catch ( Exception ex )
			{
				throw new RuntimeException( ex );
			}
		}

	}

	private String getTransferTemplateName()
	{

		// Uses the template name cached by setInfoFromTransfer and falls back to a lookup by the
		// stored process instance id.
		String result = (String) getAttributes().get( "transfertemplate" );
		if ( result != null && ! result.equals( "" ) )
		{
			return result;
		}
		else
		{
			String id = (String) getAttributes().get( "processinstanceid" );
			try
			{
				return getTemplateName( id );
			}
			catch ( Exception e )
			{
				throw new RuntimeException( e );
			}
		}
	}

	/*
	 * 重写updatePageElement
	 */
	@Override
	public void updatePageElement( HTMLBasicComponent component )
			throws Exception
	{
		super.updatePageElement( component );

		Object id = getAttributes().get( "processinstanceid" );
		Element element = component.getElement();
		LinkedList ls = ExtendElement.findElements( element, "name",
				"viewcontent" );
		if ( ls.size() > 0 )
		{
			Element view = (Element) ls.get( 0 );
			// With a process instance id, the view link gets the encoded id and the template name
			// plus the suffix, and the form action is changed from commit.jsp to commitclose.jsp.
			// Without one, the view element is removed from the page.
			if ( id != null && ! id.equals( "" ) )
			{
				String onclick = view.getAttribute( "onclick" );
				onclick = onclick.replaceAll( "processinstanceid=",
						"processinstanceid=" + encodeParam( id.toString() ) );
				String transTempName = getTransferTemplateName();
				onclick = onclick.replaceAll( "templatename=",
						"templatename=" + transTempName + "档案模板" );
				view.setAttribute( "onclick", onclick );
				String action = element.getAttribute( "action" );
				action = action.replaceAll( "commit.jsp", "commitclose.jsp" );
				element.setAttribute( "action", action );
			}
			else
			{
				view.getParentNode().removeChild( view );
			}
		}
		this.setAddAttackButton();
	}

	private void setAddAttackButton()
	{
		Element button = getAttackButtElem();
		// The two checks exclude each other, so when the button exists exactly one style is set,
		// based on the readOnly value from the latest init.
		if ( button != null && isOnlyShow() )
		{
			setButtonAtt( button, "style", "display:none" );
		}
		if ( button != null && ! isOnlyShow() )
		{
			setButtonAtt( button, "style", "display:block" );
		}
	}

	private void setButtonAtt( Element butt, String attName, String attValue )
	{
		butt.setAttribute( attName, attValue );
	}

	private Element getAttackButtElem()
	{
		Element result = null;
		LinkedList list = ExtendElement.findElements( BasicComponent.getElement(), "name",
				"attachment" );
		if ( list != null && list.size() > 0 )
		{
			result = (Element) list.get( 0 );
		}
		return result;
	}

	private boolean isOnlyShow()
	{
		if ( readOnly != null && ! readOnly.equals( "" ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private String getTemplateName( String processInstanceId ) throws Exception
	{

		ProcessInstance processIns = ProcessInstanceManager
				.getProcess( processInstanceId );
		ProcessDef def = processIns.getDefine();
		Element e = def.getTransferAttributes();
		return e.getAttribute( "name" );
	}

	/*
	 * 重写updateAttributes
	 */
	@Override
	public void updateAttributes( Hashtable hashtable ) throws Exception
	{
		if ( isOAArchives() )
		{
			// Incoming values are merged first, so the insert or update below writes them together
			// with the existing attributes.
			getAttributes().putAll( hashtable );

			if ( isShouldInsert() )
			{
				// The parent, type and table name are put into the attributes before the relation
				// and the row are created, so both see them.
				getAttributes().put( "parentid", parentID );
				getAttributes().put( "entitytype", this.entityType );
				getAttributes().put( "tablename", this.tableName );
				// 先建立关联，再插入
				createRelation();
				insertForOA();
				OperateLog operateLog = new OperateLog();
				operateLog.addLog( loginUser, this );
			}
			if ( isShouldUpdate() )
			{
				update();
				OperateLog operateLog = new OperateLog();
				operateLog.updateLog( loginUser, this );
			}
		}
		else
		{
			super.updateAttributes( hashtable );
		}
	}

	/**
	 * 直接插入格式档案实体(没有经过BS命名服务器)
	 * 
	 * @throws Exception
	 */
	public void insertForOA() throws Exception
	{
		EntityManager.getInstance().insertToDB( this, true );
		// 如果实体不是延迟加载的，加到内存集合中
		EntityType type = EntityTypeFactory.getInstance().getEntityType(
				entityType );
		// An entity type that is unknown (null) is treated as not lazy, so the entity is cached in
		// memory.
		if ( type == null || ! type.isLazy() )
		{
			EntityManager.getInstance().add( this );
		}
	}

}
