/*
 * Draws a horizontal state bar inside a given element. The element's children are replaced by a
 * one-row table of three cells: white, coloured and white, each with the width given. A single
 * shared instance builds the table through a field. showState calls createTable, createTR and
 * createTD in that order, and each step depends on the one before it.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 状态栏
 */

public class StateBar {

private Element tableElement = null;
/**
 * The single shared instance keeps tableElement between steps, which is why showState is
 * synchronized.
 */
private static StateBar self = new StateBar();

public static StateBar getInstance(){
  return self;
}

private StateBar(){

}
/**
 * For example, "20%", "50%", "30%", "green" gives a green middle cell spanning half the width,
 * with white on each side.
 */
public synchronized void showState(Element e,String startScale,String middleScale,String endScale,String color){
  createTable(e);
  createTR();
  createTD(startScale,"white");
  createTD(middleScale,color);
  createTD(endScale,"white");
}

private void createTable(Element e){
Document doc = e.getOwnerDocument();
tableElement = doc.createElement("table");
tableElement.setAttribute("width","100%");
tableElement.setAttribute("height","100%");
tableElement.setAttribute("name","state");
tableElement.setAttribute("border","0");
tableElement.setAttribute("cellpadding","0");
tableElement.setAttribute("cellspacing","0");
// Clearing the container first keeps repeated calls from stacking tables.
ExtendElement.removeChilds(e);
e.appendChild(tableElement);
}

private void createTR(){
  Document doc = tableElement.getOwnerDocument();
  Element tr = doc.createElement("tr");
  tr.setAttribute("width","100%");
  tableElement.appendChild(tr);
}

private void createTD(String scale,String color){
  Document doc = tableElement.getOwnerDocument();
Element td = doc.createElement("td");
  td.setAttribute("width",scale);
  td.setAttribute("bgcolor",color);
  // Cells always go into the first row, the one createTR added.
  tableElement.getElementsByTagName("tr").item(0).appendChild(td);
}
}
