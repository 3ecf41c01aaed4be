/*
 * Answers permission queries by scanning every LicensePolicyEntity from the entity manager, or
 * over RMI for the remote variants. User-level queries check the user directly, then repeat the
 * check for each role under the entity root whose user list contains the user. They either merge
 * the results into sets or return on the first hit. Some methods match through a policy's
 * containsResource/containsByResource, others through membership in getResources/getByResources.
 * Each call reads all policies again; nothing is cached here.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.Server;
import com.syratra.Tools;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * 权限策略工具类
 */
public class LicensePolicyTool {

	/**
	 * 获取两个资源之间权限类型
	 * 
	 * @param res
	 * @param resource
	 * @return Collection
	 */
	public static Collection getRightType(Resource res, Resource resource)
			throws Exception {
		// Collects rights from every policy that covers res as subject and resource as target. For
		// example, two matching policies with "read" and "read,write" yield {read, write}.
		Collection result = new HashSet();
		Collection policies = getAllPolicy();
		Iterator iter = policies.iterator();

		while (iter.hasNext()) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();
			if (item.containsResource(res) && item.containsByResource(resource)) {
				result.addAll(item.getRights());
			}
		}
		return result;
	}

	public static Collection getUserRightType(User user, Resource resource)
			throws Exception {
		Collection result = new HashSet();
		result.addAll(getRightType(user, resource));

		LinkedList link = ((BasicResource) EntityManager.getInstance()
				.getRoot()).getSpecialResByType("role");
		for (Iterator iter = link.iterator(); iter.hasNext();) {
			Role role = (Role) iter.next();
			LinkedList list = role.getUsers();
			if (list.contains(user)) {
				result.addAll(getRightType(role, resource));
			}
		}
		return result;
	}

	/**
	 * 判断用户能否对另一资源执行某种权限
	 * 
	 * @param user
	 * @param resource
	 * @param rights
	 * @return boolean
	 */
	public static boolean hasRight(User user, Resource resource, String rights)
			throws Exception {
		// Returns on the first grant and tries the user itself before any role, so once one source
		// matches, no further roles are checked.
		if (hasRightResource(user, resource, rights))
			return true;

		LinkedList link = ((BasicResource) EntityManager.getInstance()
				.getRoot()).getSpecialResByType("role");
		for (Iterator iter = link.iterator(); iter.hasNext();) {
			Role role = (Role) iter.next();
			LinkedList list = role.getUsers();
			if (list.contains(user)) {
				if (hasRightResource(role, resource, rights))
					return true;
			}
		}
		return false;
	}

	/**
	 * 判断两个资源某种权限
	 * 
	 * @param res
	 * @param resource
	 * @param rights(多个权限用“，”隔开)
	 * @return
	 */
	public static boolean hasRightResource(Resource res, Resource resource,
			String rights) throws Exception {
		// A policy grants only when it holds every requested right and its expanded subject and
		// target sets contain res and resource.
		Collection policies = getAllPolicy();
		Iterator iter = policies.iterator();

		while (iter.hasNext()) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();
			Collection resourceRights = item.getRights();
			if (isContains((LinkedList) resourceRights, rights)) {
				Collection s = item.getResources();// 包含在内的资源，包括子资源
				if (s.contains(res)) {
					Collection b = item.getByResources();
					if (b.contains(resource)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 包含关系的判断
	 * 
	 * @param contain
	 * @param byContain
	 * @return boolean
	 */
	private static boolean isContains(LinkedList contain, String byContain) {
		// Every name in the comma list must appear in the policy's rights. For example,
		// "read,write" passes against "read,write,delete" but fails against "read".
		LinkedList ls = Tools.stringToLinkedList(byContain);
		for (Iterator iter = ls.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (!contain.contains(item)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取用户授权的特定类型权限
	 * 
	 * @param user(用户)
	 * @param types(资源类型"organization,role")
	 * @return Collection
	 */
	public static Collection getRights(User user, String types) {
		try {
			// Starts from getRightsByUser, then keeps only resources whose "resourcetype"
			// attribute equals one of the comma-separated types. Checked exceptions are rethrown
			// unchecked.
			Collection result = getResource(user);// 单一权限和非单一权限的结果
			Collection retain = new LinkedList();
			Collection<String> resourceType = Tools.stringToLinkedList(types);
			Iterator iter = resourceType.iterator();
			while (iter.hasNext()) {
				String item = (String) iter.next();
				LinkedList resourcesOfType=EntityManager.getInstance().getObjects("com.syratra.resource.Resource",
						"resourcetype", item);
				retain.addAll(resourcesOfType);
			}
			// 求交集
			result.retainAll(retain);
			return result;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 获取当前资源有权限的所有资源
	 * 
	 * @param resource
	 * @return Collection
	 */
	public static Collection getRights(Resource resource) throws Exception {
		Collection result = new HashSet();
		Collection policies = getAllPolicy();
		Iterator iter = policies.iterator();

		while (iter.hasNext()) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();
			// Uses getResources, so with inheritance a resource under a policy's subject also
			// gains that policy's targets, unless it is filtered out.
			Collection s = item.getResources();
			if (s.contains(resource)) {
				result.addAll(item.getByResources());
			}
		}
		return result;
	}

	/**
	 * 获取当前用户能管理的资源
	 * 
	 * @param user
	 * @return Collection
	 */
	public static Collection getRightsByUser(User user) throws Exception {
		Collection result = new HashSet();
		Collection policies = getAllPolicy();
		Iterator iter = policies.iterator();

		while (iter.hasNext()) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();

			// 判断权限策略中所包含的资源是否包括当前用户
			if (item.isContainerUser(user)) {
				// A policy whose filtered subject branches contain the user contributes nothing,
				// even though its main subject contains the user.
				if (!item.isFilter(user)) { // 不被剔除
					result.addAll(item.getByResources());
				}
			}
		}
		return result;
	}

	/**
	 * 远程获取当前资源有操作权限的资源
	 * 
	 * @param resource
	 * @param resources
	 * @return Collection
	 */
	public static Collection getRemoteRights(Resource resource,Collection resources)throws Exception {
		Collection result = new HashSet();
		Collection policies = getAllRemotePolicy();
		Iterator iter = policies.iterator();
		while (iter.hasNext()) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();
			Collection s = item.getRemoteResources(resources);
			// Matches by getID, so the given resource need not be the same instance as the one
			// found in the collection.
			if (isContains(s, resource)) {
				result.addAll(item.getRemoteByResources(resources));
			}
		}
		return result;

	}

	private static boolean isContains(Collection s, Resource resource) {
		for (Iterator iter = s.iterator(); iter.hasNext();) {
			Resource item = (Resource) iter.next();
			String ID = item.getID();
			if (ID.equals(resource.getID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 远程获取当前用户有操作权限的资源
	 * 
	 * @param userName
	 * @param resources
	 * @return Collection
	 */
	public static Collection getRemoteRights(String userName,Collection resources)throws Exception {
		Collection result = new HashSet();
		Collection policies = getAllRemotePolicy();
		Iterator iter = policies.iterator();
		while (iter.hasNext()) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();
			Collection s = item.getRemoteResources(resources);// 当前用户能管理的资源
			// Looks for a User subject whose "ename" attribute equals userName; roles and
			// organizations in the subject set are not matched by name.
			if (isContains(s, userName)) {
				result.addAll(item.getRemoteByResources(resources));
			}
		}
		return result;
	}

	/**
	 * 获取某用户有权限的资源
	 * 
	 * @param userName
	 * @return Collection
	 */
	private static Collection getRights(String userName) throws Exception {
		Collection result = new HashSet();
		Collection policies = getAllPolicy();
		Iterator iter = policies.iterator();
		while (iter.hasNext()) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();
			Collection s = item.getResources();// 当前用户能管理的资源
			if (isContains(s, userName)) {
				result.addAll(item.getByResources());
			}
		}
		return result;
	}

	/**
	 * 判断用户是否包含，不包含子资源
	 * 
	 * @param s
	 * @param userName
	 * @return boolean
	 */
	private static boolean isContains(Collection s, String userName) {
		for (Iterator iter = s.iterator(); iter.hasNext();) {
			Resource item = (Resource) iter.next();
			// Skips entries that are not Users and compares only the "ename" attribute.
			if (item instanceof User) {
				Object ename = item.getAttributes().get("ename");
				if (ename.equals(userName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取当前用户的操作权限(单一+非单一)
	 * 
	 * @param user
	 * @return Collection
	 */
	public static Collection getResource(String user) throws Exception {
		Collection rs = getRights(user);// 单一权限
		// 有条件权限
		LinkedList link = ((BasicResource) EntityManager.getInstance()
				.getRoot()).getSpecialResByType("role");
		for (Iterator iter = link.iterator(); iter.hasNext();) {
			Role role = (Role) iter.next();
			LinkedList list = role.getUsers();
			// Role membership is tested by ename through the same helper, and the role's targets
			// come from getRights(Resource).
			if (isContains((Collection) list, user)) {
				rs.addAll(getRights(role));
			}
		}
		return rs;
	}

	public static Collection getResource(User user) throws Exception {
		// Delegates to getRightsByUser, where role subjects are matched through isContainerUser
		// rather than through the separate role loop used in getResource(String).
		return getRightsByUser(user);
	}

	/**
	 * 返回所有权限策略
	 * 
	 * @return Collection
	 */
	public static Collection getAllPolicy() {
		try {
			
			// Wraps entity manager failures in RuntimeException, so callers that declare no
			// exceptions can still call it.
			return EntityManager.getInstance().getObjects(
					"com.syratra.resource.LicensePolicyEntity");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 通过RMI远程调用获取当前服务器的全部权限策略
	 * 
	 * @return Collection
	 *
	 * @throws Exception
	 */
	public static Collection getAllRemotePolicy() throws Exception {
		// Fetches the policies through Server.getEntityManagerRMI; exceptions propagate to the
		// caller.
		return Server.getEntityManagerRMI().getObjects(
				"com.syratra.resource.LicensePolicyEntity");
	}

	/**
	 * 获得用户能对哪些资源进行某种操作
	 * 
	 * @param user
	 * @param rightType
	 * @return Collection
	 */
	public static Collection getResourcesOfUser(User user, String rightType) {
		Set result = new HashSet();
		// Unions the user's own grants with those of every role containing the user.
		result.addAll(getResources(user, rightType));
		LinkedList link = ((BasicResource) EntityManager.getInstance()
				.getRoot()).getSpecialResByType("role");
		for (Iterator iter = link.iterator(); iter.hasNext();) {
			Role role = (Role) iter.next();
			LinkedList list = role.getUsers();
			if (list.contains(user)) {
				result.addAll(getResources(role, rightType));
			}
		}
		return result;
	}

	/**
	 * 获得某个资源可以对哪些资源进行操作
	 * 
	 * @param res
	 * @param rightType
	 * @return Set
	 */
	public static Collection getResources(Resource res, String rightType) {
		Set result = new HashSet();
		for (Iterator iter = getAllPolicy().iterator(); iter.hasNext();) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();
			if (item.containsResource(res)) {
				// Matches one right name exactly; unlike hasRightResource, it does not split a
				// comma list.
				if (item.getRights().contains(rightType)) {
					result.addAll(item.getByResources());
				}
			}
		}
		return result;
	}

	/**
	 * 获得对某项资源有权限的资源
	 * 
	 * @param res
	 * @param rightType
	 * @return Set
	 */
	public static Collection getResourcesHasRight(Resource res, String rightType) {
		Set result = new HashSet();
		for (Iterator iter = getAllPolicy().iterator(); iter.hasNext();) {
			LicensePolicyEntity item = (LicensePolicyEntity) iter.next();
			// Reverse lookup: each policy whose target side covers res and whose rights include
			// rightType contributes its whole subject set.
			if (item.containsByResource(res)) {
				if (item.getRights().contains(rightType)) {
					result.addAll(item.getResources());
				}
			}
		}
		return result;
	}

	/**
	 * 获得对某项资源有权限的用户
	 * 
	 * @param res
	 * @param rightType
	 * @return Collection
	 */
	public static Collection getUsersHasRight(Resource res, String rightType) {
		Set result = new HashSet();
		for (Iterator iter = getResourcesHasRight(res, rightType).iterator(); iter
				.hasNext();) {
			Resource r = (Resource) iter.next();
			// Users are added directly and roles expand to their members; other subject kinds,
			// such as organizations, add no users.
			if (r instanceof User) {
				result.add(r);
			}
			if (r instanceof Role) {
				Role role = (Role) r;
				result.addAll(role.getUsers());
			}
		}
		return result;
	}

}
