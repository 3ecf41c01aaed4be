/*
 * Table model whose template columns occupy a block that starts at a settable cell position, with
 * the total column count set from outside. setTDPosition sets the first template column,
 * getTDPosition computes the last from the number of template columns, and modifyCellValue fills
 * values only inside that block.
 */
package com.syratra.baseadapter;

import com.syratra.Entity;

import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLBasicTableModelAdapter extends HTMLBasicTableModel {
	protected int colCount;

	protected Point TDPosition = new Point();

	@Override
	public int getColumnCount() {
		return colCount;
	}

	/**
	 * @param count
	 */
	public void setColCount(int count) {
		// Example: 3 template columns and count 2 give 4.
		colCount = enames.size() + count - 1;
	}

	@Override
	public String getColumnName(int index) {

		if (index < cnames.size()) {
			return (String) cnames.get(index);
		} else {
			return "";
		}
	}

	/**
	 * @param col
	 * @return
	 */
	@Override
	public String getType(int col) {
		if (col < cnames.size()) {
			return "td";
		} else {
			return null;
		}
	}
	/**
	 * @param td
	 * @param doc
	 * @param row
	 * @param col
	 */
	@Override
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			Entity entity = getOneRow(row);

			if (cellDisplayProcess(td, doc, row, col, entity))
				return;

			//标准单元格内容处理

			if (col >= TDPosition.x && col <= TDPosition.y) {

				// TDPosition.y is set only by getTDPosition, so that must run after init and
				// setTDPosition, before rendering.
				replace(entity, col - TDPosition.x, td, doc);

			} else {
				replaceTD(td, entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param types
	 */
	public void setColType(String[] types) {

	}

	/**
	 * @param position
	 */
	public void setTDPosition(int position) {
		TDPosition.x = position;
	}

	/**
	 * @return
	 */
	public Point getTDPosition() {
		TDPosition.y = TDPosition.x + enames.size() - 1;
		return TDPosition;
	}

}
