/*
 * Contract for a printable table model: column metadata, the list of rows to print, and a hook to
 * adjust each printed DOM cell.
 */
package com.syratra.baseadapter;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface PrintAbleTableModel {

    public int getColumnCount();

    public int getRowCount();

    public LinkedList getPrintList();

    public String getColumnName(int col);

    public void modifyPrintCell(Document doc, Element td, int row, int col);
}
