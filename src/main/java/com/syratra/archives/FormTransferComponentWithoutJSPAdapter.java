/*
 * Form transfer component that takes selection results through direct dispose calls instead of a
 * JSP page. dispose writes the chosen names into the form model and keeps the target element name
 * and the chosen user ids. The next service call fills operator, date and time fields, puts the
 * model id into #id# placeholders in onclick handlers, and copies the ids into the target's hidden
 * field when one is named. init sets this component's name into the onclick handlers of sign
 * elements.
 */
package com.syratra.archives;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.oa.DisposeSelectResult;
import com.syratra.resource.Resource;
import com.syratra.resource.UniversalResourceEntity;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 *把选择结果回填，不需要JSP文件
 */
public class FormTransferComponentWithoutJSPAdapter extends
		FormTransferComponentAdaper implements DisposeSelectResult
{

	private static final long serialVersionUID = 1L;

	/**
	 * usersID and elemName carry a dispose result over to the next service call; empty means there
	 * is nothing to copy.
	 */
	protected String usersID = "";

	protected String elemName = "";

	public FormTransferComponentWithoutJSPAdapter( HTMLBasicComponent parent )
			throws Exception
	{
		super( parent );
	}

	@Override
	public void init( HttpServletRequest request, Element e ) throws Exception
	{
		super.init( request, e );
		//把自身名称设置到T字段上，树选择用
		setComponentIdForSign();
	}

	@Override
	public void service( HttpServletRequest request,
			HttpServletResponse response ) throws Exception
	{
		super.service( request, response );
		HTMLFormModel transfer = (HTMLFormModel) getModel();
		updateSystem( transfer.getAttributes() );
		replaceID();
		if ( usersID != null && ! usersID.equals( "" ) && elemName != null
				&& ! elemName.equals( "" ) )
		{
			LinkedList hidden = ExtendElement.findElements( getElement(),
					"name", elemName );
			// elemName must name an element in this component, or get(0) throws. When that element
			// has no hiddenattname, the ids are not stored.
			Element e = (Element) hidden.get( 0 );
			if ( e.getAttribute( "hiddenattname" ) == null
					|| e.getAttribute( "hiddenattname" ).equals( "" ) )
			{
			}
			else
			{
				String hiddenName = e.getAttribute( "hiddenattname" );
				updateModelAttValue( hiddenName, usersID );
			}
		}
	}

	public void replaceID()
	{
		try
		{
			Iterator iter = ExtendElement.findElementsOfAttr( getElement(),
					"onclick" ).iterator();
			while ( iter.hasNext() )
			{
				Element item = (Element) iter.next();
				String onclick = item.getAttribute( "onclick" );
				// A null model id makes replaceAll throw; the error is rethrown unchecked.
				onclick = onclick.replaceAll( "#id#", (String) ( ( (HTMLFormModel) getModel() )
						.getAttributes().get( "id" ) ) );
				item.setAttribute( "onclick", onclick );
			}
		}
		catch ( Exception ex )
		{
			throw new RuntimeException( ex );
		}
	}

	/*
	 * 重写获取选择正文模板的页面地址
	 */
	@Override
	public String getPageNameOfSelectTextTemplate()
	{
		return "page.jsp?templatename=正文模板选择树";
	}

	private void setComponentIdForSign()
	{
		LinkedList list = ExtendElement.findElements( element, "sign", "sign" );
		if ( list != null && list.size() > 0 )
		{
			Iterator iter = list.iterator();
			while ( iter.hasNext() )
			{
				Element e = (Element) iter.next();
				setCompID( e );
			}
		}
	}

	private void setCompID( Element e )
	{
		String onclick = e.getAttribute( "onclick" );
		// The compid=#compid# placeholder gets this component's name.
		onclick = onclick.replaceAll( "compid=#compid#", "compid="
				+ this.getName() );
		e.setAttribute( "onclick", onclick );
	}

	/**
	 * 默认不做处理
	 */
	public void dispose( String selectId ) throws Exception
	{
	}

	public void dispose( String name, String selectId )
	{
		try
		{
			elemName = name;
			LinkedList list = Tools.stringToLinkedList( selectId );
			String names = "";
			usersID = "";
			Iterator iter = list.iterator();
			//遍历所有选择结果
			while ( iter.hasNext() )
			{
				Object obj = EntityManager.getInstance().getObject(
						(String) iter.next() );
				// Users add both a name and an id. UniversalResourceEntity objects add only a
				// name, and only when they have no children; other objects are ignored. For
				// example, user U (id 5) and leaf resource R give names "U,R" and usersID "5".
				if ( obj instanceof User )
				{
					names += ( (User) obj ).getName() + ",";
					usersID += ( (User) obj ).getID() + ",";
				}
				else if ( obj instanceof UniversalResourceEntity )
				{
					Resource re = (Resource) obj;
					//只处理叶子结点
					if ( !re.getChildren().hasNext() )
					{
						names += ( (Resource) obj ).getAttributes().get( "name" )
								+ ",";
					}
				}
			}

			//去掉最后多余的逗号
			if ( names.endsWith( "," ) )
			{
				names = names.substring( 0, names.length() - 1 );
				// usersID is trimmed only when non-empty, because resource entries add names
				// without ids.
				if ( usersID != null && ! usersID.equals( "" ) )
					usersID = usersID.substring( 0, usersID.length() - 1 );
			}
			updateModelAttValue( elemName, names );
		}
		catch ( Exception ex )
		{
			throw new RuntimeException( ex );
		}
	}

	/**
	 * Writes straight into the model's attribute table; the model must be a FormTransferInstance
	 * or the cast fails.
	 */
	protected void updateModelAttValue( String attName, String value )
			throws Exception
	{
		( (FormTransferInstance) model ).attributes.put( attName, value );
	}

	public void dispose( Hashtable ht )
	{
		// Each key is a target field and its value is written unchanged; the first failure stops
		// the loop.
		Iterator iter = ht.keySet().iterator();
		while ( iter.hasNext() )
		{
			String targetField = (String) iter.next();
			String value = (String) ht.get( targetField );
			try
			{
				updateModelAttValue( targetField, value );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				throw new RuntimeException( e );
			}
		}
	}

	/**
	 *自动设置普通字段的值
	 *<operator name='name1' />当前办理人姓名，可放中间对象
	 *<systemtime name='name1' />当前日期
	 *<time name='name1' />当前时间
	 */
	protected void updateSystem( Hashtable hashtable ) throws Exception
	{
		//更新当前办理人
		LinkedList ls = ExtendElement.findElements( getElement(),
				"operator", "operator" );
		// Three passes fill the operator's name, the current date and the current time. Each sets
		// the field named by the marker element only when it is missing or empty, so values
		// already present survive.
		Iterator iter = ls.iterator();
		while ( iter.hasNext() )
		{
			Element e = (Element) iter.next();
			String name = e.getAttribute( "name" );
			//如果已经存在了就再不作改变
			if (hashtable.get(name)==null||hashtable.get(name).equals("")) 
			{
				hashtable.put( name, user.getAttributes().get( "name" ) );
			}
		}
		//更新当前日期
		ls = ExtendElement.findElements( getElement(), "systemtime",
				"systemtime" );
		iter = ls.iterator();
		while ( iter.hasNext() )
		{
			Element e = (Element) iter.next();
			String name = e.getAttribute( "name" );
			//如果已经存在了就再不作改变
			if (hashtable.get(name)==null||hashtable.get(name).equals("")) 
			{
				hashtable.put( name, BSCalendar.now()
						.toString( "yyyy-mm-dd" ) );
			}
		}
		//更新当前时间
		ls = ExtendElement.findElements( getElement(), "time",
				"time" );
		iter = ls.iterator();
		while ( iter.hasNext() )
		{
			Element e = (Element) iter.next();
			String name = e.getAttribute( "name" );
			//如果已经存在了就再不作改变
			if (hashtable.get(name)==null||hashtable.get(name).equals(""))
			{
				// Takes characters 11 to 18 of the time string, so that string must be at least 19
				// characters long.
				hashtable.put( name, Tools.getTimeOfToday().substring(11, 19) );
			}
		}

	}

	public String getDefaultValue()
	{
		return null;
	}
}
