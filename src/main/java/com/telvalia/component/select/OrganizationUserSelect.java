/*
 * Lists every user of the organization named by the element's "manager" attribute, looked up
 * through EntityManager. An unknown organization prints a message and yields an empty list.
 * Checked exceptions from the lookup are wrapped in RuntimeException; runtime ones pass through
 * unchanged.
 */
package com.telvalia.component.select;

import com.syratra.EntityManager;
import com.syratra.user.Organization;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/*
    selectcontent为“OrganizationUserSelect”时，返回一个组织下面的所有用户
*/
public class OrganizationUserSelect implements SelectContent
{

	public List getSelectItem(Element element, HttpServletRequest request)
	{
		try
		{
			List result = new LinkedList();
			//得到组织的名字
			String orgName = element.getAttribute("manager");
			Organization organization = (Organization) EntityManager
					.getInstance().getResourceFromName(orgName);
			if (organization == null)
			{
				System.out.println("找不到组织:" + orgName);
				return result;
			}
			//返回对应组织下的所有用户
			result = organization.getAllUsers();
			return result;
		}
		catch (RuntimeException re)
		{
			throw re;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
