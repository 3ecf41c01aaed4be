/*
 * Lets the logged-in user choose which functions appear on their personal tool bar. service
 * records the session user, redirects to the "selecttool" page, and makes sure the user already
 * has a bar, seeding a new one from the shared default bar. The selection page then calls
 * dispose(String), which toggles each chosen function id on the user's bar: present ids are
 * removed and their tools deleted, and new ids get tools inserted for that user. Every lookup and
 * insert depends on loginUser, so service must have run on this instance before dispose.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.resource.BasicResource;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设定个人工具栏的配置
 */

public class SetupToolBarComponent extends HTMLFormComponent implements
    DisposeSelectResult {

  private static final long serialVersionUID = 1L;
  /**
   * Assigned only in service; if it is still null, getToolBar and getTools fail with a wrapped
   * NullPointerException.
   */
  protected User loginUser = null;

  public SetupToolBarComponent(HTMLBasicComponent parent) throws Exception {
    super(parent);
  }

  @Override
  public void service(HttpServletRequest request, HttpServletResponse response) throws
      Exception {
    loginUser = (User) request.getSession().getAttribute("loginUser");
    String templatename = "selecttool";
    String url = "page.jsp?templatename=" + templatename + "&compid=" +
        getName();
    response.sendRedirect(url);
    // The redirect is already sent, but this request still goes on to create the user's bar, so it
    // exists by the time the selection page calls back.
    ToolBarEntity bar = getToolBar();
    if(bar == null){
    createToolBar(loginUser);
    }
  }

  public void dispose(String name, String selectId) {

  }

  public void dispose(Hashtable ht) {

  }

  public void dispose(String selectedId) throws Exception {
    ToolBarEntity bar = getToolBar();
    if (bar != null) {
      LinkedList tools = bar.getTools();
      LinkedList functionIDs = bar.getFunctionIDs(tools);
      LinkedList deleteIDs = new LinkedList();
      LinkedList addTools = new LinkedList();
      Iterator changed = Tools.stringToLinkedList(selectedId).iterator();
      processChanged(changed, functionIDs, deleteIDs, addTools);
      deleteTools(bar, deleteIDs);
      addTools(bar, addTools);
      bar.update();
    }else {
      // Reached only if the bar vanished after service; it rebuilds the bar from the default bar,
      // and the current selection is not applied.
      createToolBar(loginUser);
    }
  }

  /**
   * Uses the same toggle rule as for the default bar; for example, current [A, B] with selection
   * [B, C] deletes B's tool and adds a new tool for C. The new tool is inserted under loginUser.
   */
  protected void processChanged(Iterator changed, LinkedList functionIDs,
      LinkedList
      deleteIDs, LinkedList addTools) throws Exception {

    while (changed.hasNext()) {
      String changedid = (String) changed.next();
      if (functionIDs.contains(changedid)) {
        deleteIDs.add(changedid);
      }
      else {
        BasicResource
            function =
            (BasicResource)
            EntityManager.getInstance().getObject(changedid);
        ToolEntity tool = new ToolEntity(function);
        tool.insert(loginUser);
        addTools.add(tool);
      }
    }
  }

  protected void deleteTools(ToolBarEntity bar, LinkedList functionIDs) throws
      Exception {
    LinkedList list = getTools(functionIDs);
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      ToolEntity tool = (ToolEntity) iter.next();
      bar.removeTool(tool);
      tool.delete();
    }
  }

  protected void addTools(ToolBarEntity bar, LinkedList tools) throws Exception {
    Iterator iter = tools.iterator();
    while (iter.hasNext()) {
      ToolEntity tool = (ToolEntity) iter.next();
      // Attaching with loginUser ties each tool to this user's bar.
      bar.addTool(tool, loginUser);
    }
  }

  /**
   * The bar is looked up by f_userid, and only the first match for the user is used.
   */
  protected ToolBarEntity getToolBar() {
    try {
      LinkedList
          ls =
          EntityManager.getInstance().
          getObjects("com.syratra.oa.ToolBarEntity",
                     "f_userid", loginUser.getID());
      if (ls.size() > 0) {
        return (ToolBarEntity) ls.get(0);
      }
      else {
        return null;
      }
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Copies the default bar into a new personal bar. If the default bar has functions A and B, the
   * user gets two new tools, for A and B. With no default bar, the new bar stays empty.
   */
  protected void createToolBar(User user) throws Exception {
    ToolBarEntity bar = new ToolBarEntity();
    bar.insert();
    LinkedList
    ls =
    EntityManager.getInstance().
    getObjects("com.syratra.oa.DefaultToolBarEntity");
    if(ls.size()>0){
      DefaultToolBarEntity defaultBar = (DefaultToolBarEntity)ls.get(0);
      LinkedList tools = defaultBar.getTools();
      LinkedList functionIDs = defaultBar.getFunctionIDs(tools);
      Iterator iter = functionIDs.iterator();
      while (iter.hasNext()) {
        String id = (String) iter.next();
        BasicResource function = (BasicResource)
            EntityManager.getInstance().getObject(id);
        ToolEntity tool = new ToolEntity(function);
        tool.insert(user);
        bar.addTool(tool, user);
      }
    }
  }

  /**
   * Filters on both function id and the login user, so another user's tool for the same function
   * is not picked. Ids with no match are skipped. Lookup failures are rethrown unchecked.
   */
  protected LinkedList getTools(LinkedList functionIDs) {
    // Each id is queried with both criteria together in one Hashtable, so a match must agree on
    // function id and user.
    try {
      LinkedList list = new LinkedList();
      Iterator iter = functionIDs.iterator();
      while (iter.hasNext()) {
        Hashtable ht = new Hashtable();
        String id = (String) iter.next();
        ht.put("f_functionid", id);
        ht.put("f_userid", loginUser.getID());
        LinkedList
            ls = EntityManager.getInstance().
            getObjects("com.syratra.oa.ToolEntity",ht);
        if(ls.size()>0){
        ToolEntity tool = (ToolEntity) ls.get(0);
        list.add(tool);
      }
      }
      return list;
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public String getDefaultValue() {
    return null;
  }
}
