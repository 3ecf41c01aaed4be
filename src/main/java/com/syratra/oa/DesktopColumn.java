/*
 * Desktop column entity whose display text depends on its "functionid" attribute. A value starting
 * with a digit is looked up as a function resource and its "name" is shown; any other value is
 * shown as it is.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.resource.BasicResource;

import java.util.Hashtable;

public class DesktopColumn extends SimpleEntity
{
	private static final long serialVersionUID = -4947802449280795490L;

	public DesktopColumn(Hashtable ht)
	{
		super(ht);
	}
	
	public String toString()
	{
		String functionid = this.getAttributes().get("functionid").toString();
		char ch = functionid.charAt(0);
		// Only the first character decides, e.g. "12" is treated as a function id and "news" as a
		// column name.
		if(ch >= '0' && ch <= '9')
		{
			BasicResource function = (BasicResource)EntityManager.getInstance().getObject(functionid);
			return function.getAttributes().get("name").toString();
		}else
		{
			return functionid;
		}
	}
}
