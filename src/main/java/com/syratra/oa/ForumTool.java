/*
 * Static helpers for the forum pages. They read a member's personal forum record to show a
 * nickname and profile link, test whether a post is recent, and derive manager and moderator
 * status and moderator names from rights that LicensePolicyTool reports on OASpace entities. A
 * manager holds an edit or delete space right on some space. A moderator holds the
 * post-maintenance right on some space without also holding the combined edit-and-delete right
 * there.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * 有关论坛的一些通用方法
 */
public class ForumTool {

    //处理会员的昵称，在界面上显示的昵称不是会员的真实名字
    public static String processNickname(Element element, String userid) {
        //根据个人信息表设置昵称
        Hashtable ht = new Hashtable();
        ht.put("userid", userid);
        ht.put("entitytype", "personalforuminfo");
        LinkedList ls = null;
        try {
            ls = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo", ht);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A nickname is returned only when the user has exactly one record; with none or several,
        // the element is left as it is and an empty string is returned.
        if (ls.size() > 0 && ls.size() == 1) {
            PersonalInfo member = (PersonalInfo) ls.get(0);
            String nickname = (String) member.getAttributes().get("f_nickname");
            String onclick = element.getAttribute("onclick");
            String open = (String) member.getAttributes().get("f_isopen");
            if (open != null && !open.equals("") && open.equals("是")) {
                onclick = onclick.replaceAll("id=#nodeid#", "id=" + member.getID());
                element.setAttribute("onclick", onclick);
            } else {
                element.setAttribute("onclick", "alert('该会员的个人信息未公开')");
                element.setAttribute("title", "该会员的个人信息未公开");
            }

            return nickname;
        }
        return "";
    }

    //验证帖子有没有新内容
    public static boolean isHasNewPost(OAPost post) {
        long last = post.getTime();
        String time = Tools.getTimeOfToday();
        // Keeps the digits at offsets 0-3, 5-6, 8-9, 11-12 and 14-15, skipping the separators, so
        // a time text laid out as yyyy-MM-dd HH:mm becomes a 12-digit yyyyMMddHHmm number.
        time = time = time.substring(0, 4) + time.substring(5, 7) + time.substring(8, 10) + time.substring(11, 13) + time.substring(14, 16);
        // The gap is taken on these numbers, so 20000 means two in the day digits: a gap of one
        // day and three hours gives 10300, which counts as new.
        if (Long.parseLong(time) - last < 20000) {
            return true;
        }
        return false;
    }

    //根据当前用户ID，取得该用户的个人信息
    public static PersonalInfo getMemberInfo(String userid) {
        try {
            Hashtable ht = new Hashtable();
            ht.put("userid", userid);
            ht.put("entitytype", "personalforuminfo");
            // get(0) throws when no record exists, and any failure yields null, so callers must
            // check for null.
            PersonalInfo info = (PersonalInfo) EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo", ht).get(0);
            return info;
        } catch (Exception ex) {
            return null;
        }
    }

    //判断是否为论坛的管理员
    public static boolean isManager(User user, LinkedList list) {
        try {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                OASpace space = (OASpace) iter.next();
                // The three right names are tried in turn for each space. The first space where
                // any of them holds returns true, and any exception counts as not a manager.
                if (LicensePolicyTool.hasRight(user, space, "编辑版块")
                        || LicensePolicyTool.hasRight(user, space, "删除版块")
                        || LicensePolicyTool.hasRight(user, space, "编辑版块,删除版块")) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    //判断是否为论坛的版主
    public static boolean isModerator(User user, LinkedList list) {
        try {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                OASpace space = (OASpace) iter.next();
                // True at the first space where the user may maintain posts but lacks the combined
                // edit-and-delete right; any exception counts as not a moderator.
                if (LicensePolicyTool.hasRight(user, space, "维护帖子")
                        && !LicensePolicyTool.hasRight(user, space, "编辑版块,删除版块")) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getModerators(OASpace space) {
        LinkedList list = new LinkedList();
        // Collects the names of all users holding the post-maintenance right on this space, then
        // joins them with Tools.LinkedListTostring.
        Iterator iter = LicensePolicyTool.getUsersHasRight(space, "维护帖子").iterator();
        while (iter.hasNext()) {
            User user = (User) iter.next();
            String name = user.getName();
            list.add(name);
        }
        return Tools.LinkedListTostring(list);
    }
}
