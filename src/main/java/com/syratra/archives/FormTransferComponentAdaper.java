/*
 * Workflow transfer form component that lets per-activity element settings control each form
 * field. updateElement adds handling for archive buttons: each button is either given the running
 * process id or removed. procElement fills readable fields from stored values and turns fields
 * that may not be written into read-only output.
 */
package com.syratra.archives;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.support.FormTransferComponent;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormTransferComponentAdaper extends FormTransferComponent
{

	private static final long serialVersionUID = 1L;

	/**
	 * 构造器
	 * @throws Exception 
	 */
	public FormTransferComponentAdaper( HTMLBasicComponent parent ) throws Exception
	{
		super( parent );
	}

	@Override
	protected void updateElement() throws Exception
	{
		super.updateElement();
		//	如果有设置归档元素，则给其加处理方法
		setPigeonholeElement();
	}

	/**
	 * 设置归档元素处理方法
	 */
	private void setPigeonholeElement()
	{
		//如果有活动，则取活动上的元素属性归档设置
		if ( activity != null )
		{
			Element e = activity.getDefine().getExtendsAttributes();
			NodeList nodelist = e
					.getElementsByTagName( "com.syratra.workflow.support.ElementPropertyBox" );
			for ( int i = 0; i < nodelist.getLength(); i++ )
			{
				Element element = (Element) nodelist.item( i );
				String labelName = element.getAttribute( "labelValue" );
				LinkedList ls = ExtendElement.findElements( this.element, "cname",
						labelName );
				if ( ls.size() > 0 )
				{
					Element ee = (Element) ls.get( 0 );
					if ( ( ee.getAttribute( "archives" ) ) != null
							&& ee.getAttribute( "archives" ).equals( "archives" ) )
					{
						boolean mayReadValue = element.getAttribute( "mayReadValue" )
								.equals( "true" );
						boolean mayWriteValue = element
								.getAttribute( "mayWriteValue" ).equals( "true" );
						// The archive button stays only when the field may be both read and
						// written; then its #processinstanceid# placeholders get the process id.
						// Otherwise the button is removed from the page.
						if ( mayReadValue && mayWriteValue )
						{
							String onclick = ee.getAttribute( "onclick" );
							onclick = onclick.replaceAll( "#processinstanceid#",
									activity.getProcess().getId() );
							ee.setAttribute( "onclick", onclick );
						}
						else
						{
							ee.getParentNode().removeChild( ee );
						}
					}
				}
			}
		}
	}

	@Override
	public void service( HttpServletRequest request,
			HttpServletResponse response ) throws Exception
	{
		super.service( request, response );
	}

	@Override
	public void procElement( Element process, Element ee, Document doc )
			throws Exception
	{
		//如果元素属性中有读取设置，则从存贮字段中读取数据；否则不作任何处理
		if ( process.getAttribute( "mayReadValue" ).equals( "true" ) )
		{
			setFieldValue( ee );
		}
		//如果元素属性中有写设置，不作处理；否则按流程设置，替换元素
		if ( !process.getAttribute( "mayWriteValue" ).equals( "true" ) )
		{
			String value = getElementContext( process, ee );
			// The shallow clone keeps the old parent's attributes but none of its children, so any
			// siblings of ee in that parent drop out when it is swapped in. The old parent must
			// itself have a parent.
			Node oldParent = ee.getParentNode();
			Node newParent = null;
			newParent = oldParent.cloneNode( false );
			//文本域和其它元素分开处理
			if ( ee.getTagName().equals( "textarea" ) )
			{
				ee.setAttribute( "readonly", "true" );
				ee.setAttribute( "value", value );
				newParent.appendChild( ee );
			}
			else
			{
				newParent.appendChild( doc.createTextNode( value ) );
			}
			oldParent.getParentNode().replaceChild( newParent, oldParent );
		}
	}
}
