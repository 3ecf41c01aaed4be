/*
 * Lays out child components in a grid. On init the first element of type container is emptied and
 * its template children are kept. On each rebuild a row of colcount empty cells is prepared, one
 * cloned template is placed per data item, and the children are registered, given per-position
 * parameters from the model and dispatched. The model must implement HTMLTableContainerModel,
 * which supplies the item count and each position's parameters. service rebuilds unless the
 * element has cannotcreate and no templatename request parameter is sent, in which case the base
 * service runs.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HTMLTableContainerComponent extends HTMLBasicComponent{
	//显示的列数，需要在colcount属性中说明。
	protected int colcount;
	//需要显示的数据总数，通过model的getCount()方法获得。
	protected int count;
	//每个子节点中采用的编号，在区分子节点控制器标识用。
	protected int componentNum = 1;
	//表格的容器节点
	private Element containnerElement;
	//表格中使用的"tr"标签节点
	private Element trElement;
	//容器内可使用的模板数组，通过循环可实现交替使用表格的行。
	private Element[] templates;

/*------------------------------------构造方法--------------------------------*/
	public HTMLTableContainerComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

/*------------------------覆盖的父类方法--------------------------*/
		
	/**
	 * 获取容器元素，然后清空容器，同时找出所有模板，放到数组里面。
	 */
	public void init(HttpServletRequest request, Element e) throws Exception {
		//设置该组件的containnerElement;
		containnerElement =
			(Element) ExtendElement
				.findElements(element, "type", "container")
				.get(
				0);
		//得到所有的模板，并将其放入到一个模板位置数组中
		List list = ExtendElement.getElementByTagName(containnerElement, "template"); 
		// Templates are captured before the container is emptied and remain as detached nodes that
		// rows clone from; the container is searched in element, not in the argument e, which only
		// goes to the base init.
		templates = new Element[list.size()];
		int i = 0;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Element item = (Element) iter.next();
			templates[i] = item;
			i++;
		}
		//清空表格行
		ExtendElement.removeChilds(containnerElement);
		super.init(request,e);
	}

	/**
	 * 重新创建子节点，初始化子组件参数并分发子组件。
	 */

	protected void refreshSubComponents(
		HttpServletRequest request,
		HttpServletResponse response) {
		// colcount must be a numeric attribute, otherwise the rebuild fails with a runtime
		// exception. Old rows and the component list are cleared before new rows are built, and
		// the base init, not this class's init, runs only once the new rows exist, so templates
		// are not recollected. Parameters are set before any child is dispatched.
		try {
			//初始化表格显示的列数
			colcount = Integer.parseInt(element.getAttribute("colcount"));
			//初始化每一行的元素。
			trElement = getTrElement(colcount);
			//获得count;
			count = ((HTMLTableContainerModel) model).getCount();
			//清空子节点
			ExtendElement.removeChilds(containnerElement);
			components.clear();
			//创建子节点
			createSubComponents();

			//初始化子节点后调用super.init()
			super.init(request,getElement());
			//初始化参数
			setSubComponentParms(request);
			//分发子组件
			for (int i = 0; i < components.size(); i++) {
				HTMLBasicComponent component =
					(HTMLBasicComponent) components.get(i);
				component.dispatch(request, response);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
		/**
		 * 请求中有templatename参数时创建，否则只有没有cannotcreate属性时才创建。
		 */
	private boolean mustCreate(HttpServletRequest request){
		String templatename = request.getParameter("templatename");
		if (templatename!=null && !templatename.equals(""))
					return true;
		else{
			return !getElement().hasAttribute("cannotcreate");
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		if(mustCreate(request))
				service(request,response,true);
		else 
		    	service(request,response,false);	
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response,boolean mustCreate)
		throws Exception {
		// The model is serviced first in both cases, so count read during a rebuild reflects this
		// request.
		if (model != null) {
			model.service(request, response);
		}
		if(mustCreate) refreshSubComponents(request, response);
		else super.service(request,response);
	}
		protected void updateElement() throws Exception {
		super.updateElement();
	}

/*-----------------------------生成表格元素的方法-----------------------------*/
	/**
	 * 返回包含指定列的tr元素。
	 */
	private Element getTrElement(int count) {
		Element result = null;

		Document doc = getPage().getDocument();
		//生成新的tr节点
		Node tr = doc.createElement("tr");
		//生成count个td子节点加入到tr中
		for (int i = 0; i < count; i++) {
			Node td = doc.createElement("td");
			tr.appendChild(td);
		}
		//强制类型转化为Element
		result = (Element) tr;
		result.setAttribute("valign", "top");
		return result;
	}
	/**
	 * 为指定表格行创建指定的列，列的模板号由所处行决定。
	 */
	private void createOneRow(Element e, int count, int row) {
		// Fills at most as many cells as the row has, so a partial last row leaves its remaining
		// cells empty.
		if (count > e.getChildNodes().getLength())
			count = e.getChildNodes().getLength();
		for (int i = 0; i < count; i++) {
			Element tmpElment = (Element) getTemplateElement(row).cloneNode(true);
			e.getChildNodes().item(i).appendChild(tmpElment);
		}
	}
	
	/**
	 * 得到指定表格行的模板元素
	 */

	private Element getTemplateElement(int row) {
		// The container must hold at least one template, since the row index is taken modulo their
		// number; with two templates, even rows use the first and odd rows the second.
		int size = templates.length;
		return (templates[row % size]);
	}

	
/*-----------------------------创建子节点-----------------------------*/

	/**
	 * 创建子节点。注意从第一列开始。
	 */
	protected void createSubComponents() {
		createSubComponents(0, count);
	}

	protected void createSubComponents(int start, int end) {
		//获取组件中需要的count数，并将其作为循环的边界。
		if (end > count)
			end = count;
		// Example: start 0, end 7, colcount 3 give rows 2 full rows and gap 1, so a third row gets
		// one filled cell and two empty ones. Row numbering starts at 0 in each call, so template
		// choice restarts with each call.
		int rows = (end - start) / colcount;
		//首先创建，需要显示的行，这些数量为rows;
		if (rows >= 0) {
			for (int i = 0; i < rows; i++) {
				Element e = (Element) trElement.cloneNode(true);
				//为每一行创建colcount列
				createOneRow(e, colcount, i);
				containnerElement.appendChild(e);
			}
		}
		//再创建最后一个不满的行，列数为剩余的数量
		int gap = end - start - rows * colcount;
		if (gap > 0) {
			Element e = (Element) trElement.cloneNode(true);
			createOneRow(e, gap, rows);
			containnerElement.appendChild(e);
		}
	}

	/**
	 * 设置子节点的参数，父类提供一个初始化的参数列表。子类将这个参数传递给子节点即可。
	 * 因为所有的参数列表已经存在于父类中。编码的时候要注意包含有容器标识的参数。
	 */
	protected void setSubComponentParms(HttpServletRequest request) {
		setSubComponentParms(0,request);
	}

	public void setSubComponentParms(int begin, HttpServletRequest request) {
		Iterator it = getChildrenComponents();
		// Children are paired, in iterator order, with data positions starting at begin, stopping
		// at count or when the children run out. A child that is not itself a ContainerParam has
		// its model cast to ContainerParam instead.
		for (int i = begin; it.hasNext() && i < count; i++) {
			HTMLBasicComponent comp =(HTMLBasicComponent) it.next();
			HashMap params =getInitParams(i);
			if(comp instanceof ContainerParam)
			    ((ContainerParam) comp).initParam(request, params);
			else ((ContainerParam) comp.getModel()).initParam(request,params);
		}
	}

	/**
	 * 返回指定位置子节点的初始化参数
	 */
	protected HashMap getInitParams(int i){
		return ((HTMLTableContainerModel) model).getInitParams(i);
	}
}
