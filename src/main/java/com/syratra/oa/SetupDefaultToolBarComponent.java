/*
 * Lets an operator choose which functions appear on the one shared default tool bar. service
 * points the form at the "selectdefaulttool" selection page and submits it on load. The selection
 * page then calls back dispose(String) with the chosen function ids. Each chosen id toggles: an id
 * already on the bar is removed and its tool deleted, and any other id gets a new tool inserted
 * and attached. If no default bar exists yet, one is created holding every chosen id.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.resource.BasicResource;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设定默认工具栏的配置
 */

public class SetupDefaultToolBarComponent extends HTMLFormComponent
    implements DisposeSelectResult{

  private static final long serialVersionUID = 1L;

  public SetupDefaultToolBarComponent(HTMLBasicComponent parent) throws Exception {
    super(parent);
  }

  @Override
public void service(HttpServletRequest request, HttpServletResponse response) throws
      Exception {
    super.service(request, response);
    String templatename = "selectdefaulttool";
    String url = "page.jsp?templatename=" + templatename + "&compid=" +
        getName();
    // Setting the form action and adding an onload submit makes the browser post straight on to
    // the selection page, passing this component's name as compid so the page can call back into
    // it.
    setFoward(url);
  }

  private void setFoward(String url) {
    getElement().setAttribute("action",url);
    getPage().addOnload("document.forms[0].submit();");
  }

  /**
   * These two overloads leave the bar unchanged; only the single-string dispose acts on a
   * selection.
   */
  public void dispose(String name, String selectId) {

  }

public void dispose(Hashtable ht){

}

  public void dispose(String selectedId)throws Exception{
    DefaultToolBarEntity bar = getDefaultToolBar();
    if(bar != null){
      LinkedList tools = bar.getTools();
      LinkedList functionIDs = bar.getFunctionIDs(tools);
      LinkedList deleteIDs = new LinkedList();
      LinkedList addTools = new LinkedList();
      Iterator changed = Tools.stringToLinkedList(selectedId).iterator();
      // processChanged must run first, because it fills deleteIDs and addTools, which the next two
      // calls consume.
      processChanged(changed,functionIDs,deleteIDs,addTools);
      deleteTools(bar,deleteIDs);
      addTools(bar,addTools);
      // The removals and additions are persisted by this single update after both lists have been
      // applied.
      bar.update();
    }else{
      createDefaultToolBar(selectedId);
    }
  }

  /**
   * Splits the selection into removals and additions against the bar's current function ids. For
   * example, a bar holding A and B with selection [B, C] puts B into deleteIDs and inserts a new
   * tool for C, leaving A and C. functionIDs is not updated inside the loop, so a new id listed
   * twice creates two tools.
   */
  protected void processChanged(Iterator changed,LinkedList functionIDs,
  LinkedList deleteIDs,LinkedList addTools)throws Exception{

    while (changed.hasNext()) {
      String changedid = (String) changed.next();
      if (functionIDs.contains(changedid)) {
        deleteIDs.add(changedid);
      }else {
        BasicResource function = (BasicResource)
            EntityManager.getInstance().getObject(changedid);
          ToolEntity tool = new ToolEntity(function);
          // The tool is inserted here, before addTools attaches it to the bar.
          tool.insert();
          addTools.add(tool);
        }
      }
    }

/**
 * The list passed in holds function ids; they are first resolved to tool entities, and each tool
 * is detached from the bar before its record is deleted.
 */
protected void deleteTools(DefaultToolBarEntity bar,LinkedList functionIDs)throws Exception{
    LinkedList list = getTools(functionIDs);
    Iterator iter = list.iterator();
    while(iter.hasNext()){
      ToolEntity tool = (ToolEntity)iter.next();
      bar.removeTool(tool);
      tool.delete();
    }
  }

  protected void addTools(DefaultToolBarEntity bar,LinkedList tools)throws Exception{
    Iterator iter = tools.iterator();
    while(iter.hasNext()){
      ToolEntity tool = (ToolEntity)iter.next();
      bar.addTool(tool);
    }
  }

  /**
   * Only the first DefaultToolBarEntity returned is used; any others are ignored. Checked lookup
   * failures are wrapped unchecked.
   */
  protected DefaultToolBarEntity getDefaultToolBar(){
    try {
      LinkedList ls = EntityManager.getInstance().
          getObjects("com.syratra.oa.DefaultToolBarEntity");
      if(ls.size()>0){
      return (DefaultToolBarEntity)ls.get(0);
    }else{
      return null;
    }
  } catch (Exception ex) {
      throw new RuntimeException(ex);
  }
}

/**
 * The new bar is inserted before any tool is attached, and every selected id becomes a fresh tool.
 */
protected void createDefaultToolBar(String selectedId)throws Exception{
  DefaultToolBarEntity bar = new DefaultToolBarEntity();
  bar.insert();
  LinkedList functions = Tools.stringToLinkedList(selectedId);
    Iterator iter = functions.iterator();
    while (iter.hasNext()) {
      String id = (String) iter.next();
      BasicResource function = (BasicResource)
          EntityManager.getInstance().getObject(id);
      ToolEntity tool = new ToolEntity(function);
      tool.insert();
      bar.addTool(tool);
    }
}

/**
 * Matches on f_functionid alone and takes the first ToolEntity found. Lookup failures are rethrown
 * unchecked.
 */
protected LinkedList getTools(LinkedList functionIDs){
  // A function id with no matching tool makes get(0) throw, which surfaces as a RuntimeException
  // and stops the whole dispose.
  try{
    LinkedList list = new LinkedList();
  Iterator iter = functionIDs.iterator();
  while(iter.hasNext()){
      String id = (String)iter.next();
    ToolEntity tool = (ToolEntity)EntityManager.getInstance().
    getObjects("com.syratra.oa.ToolEntity", "f_functionid", id).get(0);
    list.add(tool);
  }
  return list;
  } catch (Exception ex) {
    throw new RuntimeException(ex);
  }
}

public String getDefaultValue() {
    return null;
  }
}
