package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ResourceTableModel类为显示资源表格模型类。通过节点类型的不同它可以显示多种资源表格数据。
 * 
 */
public class ResourceTableModel implements HTMLTableModel {
    /**
     * 资源节点标识
     */
    private String ID = null;

    /**
     * 表格中显示的数据列表
     */
    private LinkedList resources = null;

    /**
     * 初始化方法
     * 
     * @param request -
     *                页面请求对象
     * @throws Exception
     *                 如果初始化失败抛出异常
     */
    public void init(HttpServletRequest request) throws Exception {
	// The "point" request parameter picks the parent node. If it is absent, service lists the
	// root's children instead.
	this.ID = request.getParameter("point");

    }

    /**
     * 获得表格列的数目
     * 
     * @return 表格列的数目
     */
    public int getColumnCount() {
	// This must equal the length of the tableHead and types arrays, so valid column indexes are 0
	// to 2.
	return 3;
    }

    /**
     * 获得表格列的名称
     * 
     * @param index -
     *                列索引
     * @return 表格列的名称
     */
    public String getColumnName(int index) {
	String[] tableHead = { "资源名称", "修改", "删除" };

	// An index outside 0..2 throws ArrayIndexOutOfBoundsException.
	return tableHead[index];
    }

    /**
     * 获得表格列的英文名称
     * 
     * @param index -
     *                列索引
     * @return 空字符串
     */
    public String getColumnEname(int index) {
	return "";
    }

    /**
     * 获得数据集合
     * 
     * @return 此模型不提供数据集合，返回null
     */
    public Object getDatas() {
	return null;
    }

    /**
     * 获得表格行的数目
     * 
     * @return 表格行的数目
     */
    public int getRowCount() {
	// Call this only after service has filled resources; until then the list is null.
	return this.resources.size();
    }

    /**
     * 服务方法
     * 
     * @param request -
     *                页面请求对象
     * @param response -
     *                HTTP请求对象
     * @throws Exception
     *                 如果执行失败抛出异常
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
	EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");
	if (this.ID == null)
	{
	    // With no parent ID, the rows are the direct children of the entity root.
	    this.resources = Tools.iteratorToList(entitymanager.getRoot().getChildren());
	}
	else
	{
	    Resource resource = (Resource) entitymanager.getObject(this.ID);
	    if (resource == null)
	    {
		// An unknown ID yields an empty table.
		this.resources = new LinkedList();
		return;
	    }
	    this.resources = Tools.iteratorToList(resource.getChildren());
	}
    }

    /**
     * 获得html标签类型
     * 
     * @param col -
     *                表格列标识
     * @return html标签类型
     */
    public String getType(int col) {
	String[] types = { "td", "modify", "delete" };
	return types[col];
    }

    /**
     * 将单元格显示的内容传递给table元素
     * 
     * @param td -
     *                用于显示信息的单元格标签
     * @param doc -
     *                Dom文件树节点
     * @param row -
     *                行索引
     * @param col -
     *                列索引
     * 
     */
    public void modifyCellValue(Element td, Document doc, int row, int col) {
	// The row index follows the child order that service captured.
	Resource resource = (Resource) this.resources.get(row);
	if (col == 0)
	{
	    ExtendElement.replaceElementContext(td, doc.createTextNode((String) resource.getAttributes().get("name")));
	}
	else if (col == 1)
	{
	    // The cell template must hold an element with type="link"; only the first one is
	    // rewritten.
	    Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
	    String str=e.getAttribute("onclick");
	    // replaceAll treats its pattern as a regex and fills every match. For example,
	    // "templatename=&id=" becomes "templatename=T&id=42".
	    str=str.replaceAll("templatename=","templatename="+resource.getTemplateName());
	    str=str.replaceAll("id=","id="+resource.getID());
	    e.setAttribute("onclick", str);
	}
	else if (col == 2)
	{
	    Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
	    String str=e.getAttribute("onclick");
	    // The delete link only needs the ID, not the template name.
	    str=str.replaceAll("id=","id="+resource.getID());
	    e.setAttribute("onclick", str);
	}
    }

    /**
     * 设置列显示条件的方法
     * 
     * @param condition -
     *                显示条件
     */
    public void setCondition(String condition) {
    }

    /**
     * 设置元素宿主的方法
     * 
     * @param component -
     *                当前页面构件对象
     */
    public void setComponent(HTMLBasicComponent component) {
    }

    /**
     * 更新页面元素的方法
     * 
     * @param c -
     *                当前页面构件对象
     * @throws Exception
     *                 如果执行失败抛出异常
     */
    public void updatePageElement(HTMLBasicComponent c) throws Exception {
    }

}
