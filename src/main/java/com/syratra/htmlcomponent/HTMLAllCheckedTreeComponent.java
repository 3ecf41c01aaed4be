/*
 * Checked tree that can also be searched. When the request has issearch_<name>=search for the
 * condition component named by the searchComp attribute, service finds that sibling component,
 * reads its conditions and collects matching organisations, roles or users into searchResult. Each
 * hit and its ancestors with children are added to the expanded nodes so the hits become visible.
 * During rendering, hits are shown in bold, and the page jumps to the anchor of the first hit.
 * Each checkbox combines the model's stored checked flag with the set of ids the user has toggled.
 */
package com.syratra.htmlcomponent;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.oa.ConditionGenerator;
import com.syratra.resource.Resource;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 显示所有树的组件类
 */
public class HTMLAllCheckedTreeComponent extends HTMLCheckedTreeComponent {
	/**
	 * 搜索结果集
	 */
	protected Collection searchResult = new LinkedList();

	public HTMLAllCheckedTreeComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.service(request, response);
		// Cleared on every request, so hits from an earlier search are no longer highlighted
		// unless the search is repeated.
		searchResult.clear();
		// 设置搜索
		String condName = element.getAttribute("searchComp");
		if (condName != null && !condName.equals("")) {
			String action = request.getParameter("issearch_" + condName);
			if (action != null && !action.equals("") && action.equals("search")) {
				ConditionGenerator gg = getConditionGeneratorOfThis(condName);
				// Null when no sibling component has both that class and that name; the search is
				// then skipped without a message.
				if (gg == null) {
					return;
				}
				Hashtable conditionts = gg.getConditons();
				if (conditionts == null || conditionts.size() == 0) {
					this.getPage().showMessage("alert('您未输入查询条件')");
					return;
				}
				doSearch(conditionts);
			}
		}
	}

	/**
	 * 根据搜索条件进行搜索
	 * 
	 * @param conditionts
	 *            搜索条件
	 * @throws Exception
	 */
	private void doSearch(Hashtable conditionts) throws Exception {
		getSearchResults(conditionts);
		if (searchResult.size() == 0) {
			this.getPage().showMessage("alert('没有找到记录！')");
		}
		Iterator iter = searchResult.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (!this.expandedNodes.contains(obj)) {
				addToExpandedNodes(obj);
			}
		}
	}

	private void addToExpandedNodes(Object obj) {
		HTMLTreeModel model = (HTMLTreeModel) this.getModel();
		try {
			// A non-Resource with no children is expanded directly. Otherwise the object is
			// treated as a Resource, and the loop walks up its parents, adding each one that has
			// children, until it reaches an already expanded node or null. For example, for a leaf
			// L under D under an expanded C: L is skipped for having no children, D is added, and
			// the loop stops at C.
			if(!(obj instanceof Resource) && !expandedNodes.contains(obj) 
					&& model.getChildNodes(obj).size() == 0){
				expandedNodes.add(obj);
				return;
			}
			Resource res = (Resource) obj;
			while (!this.expandedNodes.contains(res) && res != null) {
				if (model.getChildNodes(res).size() > 0)
					this.expandedNodes.add(res);
				res = res.getParent();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 根据搜索条件查询 查询结果放在searchResult
	 * 
	 * @param cond
	 *            搜索条件
	 * @throws Exception
	 */
	public void getSearchResults(Hashtable cond) throws Exception {
		Iterator iter = cond.keySet().iterator();
		while (iter.hasNext()) {
			String searchName = (String) iter.next();
			String searchValue = (String) cond.get(searchName);
			// Each recognised key replaces searchResult, so with several keys only the last one in
			// the Hashtable's iteration order counts. Keys other than orgnization, role and user
			// are ignored.
			if (searchName.equals("orgnization")) {
				searchResult = getChildrensByOrganiztionName(searchValue);
				continue;
			} else if (searchName.equals("role")) {
				searchResult = getChildrensByRoleName(searchValue);
				continue;
			} if(searchName.equals("user")){
				searchResult = EntityManager.getInstance().getUserFromCnameWithBlurSearch(searchValue);
				continue;
			}
		}
	}

	protected void setCheckNode(Element check, Element node, Object modelNode) throws Exception {
		String name = ((HTMLCheckedTreeModel) model).getID(modelNode);
		// set checkbox属性
		check.setAttribute("name", name);
		
		// changed holds ids the user has toggled, and a toggled id flips the stored state. Stored
		// unchecked plus toggled becomes checked; stored checked plus toggled becomes unchecked.
		// Untoggled ids, or any id when nothing has been toggled, keep the stored state.
		if (changed.size() > 0) { // 已经经过鼠标线点击事件 
			if (!((HTMLCheckedTreeModel) model).getChecked(modelNode)) { // 数据库里没有被选上
				if (!changed.contains(((HTMLCheckedTreeModel) model).getID(modelNode)))	// 不在选择节点列表里，则不选
					check.removeAttribute("checked");
				else {	// 在选择节点列表里，则选上
					check.setAttribute("checked", "checked");
				}

			} else { // 数据库里选上的
				if (!changed.contains(((HTMLCheckedTreeModel) model).getID(modelNode))) // 不在改变的列表里的，则选上
					check.setAttribute("checked", "checked");
				else { // 如果打开过 且是在选择节点列表里 则不选
					check.removeAttribute("checked");
				}
			}
		} else if (changed.size() == 0) { // 未经过鼠标点击事件
			if (((HTMLCheckedTreeModel) model).getChecked(modelNode)) { // 数据库里选上的
				check.setAttribute("checked", "checked");
			} else { // 数据库里未选上的
				check.removeAttribute("checked");
			} 
		}
		// set onclick
		check.setAttribute("onclick", check.getAttribute("onclick").replaceAll("result","a"+ this.name.concat("_result") )) ;
	}

	/**
	 * 根据组织名查询子节点
	 * 
	 * @param orgName
	 *            搜索的组织的名字
	 * @return 返回所有的子节点
	 * @throws Exception
	 */
	public Collection getChildrensByOrganiztionName(String orgName) throws Exception {
		return EntityManager.getInstance().getResourceFromNameWithBlurSearch(orgName);
	}

	/**
	 * 根据角色名查询子节点
	 * 
	 * @param roleName
	 *            搜索的角色的名字
	 * @return 返回所有的子节点
	 * @throws Exception
	 */
	public Collection getChildrensByRoleName(String roleName) throws Exception {
		return EntityManager.getInstance().getRoleFromNameWithBlurSearch(roleName);
	}

	/**
	 * 根据组件类路径和组件名获取所需组件
	 * 
	 * @param className
	 *            类路径
	 * @param conditonName
	 *            组件名字
	 * @return 返回类型的实例
	 */
	protected ConditionGenerator getConditionGenerator(String className, String conditonName) {
		ConditionGenerator result = null;
		Iterator iter = this.getParent().getChildrenComponents();
		while (iter.hasNext()) {
			HTMLBasicComponent hbs = (HTMLBasicComponent) iter.next();
			// If several children match, the last one found is used.
			if (hbs.getClass().getName().equals(className) && hbs.getElement().getAttribute("name").equals(conditonName))
				result = (ConditionGenerator) hbs;
		}
		return result;
	}

	/**
	 * 获得此组件对应的查询组件
	 * 
	 * @param name
	 *            查询组件的名字
	 * @return 返回查询组件
	 */
	protected ConditionGenerator getConditionGeneratorOfThis(String name) {
		ConditionGenerator result = null;
		// Searches the whole page for the element with this name to read its component class.
		// get(0) throws when no such element exists.
		LinkedList temp = ExtendElement.findElements(this.getPage().getElement(), "name", name);
		String className = ((Element) temp.get(0)).getAttribute("component");
		result = getConditionGenerator(className, name);
		return result;
	}

	protected void updateElement() throws Exception {
		// 如果进行的是搜索，提供本地定位
		super.updateElement();
		if (this.isSearch()) {
			// Runs after the parent render, and isSearch guarantees at least one hit. The first
			// hit's id becomes a URL fragment, so id 42 appends "#42" to the location.
			Object first = ((LinkedList) searchResult).get(0);
			String onload = "document.location=document.location+'#" + ((HTMLTreeModel) model).getID(first)+"'" ;
			this.getPage().showMessage(onload);
		}
	}

	/**
	 * 进行搜索
	 * 
	 * @return true如果为搜索，false否则
	 */
	protected boolean isSearch() {
		if (searchResult != null && searchResult.size() > 0)
			return true;
		return false;
	}

	/**
	 * 设置搜索得到的节点在页面中用粗体显示
	 * 
	 * @param nodeLink
	 *            a定位所在元素
	 */
	protected void setContextNode(Element nodeLink, Element node, Object modelNode) throws Exception {
		Text name = this.getPage().getDocument().createTextNode(((HTMLTreeModel) model).getName(modelNode));
		 // Only nodes that are themselves search hits are shown in bold; all others get their name
		 // as plain link text.
		 if (this.isSearch() && searchResult.contains(modelNode)) {
			setFontForSearch(modelNode, nodeLink, name); // 是搜索的ID
		}else{
			ExtendElement.replaceElementContext(nodeLink, name);
		}
	}

	protected void setFontForSearch(Object obj, Element e, Text name) {
		Element strong = e.getOwnerDocument().createElement("strong");   
		NodeList nl = e.getChildNodes();
		// 从后往前删除，避免实时NodeList删除后跳过节点
		for(int i = nl.getLength() - 1; i >= 0; i--) {
			Node temp = nl.item(i);
			e.removeChild(temp);
		}
		// All former children of the link are replaced by a single strong element that wraps the
		// name.
		e.appendChild(strong);
		strong.appendChild(name);
	}
}
