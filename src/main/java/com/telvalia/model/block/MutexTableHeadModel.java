/*
 * Combines several single-level head models into one head whose columns are every combination of
 * their columns. setComponent reads the level count, creates model1 to modelN by reflection, keys
 * them by level number from 1, and hands each model the same component. init, service and
 * updatePageElement forward to every model in HashMap order, which is unspecified. A combined
 * column index is split into one index per level like the digits of a mixed-radix number, with the
 * highest level changing fastest.
 */
package com.telvalia.model.block;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 互斥关系的表头，对于表头的层数超过一层，各层是互斥关系，列上的多层合起来才表示一个意义。
 * 
 * 
 */
public class MutexTableHeadModel implements MultiLevelTableHeadModel {
	// 各层表头
	private Map models = new HashMap();

	// 层数
	private int level;

	/**
	 * 设置属性 level="2"
	 * model1="com.telvalia.model.block.DateBlockModel"
	 * model2="com.telvalia.model.block.KeyBlockModel"
	 */
	public void setComponent(HTMLBasicComponent component) {
		try {
			Element e = component.getElement();
			level = ExtendElement.getIntegerAttr(e, "level", 1);
			// Each modelN attribute must name a class that has a public no-argument constructor
			// and implements HTMLTableModel. Reflection failures are rethrown unchecked, and a
			// class of the wrong type fails with ClassCastException.
			for (int i = 1; i <= level; i++) {
				String attr = "model" + i;
				String cname = e.getAttribute(attr);
				HTMLTableModel model = (HTMLTableModel) Class.forName(cname)
						.newInstance();
				models.put(new Integer(i), model);
				model.setComponent(component);
			}
		} catch (InstantiationException e1) {
			throw new RuntimeException(e1);
		} catch (IllegalAccessException e1) {
			throw new RuntimeException(e1);
		} catch (ClassNotFoundException e1) {
			throw new RuntimeException(e1);
		}
	}

	/**
	 * 各层表头的列数
	 * 
	 * @param level
	 * @return
	 */
	public int getColumnCount(int level) {
		// level must lie between 1 and the configured count; any other key finds no model, and the
		// call then throws NullPointerException.
		HTMLTableModel model = (HTMLTableModel) models.get(new Integer(level));
		return model.getColumnCount();
	}

	public String getColumnName(int level, int i) {
		HTMLTableModel model = (HTMLTableModel) models.get(new Integer(level));
		return model.getColumnName(i);
	}

	public void init(HttpServletRequest request) throws Exception {
		Iterator iter = models.values().iterator();
		while (iter.hasNext()) {
			HTMLTableModel model = (HTMLTableModel) iter.next();
			model.init(request);
		}
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Iterator iter = models.values().iterator();
		while (iter.hasNext()) {
			HTMLTableModel model = (HTMLTableModel) iter.next();
			model.service(request, response);
		}
	}
	
	/**
	 * 列数是各层列数相乘
	 */
	public int getColumnCount() {
		// With counts 3 and 4 the head has 12 columns; a model with zero columns makes the whole
		// product zero.
		int result = 1;
		Iterator iter = models.values().iterator();
		while (iter.hasNext()) {
			HTMLTableModel model = (HTMLTableModel) iter.next();
			int count = model.getColumnCount();
			result = result * count;
		}
		return result;
	}

	/**
	 * 取某一列的表头内容，以LinkedList的字串形式表示
	 */
	public String getColumnName(int index) {
		LinkedList result = new LinkedList();
		int sum = index;
		// Example with counts 3 at level 1 and 4 at level 2, index 7: level 2 takes 7%4=3 and
		// leaves 7/4=1, then level 1 takes 1%3=1, giving [name1(1), name2(3)]. Inserting at the
		// front keeps level 1 first.
		for (int i = level; i >= 1; i--) {
			HTMLTableModel model = (HTMLTableModel) models.get(new Integer(i));
			int count = model.getColumnCount();
			String name = model.getColumnName(sum % count);	
			result.add(0, name);
			sum /= count;
		}
		return Tools.LinkedListTostring(result);
	}

	public int getRowCount() {
		return 0;
	}

	public String getType(int col) {
		return null;
	}

	public void setCondition(String condition) {
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {

	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		Iterator iter = models.values().iterator();
		while (iter.hasNext()) {
			HTMLTableModel model = (HTMLTableModel) iter.next();
			model.updatePageElement(c);
		}
	}
}
