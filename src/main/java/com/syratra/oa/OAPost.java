/*
 * Stores a forum post, either a theme or a reply whose parentid holds its theme's id, and fills in
 * its bookkeeping fields when a form is confirmed. service must run before updateAttributes,
 * because the isModify flag it sets decides between stamping a new post and writing an edit note.
 * Deleting a theme first removes its replies.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.dbtools.DBTools;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OAPost extends SimpleEntity {

  private static final long serialVersionUID = 5003693213120145089L;
  protected boolean isModify = false;

  public OAPost() {
  }

  public OAPost(Hashtable attrs) {
    super(attrs);
  }

  public void init(HttpServletRequest request) throws Exception {
    super.init(request);
    // A non-empty parentID means a reply is being written, so the form starts out with the
    // logged-in user's nickname.
    if (parentID != null && !parentID.equals("")) {
      getAttributes().put("f_nickname", getNickname(loginUser.getID()));
    }
  }

  //-----设置操作类型为编辑的时候进行update-----
  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    super.service(request, response);

    String modify = request.getParameter("modify");
    // Either a non-empty modify parameter or the mere presence of an id parameter, even an empty
    // one, counts as an edit.
    if ((modify != null && !modify.equals("")) || request.getParameter("id") != null) {
      isModify = true;
    }
  }

  public String getNickname(String userid) {
    PersonalInfo info = ForumTool.getMemberInfo(userid);
    return (String) info.getAttributes().get("f_nickname");
  }

  public void updateAttributes(Hashtable hashtable) throws Exception {
    // Nothing is saved unless the action is confirm and both the entity type and the table name
    // are non-empty.
    if (action != null && action.equals("confirm") && entityType != null && !entityType.equals("") && tableName != null && !tableName.equals("")) {
      super.updateAttributes(hashtable);

      if (!isModify && entityType.equals("oatheme")) {
        attributes.put("f_istop", "false");
        attributes.put("f_islock", "false");
      }

      // Keeps the first 16 characters of the current time stamp, which is the form that getTime
      // later parses.
      String time = Tools.getTimeOfToday().substring(0, 16);
      if (!isModify)
        attributes.put("f_issuetime", time);
      else
        attributes.put("f_modify", "【 此帖子已经被 " + getNickname(loginUser.getID()) + " 于 " + time + "  编辑过 】");


      String face = (String) getAttributes().get("f_face");
      if (face == null || face.equals(""))
        attributes.put("f_face", "../images/face_01.gif");

      if (!isModify)
        attributes.put("f_viewcount", "0");
      // The poster's post count is raised only after the post itself is stored, and only for new
      // posts.
      update();
      if (!isModify)
        setPostCount(loginUser.getID());
    }
  }

  public String getIssueTime() {
    return (String) getAttributes().get("f_issuetime");
  }

  public long getTime() {
    String time = getIssueTime();
    // Drops the separator characters at indexes 4, 7, 10 and 13, so the remaining digits compare
    // in time order as one long number.
    time = time.substring(0, 4) + time.substring(5, 7) + time.substring(8, 10) + time.substring(11, 13) + time.substring(14);
    return Long.parseLong(time);
  }

  public void setPostCount(String userid) {
    try {
      PersonalInfo info = ForumTool.getMemberInfo(userid);
      String postcount = (String) info.getAttributes().get("f_postcount");
      // A missing or empty count starts at 1; a non-numeric count throws, is printed and is left
      // unchanged.
      if (postcount != null && !postcount.equals("")) {
        int num = Integer.parseInt(postcount);
        num++;
        info.getAttributes().put("f_postcount", Integer.toString(num));
        info.update();
      } else {
        info.getAttributes().put("f_postcount", "1");
        info.update();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public LinkedList getReplyPosts() {
    LinkedList result = new LinkedList();
    try {
      result = EntityManager.getInstance().getObjects("com.syratra.oa.OAPost", "parentid", getID());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  /** 获取最后一个回复的帖子，如果没有回复的帖子，返回主题帖子 */
  public OAPost getLastReplyPost() {
    LinkedList ls = getReplyPosts();
    if (ls.size() == 0)
      return this;

    // The last reply is whichever one EntityManager returns last, since no sorting by time happens
    // here.
    return (OAPost) ls.getLast();
  }

  public void delete() throws Exception {
    String entitytype = (String) getAttributes().get("entitytype");
    tableName = (String) getAttributes().get("tablename");
    if (entitytype != null && entitytype.equals("oatheme")) {
      LinkedList posts = EntityManager.getInstance().getObjects("com.syratra.oa.OAPost", "parentid", getID());
      Iterator iter = posts.iterator();
      while (iter.hasNext()) {
        OAPost post = (OAPost) iter.next();
        Hashtable ht = post.getAttributes();
        // Each reply is rebuilt from its attribute table and deleted before the theme, so no reply
        // is left pointing at a removed parent.
        post = new OAPost(ht);
        post.delete();
      }
      super.delete();
    } else
      super.delete();
  }

  public void update() throws Exception {
    DBTools.update("t_oapost", getID(), getAttributes());
  }

  public boolean isTop() {
    String isTop = (String) getAttributes().get("f_istop");
    // Only the exact string true marks a post as top; null or any other value gives false.
    if (isTop != null && isTop.equals("true"))
      return true;
    return false;
  }
  
   public static OAPost getPost(String id) throws Exception{
       LinkedList list = EntityManager.getInstance().getObjects("com.syratra.oa.OAPost","id",id);
       if(list.size() > 0){
           return (OAPost)list.get(0);
       }
       return null;
   }
}
