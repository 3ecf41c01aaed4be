/*
 * Definition built from an XML element that keeps diversion definitions in a mutable list, which
 * callers fill through getDiversions.
 */
package com.syratra.workflow.perform;

import java.util.LinkedList;

import org.w3c.dom.Element;

public class DiversionGroupDef extends FlowDef {
	private static final long serialVersionUID = -2667585398251012975L;

	private LinkedList diversions = new LinkedList();
  public DiversionGroupDef(Element e){
  	setElement(e);
  }
 
  public LinkedList getDiversions(){
  	return diversions;
  }
  /**
   * The group's name is the first diversion's name, so the list must not be empty here.
   */
  public String getName(){
  	DiversionDef  first=(DiversionDef)getDiversions().get(0);
  	return first.getName();
  }
}
