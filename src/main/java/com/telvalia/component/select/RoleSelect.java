/*
 * Lists the users of the role named by the element's "manager" attribute, returning the role's own
 * user list.
 */
package com.telvalia.component.select;

import com.syratra.EntityManager;
import com.syratra.user.Role;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/*
    selectcontent为“RoleSelect”时，返回一个角色的所有用户
*/
public class RoleSelect implements SelectContent
{
	public List getSelectItem(Element element, HttpServletRequest request)
	{
		List result = new LinkedList();
		String value = element.getAttribute("manager");
		//得到该角色
		Role role = EntityManager.getInstance().getRoleFromName(value);
		//该角色所有的用户
		result = role.getUsers();
		return result;
	}
}
