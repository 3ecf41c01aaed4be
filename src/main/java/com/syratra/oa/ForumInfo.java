/*
 * Fills a forum header component's DOM with forum-wide figures and with the logged-in member's own
 * details. service first lets the base class run. setForumInfo then writes the current time, the
 * link and nickname of the last listed member, and the theme, post and member counts, and
 * setSystemTitle marks managers and moderators. Last, the user's personal forum record is looked
 * up by user id. With no record the page gets a script that alerts and closes the parent window;
 * otherwise defaults and the exit action adjust the record's attributes before setMemberInfo
 * writes the nickname and last visit time.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ForumInfo extends HTMLBasicComponent {

    public ForumInfo(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    public void service(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        super.service(req, resp);
        setForumInfo();
        User loginUser = (User) req.getSession().getAttribute("loginUser");
        setSystemTitle(loginUser);
        String userid = loginUser.getID();
        Hashtable ht = new Hashtable();
        ht.put("userid", userid);
        ht.put("entitytype", "personalforuminfo");
        // Both keys must match, so only this user's personal forum records come back; only the
        // first match is used below.
        LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo", ht);
        if (ls.size() == 0) {
            getPage().showMessage("alert('您还没有设置会员资料，请设置后再进行访问。');window.parent.close()");
        } else {
            SimpleEntity entity = (SimpleEntity) ls.get(0);
            String registertime = (String) entity.getAttributes().get("f_registertime");
            // A missing or empty registration time is set on the entity's attribute map to the
            // first 16 characters of Tools.getTimeOfToday().
            if (registertime == null || registertime.equals("")) {
                entity.getAttributes().put("f_registertime", Tools.getTimeOfToday().substring(0, 16));
            }
            String action = req.getParameter("action");
            // On action=exit the last visit time is set to now and the close script is queued, but
            // setMemberInfo still runs on the same entity, so the page shows the new time.
            if (action != null && action.equals("exit")) {
                entity.getAttributes().put("f_lastvisittime", Tools.getTimeOfToday().substring(0, 16));
                getPage().showMessage("window.parent.close()");
            }
            setMemberInfo(ls);
        }

    }

    /**
     * Only the first entity is read, and the caller only calls this with a non-empty list. The
     * last visit time tag keeps its template text when the value is missing or empty.
     */
    protected void setMemberInfo(LinkedList list) throws Exception {
        SimpleEntity entity = (SimpleEntity) list.get(0);

        String nn = (String) entity.getAttributes().get("f_nickname");
        Element nickname = (Element) getElement().getElementsByTagName("nickname").item(0);
        ExtendElement.replaceElementContext(nickname, nn);

        String lvt = (String) entity.getAttributes().get("f_lastvisittime");
        Element lastvisittime = (Element) getElement().getElementsByTagName("lastvisittime").item(0);
        if (lvt != null && !lvt.equals("")) {
            ExtendElement.replaceElementContext(lastvisittime, lvt);
        }
    }

    protected void setForumInfo() {
        try {
            setCurrentTime();
            // Exactly one element with type="newnumber" must exist. Zero or several throw, and the
            // catch below only prints this, so the time is written but every later tag is left
            // untouched.
            List l = ExtendElement.findElements(getElement(), "type", "newnumber");
            if (l.size() != 1) {
                throw new RuntimeException("没有找到新用户标签，请在标签上加type=\"newnumber\"属性");
            }
            Element parent = (Element) l.get(0);
            String onclick = parent.getAttribute("onclick");
            LinkedList list = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo", "entitytype", "personalforuminfo");
            if (list.size() > 0) {
                // The last entity of the list supplies the link. If its f_isopen holds the yes
                // value, the #nodeid# placeholder in onclick becomes its id, so "show?id=#nodeid#"
                // turns into "show?id=42" for id 42. Otherwise the click only shows an alert that
                // the info is not public.
                SimpleEntity member = (SimpleEntity) list.getLast();
                String open = (String) member.getAttributes().get("f_isopen");
                if (open != null && !open.equals("") && open.equals("是")) {
                    String id = member.getID();
                    onclick = onclick.replaceAll("id=#nodeid#", "id=" + id);
                    parent.setAttribute("onclick", onclick);
                } else {
                    parent.setAttribute("onclick", "alert('该会员的个人信息未公开')");
                    parent.setAttribute("title", "该会员的个人信息未公开");
                }

                String nm = (String) member.getAttributes().get("f_nickname");
                ExtendElement.replaceElementContext(parent, nm);
            }
            Element themecount = (Element) getElement().getElementsByTagName("themecount").item(0);
            // The theme count counts only OAPost entities with entitytype oatheme, while the post
            // count below counts every OAPost whatever its type.
            list = EntityManager.getInstance().getObjects("com.syratra.oa.OAPost", "entitytype", "oatheme");
            ExtendElement.replaceElementContext(themecount, Integer.toString(list.size()));

            Element postcount = (Element) getElement().getElementsByTagName("postcount").item(0);
            list = EntityManager.getInstance().getObjects("com.syratra.oa.OAPost");
            ExtendElement.replaceElementContext(postcount, Integer.toString(list.size()));

            Element membernum = (Element) getElement().getElementsByTagName("membercount").item(0);
            list = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo", "entitytype", "personalforuminfo");
            ExtendElement.replaceElementContext(membernum, Integer.toString(list.size()));

        } catch (Exception ex) {
            // Failures are only printed, so the page renders with whichever tags were filled
            // before the error.
            ex.printStackTrace();
        }
    }

    protected void setCurrentTime() {
        String ct = Tools.getTimeOfToday().substring(0, 16);
        Element currenttime = (Element) getElement().getElementsByTagName("currenttime").item(0);
        ExtendElement.replaceElementContext(currenttime, ct);
    }

    protected void setSystemTitle(User user) {
        try {
            Element systemtitle = (Element) getElement().getElementsByTagName("systemtitle").item(0);
            LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.OASpace");
            // The moderator check runs only for users who are not managers; a user who is neither
            // keeps the template's title text. Both checks scan every OASpace.
            if (ForumTool.isManager(user, ls)) {
                ExtendElement.replaceElementContext(systemtitle, "论坛管理员");
            } else {
                if (ForumTool.isModerator(user, ls)) {
                    ExtendElement.replaceElementContext(systemtitle, "版主");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
