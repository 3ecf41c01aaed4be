/*
 * Represents a forum section that holds themes directly and may contain child sections, and
 * gathers counts and the latest post across itself or a list of sections. Themes are posts whose
 * parentid is the section id, and replies hang off themes, so getPosts and getLastPost walk two
 * levels. Deleting a section removes its posts, then its child sections depth first, then the
 * section itself.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.resource.UniversalResourceEntity;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class OASpace extends UniversalResourceEntity {

  private static final long serialVersionUID = 5994376602794652818L;

  public OASpace() {
  }

  public OASpace(Hashtable ht) {
    super(ht);
  }

  public LinkedList getThemes() {
    LinkedList list = new LinkedList();
    try {
      // Lookup errors are printed and an empty list is returned.
      list = EntityManager.getInstance().getObjects("com.syratra.oa.OAPost", "parentid", getID());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return list;
  }

  public static OASpace getOASpace(String id) throws Exception {
    LinkedList list = EntityManager.getInstance().getObjects("com.syratra.oa.OASpace", "id", id);
    if (list.size() > 0) {
      return (OASpace) list.get(0);
    }
    return null;
  }



  /**
   * Ignores this section and concatenates the themes of each given section in list order.
   */
  public LinkedList getThemes(LinkedList spaces) {
    LinkedList list = new LinkedList();
    Iterator iter = spaces.iterator();
    while (iter.hasNext()) {
      OASpace space = (OASpace) iter.next();
      LinkedList themes = space.getThemes();
      list.addAll(themes);
    }
    return list;
  }

  public LinkedList getPosts() {
    LinkedList list = new LinkedList();
    // Themes come first in the result, followed by each theme's replies grouped under that theme.
    LinkedList themes = getThemes();
    //处理主题
    list.addAll(themes);

    //处理回复帖子
    Iterator iter = themes.iterator();
    while (iter.hasNext()) {
      OAPost theme = (OAPost) iter.next();
      LinkedList posts = theme.getReplyPosts();
      list.addAll(posts);
    }

    return list;
  }

  public LinkedList getPosts(LinkedList spaces) {
    LinkedList list = new LinkedList();

    Iterator iter = spaces.iterator();
    while (iter.hasNext()) {
      OASpace space = (OASpace) iter.next();
      LinkedList posts = space.getPosts();

      list.addAll(posts);
    }
    return list;
  }

  /** 获取最后一个发表的帖子 */
  public OAPost getLastPost() {
    LinkedList posts = getPosts();
    OAPost result = null;
    Iterator iter = posts.iterator();
    while (iter.hasNext()) {
      OAPost post = (OAPost) iter.next();
      if (result == null) {
        result = post;
        continue;
      }
      long rt = result.getTime();
      long pt = post.getTime();

      // With no posts the loop never runs and null is returned; on equal times the post met first
      // stays, because the test is strictly greater.
      if (pt > rt)
        result = post;
    }
    return result;
  }

  public OAPost getLastPost(LinkedList spaces) {
    LinkedList posts = getPosts(spaces);
    OAPost result = null;
    Iterator iter = posts.iterator();
    while (iter.hasNext()) {
      OAPost post = (OAPost) iter.next();
      if (result == null) {
        result = post;
        continue;
      }
      long rt = result.getTime();
      long pt = post.getTime();

      if (pt > rt)
        result = post;
    }
    return result;
  }

  public LinkedList getModerator(String id) {
    return null;
  }

  public void delete() throws Exception {
    // Posts go first, then child sections, and the section itself last, so nothing is left under a
    // deleted parent.
    deleteThemesWithPost(this);

    LinkedList spaces = Tools.iteratorToList(getChildren());
    deleteChildSpaces(spaces);

    super.delete();
  }

  /** 递归删除空间 */
  private void deleteChildSpaces(LinkedList spaces) throws Exception {
    LinkedList list = new LinkedList();
    // Iterates over a copy of the given list while sections are deleted.
    list.addAll(spaces);

    Iterator ite = list.iterator();
    while (ite.hasNext()) {
      BasicResource space = (BasicResource) ite.next();
      // Children that are not OASpace are skipped and are not deleted.
      if (space instanceof OASpace) {
        deleteThemesWithPost((OASpace) space);
        LinkedList childs = Tools.iteratorToList(space.getChildren());
        // Grandchildren are removed before their parent section.
        if (childs.size() > 0) {
          deleteChildSpaces(childs);
          space.delete();
        } else {
          space.delete();
        }
      }
    }
  }

  /** 删除主题和帖子 */
  private void deleteThemesWithPost(OASpace ps) throws Exception {
    LinkedList spaces = ps.getLeafByType("oaspace");
    // A section with no oaspace leaves is treated as its own single leaf, so its own themes are
    // still found.
    if (spaces.size() == 0) {
      spaces.add(ps);
    }
    //删除主题
    LinkedList themes = ps.getThemes(spaces);
    Iterator iter = themes.iterator();
    while (iter.hasNext()) {
      OAPost theme = (OAPost) iter.next();
      LinkedList posts = theme.getReplyPosts();
      Iterator it = posts.iterator();
      while (it.hasNext()) {
        OAPost post = (OAPost) it.next();
        // Replies are deleted before their theme.
        post.delete();
      }
      theme.delete();
    }
  }

  public void updateAttributes(Hashtable attrs) throws Exception {
    super.updateAttributes(attrs);
    String state = (String) getAttributes().get("f_state");
    // Closing a section pushes the same closed state to every descendant and saves each one; other
    // states are not propagated.
    if ("关闭".equals(state)) {
      LinkedList ls = this.getAllChildrens();
      Iterator iter = ls.iterator();
      while (iter.hasNext()) {
        Resource item = (Resource) iter.next();
        item.getAttributes().put("f_state", "关闭");
        item.update();
      }
    }
  }
}
