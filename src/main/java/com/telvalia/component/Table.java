/*
 * Builds a grid model of an HTML table. Each td becomes a Cell whose row and column indexes allow
 * for cells that span from earlier rows. Lookups scan the cell list in order. extendColSpan and
 * extendRowSpan walk upward through getUpCell, adding the span to each cell above the given td.
 */
package com.telvalia.component;

import com.syratra.ExtendElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * HTML表格
 **/
public class Table {
	// 表格单元集合
	private Collection cells = new LinkedList();

	public Table(Element element) {
		setElement(element);
	}

	private void setElement(Element element) {
		// 已合并的区域list
		LinkedList mergerAreas = new LinkedList();
		// 不算已跨行的行
		int rowNumber = -1;
		// getElementsByTagName searches all descendants, so tr and td elements of nested tables
		// are counted too.
		NodeList nl = element.getElementsByTagName("tr");
		for (int i = 0; i < nl.getLength(); i++) {
			Element tr = (Element) nl.item(i);
			rowNumber++;
			// 本行已生成的单元格,定位到最后一个单元格
			int colNumber = -1;
			NodeList nlj = tr.getElementsByTagName("td");
			for (int j = 0; j < nlj.getLength(); j++) {
				Element td = (Element) nlj.item(j);
				colNumber++;
				// 跳过曾被合并的行
				colNumber = getValidcol(mergerAreas, rowNumber, colNumber);
				// 行数
				int rowspan = ExtendElement.getIntegerAttr(td, "rowspan", 1);
				// 列数
				int colspan = ExtendElement.getIntegerAttr(td, "colspan", 1);
				Cell cell = new Cell(td, rowNumber, colNumber, rowspan, colspan);
				cells.add(cell);
				// Cells with a rowspan of zero or less stay out of the list that later rows check.
				if (rowspan > 0) {
					mergerAreas.add(cell);
				}
			}
		}
	}

	// 取上面的单元格
	public Cell getUpCell(Cell cell) {
		Iterator iter = cells.iterator();
		while (iter.hasNext()) {
			Cell c = (Cell) iter.next();
			if (c.atUp(cell)) {
				return c;
			}
		}
		return null;
	}

	// 取左边的单元格
	public Cell getLeftCell(Cell cell) {
		Iterator iter = cells.iterator();
		while (iter.hasNext()) {
			Cell c = (Cell) iter.next();
			if (c.atLeft(cell)) {
				return c;
			}
		}
		return null;
	}

	// 查找td所在单元格
	public Cell getCell(Element e) {
		Iterator iter = cells.iterator();
		while (iter.hasNext()) {
			Cell c = (Cell) iter.next();
			if (c.getTd().equals(e)) {
				return c;
			}
		}
		return null;
	}

	// 向上扩充单元格的列数
	public void extendColSpan(Element e,int span){
		Cell c=getCell(e);
		c=getUpCell(c);
		while(c!=null){
			Element td=c.getTd();
			int value=ExtendElement.getIntegerAttr(td, "colspan", 1);
			value+=span;
			td.setAttribute("colspan", value+"");
			c=getUpCell(c);
		}
	}
	
	// 向上扩充单元格的行
	public void extendRowSpan(Element e,int span){
		Cell c=getCell(e);
		c=getUpCell(c);
		while(c!=null){
			Element td=c.getTd();
			int value=ExtendElement.getIntegerAttr(td, "rowspan", 1);
			value+=span;
			td.setAttribute("rowspan", value+"");
			c=getUpCell(c);
		}
	}
	
	// 跳过曾被合并的格子
	public int getValidcol(LinkedList lk, int rowNumber, int colNumber) {
		int n = 0;
		for (int i = 0; i < lk.size(); i++) {
			Cell reg = (Cell) lk.get(i);
			if (reg.contains(rowNumber, colNumber)) {
				colNumber++;
			} else {
				n++;
			}
		}
		if (n < lk.size())
			colNumber = getValidcol(lk, rowNumber, colNumber);
		return colNumber;
	}

}
