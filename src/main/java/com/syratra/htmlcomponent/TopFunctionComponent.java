/*
 * Renders a two-level navigation bar from an HTMLTreeModel: the first level lists the root's
 * children, each cloned from a template element whose function attribute equals the node's name,
 * and the second level lists the children of the selected node, cloned from the first link of the
 * second template. init must run first, since it copies both templates into firstElement and
 * secondElement and renames the point hidden field. service stores the selectedid parameter, and
 * updateElement clears old output and calls createElement, whose helpers rewrite each link's
 * onclick by substituting placeholders with the component name, node id and resource link.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.resource.Resource;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 主切面组件
 * 
 * 外观为两级导航条: 一级导航显示功能, 二级导航显示选中功能的子功能
 */
public class TopFunctionComponent extends HTMLBasicComponent {

	/**
	 * 日志
	 */
	private static Logger log = Logger.getLogger(TopFunctionComponent.class);

	public TopFunctionComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	/**
	 * 一级导航
	 */
	protected Element firstElement = null;
	/**
	 * 二级导航
	 */
	protected Element secondElement = null;

	/*
	 * 当前展开节点id
	 */
	protected String selectedID = null;
	// 展开的节点
	protected LinkedList expandedNodes = new LinkedList();

	/**
	 * 初始化
	 */
	public void init(HttpServletRequest request, Element e) throws Exception {
		log.warn("init");
		super.init(request, e);
		// 第一种
		firstElement = (Element) ((Element) (ExtendElement.findElements(e,
				"type", "first")).get(0)).cloneNode(true);
		// 第二种
		secondElement = (Element) e.getElementsByTagName("second").item(0)
				.cloneNode(true);

		// 如果没有隐藏掉的元素,抛出异常
		LinkedList list = ExtendElement.getElementsByInclude(e, "name", "point");
		if (list.size() == 0) {
			throw new RuntimeException("树组件必须有point隐藏域");
		}

		// 把隐藏掉的元素名字换掉
		Element point = (Element) list.get(0);
		// The hidden field becomes point_<name>, the same name service looks for in the request
		// and the set*Node methods write into each onclick, so with several trees on one page each
		// can tell whether a request is its own.
		point.setAttribute("name", "point_" + getName());
	}

	/**
	 * Returns a one-element collection holding node itself when the model gives it at least one
	 * child, and an empty collection for a leaf; the children themselves are never returned.
	 */
	public Collection getChildren(Object node) throws Exception {
		// 有子结点时只返回该结点本身
		Collection result = new LinkedList();
		Iterator iter = ((HTMLTreeModel) model).getChildNodes(node).iterator();
		if (iter.hasNext())
			result.add(node);
		return result;
	}

	/**
	 * 服务
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		super.service(request, response);

		// 查看当前选中的节点
		String id = request.getParameter("selectedid");
		// An absent or empty selectedid keeps the id from an earlier request, since selectedID
		// lives on this instance.
		if (id != null && !id.equals("")) {
			// 修改当前节点为指定节点
			selectedID = id;
		}

		// 查看现在是再处理哪一个树
		if (request.getParameter("point_" + getName()) == null) {
			// 不是处理本树，不予处理
			return;
		}
	}

	/**
	 * 创建一个树结构
	 * 
	 * @param e
	 *            div元素
	 * @param modelNode
	 *            父结点
	 * @param level
	 *            结点所在的层
	 */
	protected void createElement(Element e, // div元素
			Object modelNode, // 父结点
			int level // 级别, -1为最大
	) throws Exception {

		/* 加上第一级结点 */
		// 得到原模版中段落
		/* 如果原来div有几个段落组成,这里只取第一段 */
		Element des = (Element) ExtendElement.findElements(e, "type", "first")
				.get(0);
		// 删除掉段落中所有子元素
		ExtendElement.removeChilds(des);

		// 得到子节点
		List ls = ((HTMLTreeModel) model).getChildNodes(modelNode);
		// Each child is cloned from its matching template and appended before setFirstNode edits
		// it, so the template in firstElement stays as loaded. updateElement calls this only when
		// the root has children, which the default selection below relies on when it takes the id
		// of child 0.
		for (Iterator it = ls.iterator(); it.hasNext();) {
			// 逐个处理子元素
			Object obj = it.next();
			// 得到树结构中的一个页面结点
			Element node = (Element) getFirstTreeNode(obj).cloneNode(true);
			des.appendChild(node); // 加到树结构
			// 为树结构中的一个页面结点设置属性
			setFirstNode(node, obj);
		}

		/* 展开指定节点 */
		// 如果没有选择节点,默认为第一个
		if (selectedID == null || selectedID.equals("")) {
			// 展开第一个节点
			selectedID = ((HTMLTreeModel) model).getID(((HTMLTreeModel) model)
					.getChildNodes(modelNode).get(0));
		}

		// 得到二级导航区域
		des = (Element) e.getElementsByTagName("second").item(0);
		// 得到选中的结点
		Object selectedObject = ((HTMLTreeModel) model).getObject(selectedID);

		// 处理所有子结点
		ls = ((HTMLTreeModel) model).getChildNodes(selectedObject);
		// Each child of the selected node is written as an img icon cloned from secondElement
		// followed by its link, so the second level alternates icon, link, icon, link.
		for (Iterator it = ls.iterator(); it.hasNext();) {
			// 逐个处理子元素
			Object obj = it.next();
			// 得到树结构中的一个页面结点
			// 增加树结点
			Element node = (Element) getSecondTreeNode(obj).cloneNode(true);
			// 增加树图标
			des
					.appendChild(secondElement
							.getElementsByTagName("img").item(0)
							.cloneNode(true));
			// 加到树结构
			des.appendChild(node);
			// 为树结构中的一个页面结点设置属性
			setSecondNode(node, obj);
		}
	}

	/**
	 * 给树上的一个页面结点设置上属性
	 * 
	 * @param node
	 *            结点
	 * @param modelNode
	 */
	protected void setFirstNode(Element node, // 结点
			Object modelNode // 模版结点
	) throws Exception {
		// 从树型结构中找到链接元素, 一个树只允许有一个链接元素
		List l = ExtendElement.findElements(node, "type", "link");
		log.debug("link size:" + l.size());
		// 没有预留树节点位置
		if (l.size() != 1) {
			// Exactly one type=link element is required in the cloned template; zero or several
			// raise an error naming the model node.
			String name = ((HTMLTreeModel) model).getName(modelNode);
			throw new RuntimeException("缺少链接元素:" + name);
		}

		// 处理链接元素
		node = (Element) l.get(0);

		// 找到页面对象Element
		// ----------开始处理树型结构中的链接元素,实际上就是一个a

		// 应把point加上前的名称取出来，因为有可能运行多个树
		// 把结点名称设置成数据结点id
		String pointID = ((HTMLTreeModel) model).getID(modelNode);
		node.setAttribute("name", pointID);
		// 处理链接上的point
		String onclick = node.getAttribute("onclick");

		// 用id为树命名
		onclick = onclick.replaceFirst("point", "point_" + getName());
		// Only the first point is renamed. With name top, id 7 and onclick f(point,'a.do?point='),
		// this gives f(point_top,'a.do?point='), and the replaceAll below then yields
		// f(point_top,'a.do?point=7'), as point_top= no longer contains point=.
		node.setAttribute("onclick", onclick);

		// ---------设置右窗口标题和link---------
		// 设置上下文
		((HTMLTreeModel) model).setContextNode(node, modelNode);
		// 设置右窗口标题
		String link = node.getAttribute("onclick");
		String id = ((HTMLTreeModel) model).getID(modelNode);
		// 有notreplacepoint属性时不添加point
		if (node.getAttribute("notreplacepoint").equals("")) {
			link = link.replaceAll("point=", "point=" + id);
		}
		node.setAttribute("onclick", link);
		setContextNode(node, node, modelNode); // 处理结点上下文
	}

	/**
	 * 给树上的一个页面结点设置上属性
	 * 
	 * @param node
	 *            结点
	 * @param modelNode
	 */
	protected void setSecondNode(Element node, // 结点
			Object modelNode // 模版结点
	) throws Exception {
		// 应把point加上前的名称取出来，因为有可能运行多个树
		// 把结点名称设置成数据结点id
		String pointID = ((HTMLTreeModel) model).getID(modelNode);
		node.setAttribute("name", pointID);
		// 处理链接上的point
		String onclick = node.getAttribute("onclick");
		// Same renaming as in setFirstNode, but setContextNode is not called here, so selectedid,
		// link and the link text stay as in the template.
		onclick = onclick.replaceFirst("point", "point_" + getName());
		node.setAttribute("onclick", onclick);
		// ---------设置右窗口标题和link---------
		// 设置上下文
		((HTMLTreeModel) model).setContextNode(node, modelNode);
		// 设置右窗口标题
		String link = node.getAttribute("onclick");
		String id = ((HTMLTreeModel) model).getID(modelNode);
		if (node.getAttribute("notreplacepoint").equals(""))
			link = link.replaceAll("point=", "point=" + id);
		node.setAttribute("onclick", link);
	}

	/**
	 * 得到二级导航上的一个页面结点, 取二级导航模板中的第一个链接
	 */
	protected Element getSecondTreeNode(Object modelNode) // 模版结点
			throws Exception {
			// Every second-level node shares this same first a element; createElement clones it
			// before editing.
			return  (Element) secondElement
					.getElementsByTagName("a").item(0);
	}

	/**
	 * 得到一级导航上的一个页面结点, 按功能名称在一级导航模板中查找
	 */
	protected Element getFirstTreeNode(Object modelNode) // 模版结点
			throws Exception {
		// Anything but exactly one template with a matching function attribute raises an error;
		// the template itself is returned, and the caller clones it.
		Element e;

		// 得到结点名称
		String name = ((HTMLTreeModel) model).getName(modelNode);
		// 按功能名称查找模板元素
		List l = ExtendElement.findElements(firstElement, "function", name);

		// 取出来就是要的
		if (l.size() == 1)
			e = (Element) l.get(0);
		else
			throw new RuntimeException("功能缺少页面元素:" + name);

		return e;
	}

	/**
	 * 更新到页面中去
	 * 
	 * @throws Exception
	 */
	protected void updateElement() throws Exception {
		// 删除掉页面中已有的一级菜单
		ExtendElement.removeChilds(element, "type", "first");
		// 删除掉页面中已有的二级菜单
		ExtendElement.removeNodes(element, "second");
		// 服务端最新的树型
		Object modelRootObject = ((HTMLTreeModel) model).getRootNode();
		// Old output is cleared first so repeated updates do not stack entries; with no root or a
		// childless root nothing is rebuilt.
		if (modelRootObject != null && !((HTMLTreeModel) model).getChildNodes(modelRootObject).isEmpty()) {
			// 加上第一级结点
			createElement(element, modelRootObject, -1);
		}
	}

	/**
	 * 得到连接
	 * 
	 * @param str
	 * @return
	 */
	private String getLink(String str) {
		// a.do?x=1 becomes a.do?x=1&window=mainright, a.do becomes a.do?window=mainright, and null
		// stays null.
		if (str == null)
			return null;
		if (str.lastIndexOf('?') != -1) {
			// 有 ?, 直接加上 &window=mainright
			str += "&window=mainright";
		} else {
			// 没有，直接加上
			str += "?window=mainright";
		}
		return str;
	}

	/**
	 * 设置上下文
	 * 
	 * @param nodeLink
	 *            包含链接的结点
	 * @param node
	 *            包含名称的结点
	 * @param modelNode
	 * @throws Exception
	 */
	protected void setContextNode(Element nodeLink, // 包含链接的结点
			Element node, // 包含名称的结点
			Object modelNode // 模版结点
	) throws Exception {
		// 用结点id替换selectedid
		String link = nodeLink.getAttribute("onclick");
		String id = ((HTMLTreeModel) model).getID(modelNode);
		// The first selectedid becomes the node's id. Folder nodes keep this onclick and only get
		// href ####; leaves are handled below.
		link = link.replaceFirst("selectedid", id);
		nodeLink.setAttribute("onclick", link);

		// 叶子结点按资源的link设置点击动作
		if (((HTMLTreeModel) model).getChildNodes(modelNode).size() == 0) {
			// Leaves are cast to Resource and take their target from its link attribute, so a leaf
			// that is not a Resource fails the cast.
			Resource resource = (Resource) modelNode;
			String str = (String) resource.getAttributes().get("link");
			str = getLink(str);
			if (str != null) {
				// 取出链接
				String onclick = nodeLink.getAttribute("onclick");
				// quoteReplacement keeps $ and \ in the URL literal instead of reading them as
				// group references.
				onclick = onclick.replaceFirst("link", java.util.regex.Matcher.quoteReplacement(str));

				// 按显示方式设置打开的窗口
				String type = (String) resource.getAttributes().get(
						"showmodel");
				// showmodel picks the window: absent, 弹出, 最大化 or spring turn the first right into
				// _blank; 正常 also swaps openMaxWindow for window.open; 右边 or right keep the target
				// but use window.open; other values leave onclick as is.
				if (type == null) {
					onclick = onclick.replaceFirst("right", "_blank");
				}
				// 如果是弹出,最大化,SPRING等动态打开的
				else if (type != null
						&& (type.equals("弹出") || type.equals("最大化") || type
								.equals("spring"))) {
					onclick = onclick.replaceFirst("right", "_blank");
				}
				// 如果是正常的，用普通窗口在新窗口中打开
				else if (type != null && type.equals("正常")) {
					onclick = onclick.replaceFirst("openMaxWindow",
							"window.open");
					onclick = onclick.replaceFirst("right", "_blank");
				}// 如果是右边的，用普通窗口打开
				else if (type != null
						&& (type.equals("右边") || type.equals("right"))) {
					onclick = onclick.replaceFirst("openMaxWindow",
							"window.open");
				}

				// 最后设置到节点上
				nodeLink.setAttribute("onclick", onclick);
			} else {
				// A leaf without a link gets no click action, only href ####.
				nodeLink.removeAttribute("onclick");
				nodeLink.setAttribute("href", "####");
			}
		} else {
			// 如果是功能树的話，點了連接不要刷新頁面
			// 对于文件夹结点,设置成静止点击
			nodeLink.setAttribute("href", "####");
		}
		// 用结点名称创建文本
		Text name = getPage().getDocument().createTextNode(
				((HTMLTreeModel) model).getName(modelNode));
		// 让名称替代原有文字
		ExtendElement.replaceElementContext(nodeLink, name);
	}
}
