/*
 * Definition of a flow edge from a head activity to a tail activity, with a type string and an
 * optional owning group. It is built either from an XML element, which supplies the id, name and
 * type, or from those values passed in directly.
 */
package com.syratra.workflow.perform;

import org.w3c.dom.Element;

public class DiversionDef extends FlowDef {
  private static final long serialVersionUID = 977257371974584935L;

  private ActivityDef head = null;

  private ActivityDef tail = null;
  
  private DiversionGroupDef diversionGroupDef =null;
  
  private String type = null;
  
  public DiversionDef(ActivityDef head,ActivityDef tail,Element e){
  	this.head=head;
  	this.tail=tail;
  	setElement(e);
  }
  
  public DiversionDef(ActivityDef head,ActivityDef tail,String name,String ID,String type){
  	this.head=head;
  	this.tail=tail;
  	this.name=name;
  	this.ID=ID;
  	this.type=type;
  }
  
  /**
   * Reads the type attribute after the superclass has taken the id and name from the same element.
   */
  public void setElement(Element e){
  	super.setElement(e);
    this.type=e.getAttribute("type");
  }
  
  public String getType(){
  	return this.type;
  }
  
  public void setDiversionGroupDef(DiversionGroupDef diversionGroupDef){
  	this.diversionGroupDef = diversionGroupDef;
  }
  
  public DiversionGroupDef getDiversionGroupDef(){
  	return this.diversionGroupDef;
  }
  
  public ActivityDef getHead() {
    return head;
  }

  public ActivityDef getTail() {
    return tail;
  }
}
