/*
 * Drives a user check tree for one role. init loads the role from the request's id parameter,
 * getChecked marks users already in the role, and setResult toggles membership for each chosen
 * user and then shows the form's success or failure message. init must run before the other two,
 * since both read the role it sets.
 */
package com.telvalia.user;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.adapter.GivenResourceCheckTreeModel;
import com.syratra.resource.Resource;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 角色添加用户树的模型属性类，点击树中某个用户，会把它添加到角色上或从角色上移除，id表明角色
 *
 */
public final class RoleAddUserTreeModel extends GivenResourceCheckTreeModel
{
	// 添加用户的角色
	private Role role;

	public RoleAddUserTreeModel()
	{
	}

	/**
	 * Any exception while reading the role's users is printed, and the node is shown unchecked.
	 */
	public boolean getChecked(Object resource)
	{
		try
		{
			return role.getUsers().contains(resource);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Each ID is toggled: a user already in the role is removed and any other user is added, while
	 * IDs that do not resolve to a User are skipped. If u1 is in the role and u2 is not, u1 is
	 * removed and u2 added, and the success message is shown.
	 */
	public void setResult(String resultID) throws Exception
	{
		boolean isExe = false;

		LinkedList chosen = Tools.stringToLinkedList(resultID);
		Iterator iter = chosen.iterator();
		while (iter.hasNext())
		{
			String userID = (String) iter.next();
			Resource resource = (Resource) EntityManager.getInstance().getObject(userID);
			if (resource instanceof User)
			{
				if (!role.getUsers().contains(resource))
				{
					role.add((User) resource);
				}
				else
				{
					role.remove((User) resource);
				}

				isExe = true;
			}
		}

		// 设置提示信息
		setOnload(isExe);
	}

	public void init(HttpServletRequest request) throws Exception
	{
		super.init(request);
		// 根据id获得角色,并赋给role
		String resourceID = request.getParameter("id");
		if (resourceID != null && !resourceID.equals(""))
		{
			role = (Role) EntityManager.getInstance().getObject(resourceID);
		}
		else
		{
			throw new RuntimeException("缺少参数，id");
		}
	}

	/**
	 * 根据执行结果显示成功或失败的提示信息
	 * 
	 * @param isExe
	 */
	private void setOnload(boolean isExe)
	{
		Element bodyelement = (Element) component.getPage().getDocument().getElementsByTagName("body").item(0);
		Element element = (Element) bodyelement.getElementsByTagName("form").item(0);
		String success = element.getAttribute("sucessfull");
		String fail = element.getAttribute("failing");

		if (isExe)
		{
			// 显示成功提示
			component.getPage().showMessage(success);
		}
		else
		{
			component.getPage().showMessage(fail);
		}
	}
}
