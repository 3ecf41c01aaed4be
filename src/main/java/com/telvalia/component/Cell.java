/*
 * Holds one td element with its grid row and column and the number of rows and columns it spans.
 * Table uses contains to skip grid slots covered by earlier spans, and atUp and atLeft to find
 * neighbouring cells.
 */
package com.telvalia.component;

import org.w3c.dom.Element;

public class Cell {
	// 表格单元
	private Element td;
	// 所在行
	private int row;
	// 所在列
	private int col;
	// 列数
	private int colspan;
	// 行数
	private int rowspan;

	public Cell(Element td, int row, int col, int rowspan, int colspan) {
		super();
		this.td = td;
		this.row = row;
		this.col = col;
		this.colspan = colspan;
		this.rowspan = rowspan;
	}

	public int getCol() {
		return col;
	}

	public int getColspan() {
		return colspan;
	}

	public int getRow() {
		return row;
	}

	public int getRowspan() {
		return rowspan;
	}

	public Element getTd() {
		return td;
	}
	
	// 是否包含在合并区域内
	public boolean contains(int row, int col) {
		// The covered range is inclusive: a cell at row 2 with rowspan 3 covers rows 2, 3 and 4.
		if (row >= this.row && row <= this.row + rowspan - 1 && col >= this.col
				&& col <= this.col + colspan - 1) {
			return true;
		}
		return false;
	}

	// 上面是否为cell
	public boolean atUp(Cell cell) {
		// True when this cell ends just above the given cell and its columns cover all of that
		// cell's columns.
		if (this.row + rowspan == cell.row && this.col <= cell.col
				&& this.col + colspan >= cell.col + cell.colspan) {
			return true;
		}
		return false;
	}

	// 左边是否为cell
	public boolean atLeft(Cell cell) {
		if (this.col + colspan == cell.col && this.row <= cell.row
				&& this.row + rowspan >= cell.row + cell.rowspan) {
			return true;
		}
		return false;
	}
}
