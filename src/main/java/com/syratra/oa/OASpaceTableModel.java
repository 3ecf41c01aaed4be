/*
 * Feeds an HTML table with one row per child section of the section named by the point parameter:
 * a selection box, a new-post icon, the name and description, theme and post counts, the last
 * post, moderators, and edit and delete links. init must run first to load the user and the parent
 * resource, and setComponent must run before service. service handles deletes of the selected
 * rows, then fills the row list. Cells and buttons that need a right the user lacks are emptied or
 * removed.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OASpaceTableModel implements HTMLTableModel {

  private User loginUser = null;
  /**
   * Ids selected for deletion; each id sent in a request toggles its membership, and the list is
   * cleared after a delete.
   */
  protected LinkedList changed = new LinkedList();
  /**
   * Holds the component's deletetype attribute, which chooses between deleting sections and
   * deleting posts.
   */
  protected String parameterValue = "";
  protected LinkedList datas = new LinkedList();
  protected String parentID = null;
  protected Resource resource = null;

  public OASpaceTableModel() {
  }

  public int getColumnCount() {
    // Matches the eleven entries of getType; only the first six columns carry a header name.
    return 11;
  }

  public String getColumnName(int index) {
    // Indexes above 5 get an empty header, which keeps the six-entry array from overflowing.
    if (index > 5)
      return "";
    String[] names = {"", "版块", "主题", "帖数", "最后发表", "版主"};
    return names[index];
  }

  public String getColumnEname(int index) {
    return "";
  }

  public Object getDatas() {
    return null;
  }

  public int getRowCount() {
    return datas.size();
  }

  public String getType(int col) {
    String[] types = {"space", "checkbox", "image", "link", "td", "td", "lastpost", "td", "modify", "delete", "space"};
    return types[col];
  }

  public void setCondition(String condition) {
  }

  public void modifyCellValue(Element td, Document doc, int row, int col) {
    try {
      OASpace space = (OASpace) datas.get(row);
      String id = space.getID();
      LinkedList spaces = space.getLeafByType("oaspace");
      OAPost post = null;
      String righttype = td.getAttribute("righttype");

      // A section without oaspace leaves uses its own posts; otherwise the latest post is searched
      // over its leaves.
      if (spaces.size() == 0)
        post = space.getLastPost();
      else
        post = space.getLastPost(spaces);

      if (col == 1) {
        if (LicensePolicyTool.hasRight(loginUser, resource, righttype)) {
          Element checkbox = (Element) ExtendElement.findElements(td, "type", "checkbox").get(0);
          checkbox.setAttribute("name", id);
          String onclick = checkbox.getAttribute("onclick");
          // Renames the handler target to resultdarpent plus the component name, the same
          // parameter that deleteEntity reads back.
          onclick = onclick.replaceAll("resultdarpent", "resultdarpent_" + component.getName());
          checkbox.setAttribute("onclick", onclick);
        }
        else
          ExtendElement.removeChilds(td);
      } else if (col == 2) {
        Element img = (Element) ExtendElement.findElements(td, "type", "image").get(0);

        if (post != null) {
          // The icon depends on ForumTool's check of the latest post; a section with no post
          // always shows the old icon.
          if (ForumTool.isHasNewPost(post))
            img.setAttribute("src", "../images/new_post.gif");
          else
            img.setAttribute("src", "../images/old_post.gif");
        } else
          img.setAttribute("src", "../images/old_post.gif");
      } else if (col == 3) {
        String name = (String) space.getAttributes().get("name");
        String desc = (String) space.getAttributes().get("f_description");
        if (desc == null)
          desc = "";
        // Name and description are joined with the markers #B#, br/ and #S# as written; a null
        // description becomes empty.
        ExtendElement.replaceElementContext(td, doc.createTextNode(name + "#B#" + "br/" + "#S#" + desc));
      } else if (col == 4) {
        LinkedList themes = null;
        if (spaces.size() == 0)
          themes = space.getThemes();
        else
          themes = space.getThemes(spaces);
        ExtendElement.replaceElementContext(td, doc.createTextNode(Integer.toString(themes.size())));
      } else if (col == 5) {
        // The post count includes themes and all their replies, as returned by getPosts.
        LinkedList posts = null;
        if (spaces.size() == 0)
          posts = space.getPosts();
        else
          posts = space.getPosts(spaces);
        ExtendElement.replaceElementContext(td, doc.createTextNode(Integer.toString(posts.size())));
      } else if (col == 6) {
        if (post != null) {
          // The time goes into the context element and the poster's nickname into the link found
          // in the cell; without a latest post the whole cell is emptied.
          Element context = (Element) td.getElementsByTagName("context").item(0);
          String time = (String) post.getAttributes().get("f_issuetime");
          ExtendElement.replaceElementContext(context, doc.createTextNode(time));
          Element link = (Element) ExtendElement.findElements(td, "type", "link").get(0);
          String userid = (String) post.getAttributes().get("userid");
          String nickname = ForumTool.processNickname(link, userid);
          ExtendElement.replaceElementContext(link, doc.createTextNode(nickname));
        } else
          ExtendElement.replaceElementContext(td, doc.createTextNode(""));
      } else if (col == 7) {
        String moderators = ForumTool.getModerators(space);
        if (moderators == null)
          moderators = "";
        ExtendElement.replaceElementContext(td, doc.createTextNode(moderators));
      } else if (col == 8 || col == 9) {
        if (LicensePolicyTool.hasRight(loginUser, resource, righttype)) {
          Element link = (Element) ExtendElement.findElements(td, "type", "link").get(0);
          String onclick = link.getAttribute("onclick");
          // Substitutes the row's section id for the #nodeid# placeholder in the link handler.
          onclick = onclick.replaceAll("id=#nodeid#", "id=" + id);
          link.setAttribute("onclick", onclick);
        }
        else
          ExtendElement.removeChilds(td);
      }
    } catch (Exception ex) {
      // Any failure is printed and the cell keeps its template content.
      ex.printStackTrace();
    }
  }

  public void init(HttpServletRequest request) throws Exception {
    loginUser = (User) request.getSession().getAttribute("loginUser");
    parentID = request.getParameter("point");
    resource = (Resource) EntityManager.getInstance().getObject(parentID);
  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    loginUser = (User) request.getSession().getAttribute("loginUser");
    String action = request.getParameter("action");
    // deletetype is read before deleteEntity runs because it decides what kind of delete happens.
    // Only a user with the delete-section right on the parent resource reaches the delete, and it
    // runs before the rows are built, so the list reflects it.
    parameterValue = component.getElement().getAttribute("deletetype");
    // 只有在本版块有删除版块权限的用户才能删除所选
    if (LicensePolicyTool.hasRight(loginUser, resource, "删除版块"))
      deleteEntity(request, action, component);

    Collection collection = LicensePolicyTool.getResource(loginUser);
    // Users whose resource collection lacks the parent get no rows at all.
    if (!collection.contains(resource))
      return;

    if (parentID == null || parentID.equals(""))
      return;
    BasicResource resource = (BasicResource) EntityManager.getInstance().getObject(parentID);
    datas = Tools.iteratorToList(resource.getChildren());

    Iterator iter = datas.iterator();
    LinkedList childList = new LinkedList();
    String name = "";
    String resourceName = "";
    while (iter.hasNext()) {
      // Each child must be an OASpace or the cast throws.
      OASpace res = (OASpace) iter.next();
      childList = Tools.iteratorToList(res.getChildren());
      if (childList.size() == 0) {
        childList = res.getPosts();
      }
      // A child counts if it has subsections or, failing that, posts; e.g. section A with id 1
      // holding posts and an empty B with id 2 give A_1 and a comma before the fixed suffix is
      // appended.
      if (childList.size() > 0) {
        name = (String) res.getAttributes().get("name");
        resourceName += name + "_" + res.getAttributes().get("id") + ",";
      }
    }
    resourceName += "板块";

    // The list ends up in the value of the first element whose resourcename attribute is
    // resourcename, if there is one.
    LinkedList list = ExtendElement.findElements(component.getPage().getElement(), "resourcename", "resourcename");
    if (list.size() > 0) {
      Element e = (Element) list.get(0);
      e.setAttribute("value", resourceName);
    }

  }

  public void setComponent(HTMLBasicComponent component) {
    this.component = component;
  }
  public HTMLBasicComponent component = null;

  public void updatePageElement(HTMLBasicComponent c) throws Exception {
    LinkedList ls = ExtendElement.findElements(component.getElement(), "rightbutton", "rightbutton");
    if (ls.size() > 0) {
      Iterator iter = ls.iterator();
      while (iter.hasNext()) {
        Element rb = (Element) iter.next();
        String righttype = rb.getAttribute("righttype");
        // Buttons whose right the user lacks are removed from the page.
        if (!LicensePolicyTool.hasRight(loginUser, resource, righttype))
          rb.getParentNode().removeChild(rb);
      }
    }

    ls = ExtendElement.findElements(component.getElement(), "allcheck", "allcheck");
    if (ls.size() > 0) {
      Element allcheck = (Element) ls.get(0);
      String righttype = allcheck.getAttribute("righttype");
      if (!LicensePolicyTool.hasRight(loginUser, resource, righttype))
        ExtendElement.removeChilds(allcheck);
    }
  }

  protected void deleteEntity(HttpServletRequest request, String action, HTMLBasicComponent comp) throws Exception {
    String re = request.getParameter("resultdarpent_" + comp.getName());
    LinkedList v = Tools.stringToLinkedList(re);
    // Example: with changed holding a, a request listing a and b leaves only b.
    for (int i = 0; i < v.size(); i++) {
      if (changed.contains(v.get(i)))
        changed.remove(v.get(i));
      else
        changed.add(v.get(i));
    }


    if (action != null && changed.size() > 0 && action.equals("deleteselected")) {

      // The literal deletetype value for sections selects forumDelete; any other value, including
      // null, deletes posts.
      if (parameterValue != null && parameterValue.equals("板块")) {
        MoreDelete.getinstance().forumDelete(changed);
      } else {
        MoreDelete.getinstance().postDelete(changed);
      }
      // Clearing only after a delete keeps selections in changed until a deleteselected request
      // arrives.
      changed.clear();

    }
  }
}
