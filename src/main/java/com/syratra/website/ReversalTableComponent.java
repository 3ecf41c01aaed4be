/*
 * Renders a paged table whose rows appear in reverse model order, the last model row first.
 */
package com.syratra.website;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLPageTableComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import org.w3c.dom.Element;

public class ReversalTableComponent extends HTMLPageTableComponent {

	public ReversalTableComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	/* Fills the rows from the model in reverse order (last model row first).
	 * @param startRow
	 * @param endRow
	 */
	protected void createTableRows(int startRow, int endRow) {

		Element tablebody = (Element)element.getElementsByTagName("tablebody").item(0);

		// Stops at endRow or the model's row count, whichever comes first. Row templates cycle, so
		// with two row types display rows 0, 1 and 2 use types 0, 1 and 0.
		for (int i = startRow; i < endRow && i < ((HTMLTableModel)model).getRowCount(); i++) {
			int k = rowType.size();

			Element tableLineElement = (Element)((Element)rowType.get(i % k)).cloneNode(true);
			// tableLineElement stays whole as the source of cell prototypes, while tr is the row
			// actually appended.
			Element tr = (Element)tableLineElement.cloneNode(true);
			ExtendElement.removeNodes(tr, "template");
			tablebody.appendChild(tr);

			// Each column finds its cell prototype by the model's type name. Cells are filled from
			// model row rowCount - i - 1, so with 10 rows display row 0 shows model row 9.
			for (int j = 0; j < ((HTMLTableModel)model).getColumnCount(); j++) {
				String colType = ((HTMLTableModel)model).getType(j);
				Element tdElement = (Element)ExtendElement.findElements(tableLineElement, "type", colType).get(0);
				Element td = (Element)tdElement.cloneNode(true);
				((Element)tr.getElementsByTagName("template").item(0)).appendChild(td);
				((HTMLTableModel)model).modifyCellValue(td, getPage().getDocument(), ((HTMLTableModel)model).getRowCount() - i - 1, j);
			}
		}
	}
}
