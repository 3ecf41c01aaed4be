/*
 * Represents one license policy, which grants the rights listed in "righttype" from a subject
 * resource to a target (by-) resource. createRelation turns the "resourceid" and "byresourceid"
 * attributes into objects, and must run before getResource, getResources or the contains checks
 * read the fields. The remote variants instead resolve IDs through the RMI entity manager or a
 * collection supplied by the caller. When "isinherit" or "byisinherit" is "是" or "yes", that side
 * expands to its resource plus getAllChildrens, minus the comma-separated IDs in "resourceresult"
 * or "byresourceresult" and their children. LicensePolicyTool scans all policies and combines
 * these checks.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.Server;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.user.Organization;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 权限策略
 * 
 * 
 */
public class LicensePolicyEntity extends SimpleEntity {

	private static final long serialVersionUID = -169950438395601544L;

	private Resource resource; // 资源

	private Resource byResource; // 被资源

	public LicensePolicyEntity() {
	}

	public LicensePolicyEntity(Hashtable ht) {
		super(ht);
	}

	public void createRelation() {
		String id = (String) attributes.get("resourceid");
		// If getObject returns null for the ID, the field stays null, and getResources or
		// getByResources then returns an empty set.
		resource = (Resource) EntityManager.getInstance().getObject(id);

		id = (String) attributes.get("byresourceid");
		byResource = (Resource) EntityManager.getInstance().getObject(id);
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public void setByResource(Resource byResource) {
		this.byResource = byResource;
	}

	public Resource getResource() {
		return resource;
	}

	public Resource getByResource() {
		return byResource;
	}

	public boolean isInherit() {
		String isinherit = (String) getAttributes().get("isinherit");
		// Only the exact strings "是" or "yes" enable inheritance; null, "Yes" or any other value
		// means no inheritance.
		if (isinherit != null && (isinherit.equals("是") || isinherit.equals("yes"))) {
			return true;
		}
		return false;
	}

	public boolean isByInherit() {
		String isinherit = (String) getAttributes().get("byisinherit");
		if (isinherit != null && (isinherit.equals("是") || isinherit.equals("yes"))) {
			return true;
		}
		return false;
	}

	/**
	 * 取得当前资源下要过滤掉的子资源
	 * 
	 * @return LinkedList
	 */
	public Collection getFilterResourceIds() {
		String resourceResult = (String) attributes
				.get("resourceresult");
		// A null or empty attribute yields a new empty list instead of being parsed.
		if (resourceResult != null && !resourceResult.equals("")) {
			return Tools.stringToLinkedList(resourceResult);
		}
		return new LinkedList();
	}

	/**
	 * 取得被原因资源下要过滤掉的子资源
	 * 
	 * @return LinkedList
	 */
	public Collection getFilterByResourceIds() {
		String result = (String) attributes
				.get("byresourceresult");
		if (result != null && !result.equals("")) {
			return Tools.stringToLinkedList(result);
		}
		return new LinkedList();
	}

	/**
	 * Computes the subject side: the resource itself, plus, with inheritance, its children minus
	 * filtered branches. For example, if A's getAllChildrens yields B, C, D and B's yields D, then
	 * resourceresult "B" gives {A, C}. IDs that the entity manager cannot resolve are skipped.
	 */
	public Collection getResources() {
		Collection result = new HashSet();
		String isinherit = (String) getAttributes().get("isinherit");
		if (resource != null) {
			result.add(resource);
			if ("是".equals(isinherit) || "yes".equals(isinherit)) {
				result.addAll(resource.getAllChildrens());

				// 获取过滤掉的子资源
				String resourceResult = (String) attributes
						.get("resourceresult");
				if (resourceResult != null && !resourceResult.equals("")) {
					String[] ids = resourceResult.split(",");
					for (int i = 0; i < ids.length; i++) {
						Resource r = (Resource) EntityManager.getInstance()
								.getObject(ids[i]);
						if (r != null) {
							result.remove(r);
							// Removing the filtered resource's own children stops a cut branch
							// from reappearing through its descendants.
							result.removeAll(r.getAllChildrens());// 孙资源都过滤
						}
					}

				}
			}
		}
		return result;
	}

	/**
	 * Mirrors getResources for the target side, driven by byisinherit and byresourceresult.
	 */
	public Collection getByResources() {
		Collection result = new HashSet();
		String byisinherit = (String) getAttributes().get("byisinherit");
		if (byResource != null) {
			result.add(byResource);
			if ("是".equals(byisinherit) || "yes".equals(byisinherit)) {
				result.addAll(byResource.getAllChildrens());

				// 获取过滤掉的子资源
				String byResourceResult = (String) attributes
						.get("byresourceresult");
				if (byResourceResult != null && !byResourceResult.equals("")) {
					String[] ids = byResourceResult.split(",");
					for (int i = 0; i < ids.length; i++) {
						Resource r = (Resource) EntityManager.getInstance()
								.getObject(ids[i]);
						if (r != null) {
							result.remove(r);
							result.removeAll(r.getAllChildrens());// 孙资源都过滤
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取远程这条权限关联的资源源Resource，以便通过rmi调用
	 * 
	 * @return Resource
	 * @throws Exception
	 */
	public Resource getRemoteResource() throws Exception {
		String id = (String) attributes.get("resourceid");
		return (Resource) Server.getEntityManagerRMI().getObject(id);
	}

	public Resource getRemoteByResource() throws Exception {
		String id = (String) attributes.get("byresourceid");
		return (Resource) Server.getEntityManagerRMI().getObject(id);
	}

	/**
	 * 获取当前策略的资源，包括子资源
	 * 
	 * @return Collection
	 */
	public Collection getRemoteResources(Collection resources) throws Exception {
		// Same expansion as getResources, but IDs are looked up in the caller's collection instead
		// of the entity manager. A subject or filter ID absent from that collection is treated as
		// unresolved. The local variable hides the resource field.
		Collection result = new HashSet();
		String isinherit = (String) getAttributes().get("isinherit");
		String id = (String) attributes.get("resourceid");
		Resource resource = getResource(resources, id);
		if (resource != null) {
			result.add(resource);
			if ("是".equals(isinherit) || "yes".equals(isinherit)) {
				result.addAll(resource.getAllChildrens());

				// 获取过滤掉的子资源
				String resourceResult = (String) attributes
						.get("resourceresult");
				if (resourceResult != null && !resourceResult.equals("")) {
					String[] ids = resourceResult.split(",");
					for (int i = 0; i < ids.length; i++) {
						Resource r = getResource(resources, ids[i]);
						if (r != null) {
							result.remove(r);
							result.removeAll(r.getAllChildrens());// 孙资源都过滤
						}
					}

				}
			}
		}
		return result;
	}

	public Collection getRemoteByResources(Collection resources) throws Exception {
		Collection result = new HashSet();
		String byisinherit = (String) getAttributes().get("byisinherit");
		String id = (String) attributes.get("byresourceid");
		Resource byResource = getResource(resources, id);

		if (byResource != null) {
			result.add(byResource);
			if ("是".equals(byisinherit) || "yes".equals(byisinherit)) {
				result.addAll(byResource.getAllChildrens());

				// 获取过滤掉的子资源
				String byResourceResult = (String) attributes
						.get("byresourceresult");
				if (byResourceResult != null && !byResourceResult.equals("")) {
					String[] ids = byResourceResult.split(",");
					for (int i = 0; i < ids.length; i++) {
						Resource r = getResource(resources, ids[i]);
						if (r != null) {
							result.remove(r);
							result.removeAll(r.getAllChildrens());// 孙资源都过滤
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Linear search by getID; returns the first match, or null when nothing matches.
	 */
	private Resource getResource(Collection resources, String id) {
		for (Iterator iter = resources.iterator(); iter.hasNext();) {
			Resource item = (Resource) iter.next();
			if (item.getID().equals(id)) {
				return item;
			}
		}
		return null;
	}
	/**
	 * 取得权限策略下的操作(难点)
	 * 
	 * @return LinkedList
	 */
	public Collection getRights() {
		// Comma-separated right names parsed by Tools.stringToLinkedList; hasRightResource casts
		// this result to LinkedList.
		String rightType = (String) attributes.get("righttype");
		return Tools.stringToLinkedList(rightType);
	}

	/**
	 * 判断当前条权限策略是否包含资源
	 * 
	 * @param rResource
	 * @return boolean
	 */
	public boolean containsResource(Resource rResource) {
		// A User subject matches only the same instance, and a Role subject matches its members.
		// Other subjects, such as organizations, can match only through the inheritance branch
		// below.
		Resource resource = getResource();
		if (resource instanceof User) {
			if (resource == rResource) // 是用户或在有继承的时候，可以是机构或角色
				return true;
		} else if (resource instanceof Role) { // 是角色时判断用户是否属于该角色
			if (((Role) resource).getUsers().contains(rResource))
				return true;
		}

		// 有继承的情况时，判断当前条策略下的资源是否有继承
		if (isInherit()) {
			// 1.判断是否是单一继承功能有继承,资源以非单一继承的形式继承。
			if (ResourceTool.contains(resource, rResource)) {
				// 去掉被过滤掉的孙资源
				if (getResources().contains(rResource)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断当前条权限策略是否包含被资源
	 * 
	 * @param rResource
	 * @return boolean
	 */
	public boolean containsByResource(Resource rResource) {
		Resource resource = getByResource();

		// Compares by identity; an equal but distinct instance is found only through the
		// inheritance branch.
		if (resource == rResource)
			return true;

		// 有继承的情况时，判断当前条策略下的资源是否有继承
		if (isByInherit()) {

			// 1.判断是否是单一继承功能有继承,资源以非单一继承的形式继承。
			if (ResourceTool.contains(resource, rResource)) {
				// 去掉被过滤掉的孙资源
				if (getByResources().contains(rResource)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 当前条权限策略中资源是否包括指定用户
	 * 
	 * @param user
	 * @return 包括则true，否则false
	 */
	public boolean isContainerUser(User user) {
		// Uses the field set by createRelation or setResource; a policy without a subject contains
		// no user.
		if (resource != null) {
			return isContainerUser(resource, user);
		}
		return false;
	}
	/**
	 * 资源是否包括指定用户
	 * 
	 * @param resource
	 * @param user
	 * @return 包括则true，否则false
	 */
	public boolean isContainerUser(Resource resource, User user) {
		if (resource instanceof User) {
			return resource.equals(user);
		}

		if (resource instanceof Organization) {
			// 向上查找到根为止
			for (Resource parent = user.getParent(); parent != null; parent = parent
					.getParent()) {
				if (parent == resource)// 所属机构包括用户
					return true;
			}
			return false;
		}

		if (resource instanceof Role) {
			return ((Role) resource).getUsers().contains(user);
		}

		// Any other resource type never contains a user.
		return false;
	}

	/**
	 * 权限策略筛选处理--应用于功能树列出目录资源
	 * 
	 * @param user
	 * @return boolean
	 */
	public boolean isFilter(User user) {
		// Returns true if any filtered subject ID in resourceresult resolves to a resource
		// containing the user. getRightsByUser then skips the whole policy for that user.
		String ids = (String) getAttributes().get("resourceresult");
		LinkedList list = Tools.stringToLinkedList(ids);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String id = (String) iter.next();
			Object obj = EntityManager.getInstance().getObject(id);
			if (obj != null && isContainerUser((Resource) obj, user)) {
				return true;
			}
		}
		return false;
	}
}
