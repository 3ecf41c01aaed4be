/*
 * Selection handler that accepts only organizations. dispose turns the selected ids into a
 * comma-separated list of organization names under the given model attribute. It keeps their ids
 * in usersID so that service can copy them into a hidden field.
 */
package com.syratra.archives;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.Organization;

import java.util.Iterator;
import java.util.LinkedList;

/**
 *选择部门，不需要JSP文件
 */
public class FormTransferComponentSelectDepartment
extends FormTransferComponentWithoutJSPAdapter
{

	public FormTransferComponentSelectDepartment(HTMLBasicComponent parent) throws Exception
	{
		super(parent);
		
	}
	@Override
	public void dispose(String name, String selectId)
	{
		try
		{
			elemName = name;
			usersID = "";
			LinkedList list = Tools.stringToLinkedList(selectId);
			String names = "";

			Iterator iter = list.iterator();

			while (iter.hasNext())
			{
				Object obj = EntityManager.getInstance().getObject((String) iter
						.next());
				if (obj instanceof Organization)
				{
					names += ((Organization) obj).getAttributes().get("name")
							+ ",";
			usersID += ((Organization) obj).getID()+",";

				}
			}
			// Names and ids grow together, so both are trimmed at once. For example, organizations
			// A (id 1) and B (id 2) give "A,B" and "1,2".
			if (names.endsWith(","))
			{
				names = names.substring(0, names.length() - 1);
			usersID=usersID.substring(0,usersID.length()-1);
			}

			updateModelAttValue(elemName, names);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
}
