/*
 * Answers workflow queries about activity instances through the current Hibernate session. Most
 * queries return rows of two elements, with the ActivityInstance at index 0 and its
 * ProcessInstance at index 1, and then pass them through WorkflowHelper.filterInstance. The public
 * getWorkitem, getWorkeditem and getFirstWordedItemByProcess methods read a process-filter string
 * and pick either an include branch or an exclude branch. Those branches share isNameEquals for
 * exact name matching. All methods except two instance ones are static and keep no state of their
 * own, so every result depends only on the database and the arguments.
 */
package com.syratra.workflow.perform;

import com.telvalia.util.StringHelper;
import com.telvalia.util.WorkflowHelper;
import com.syratra.Tools;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.user.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * The <code>ActivityManager</code> represents a set that can contain a lot of
 * Activity, and can add, or delete the ActivityInstance.
 * </p>
 * 
 */
public class ActivityManager {
    private static final long serialVersionUID = -4553026155269313869L;

    public void add(LinkedList activities) {
    }

    /**
     * Session.load returns a possibly uninitialised proxy without checking that the row exists. A
     * missing id therefore surfaces as a Hibernate exception only when the proxy is first used,
     * not as null; use getObject when null is wanted instead.
     */
    public static ActivityInstance getActivity(String id) {
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        return (ActivityInstance) hibSession.load(
                ActivityInstance.class, id);
    }

    /**
     * Returns the user's rows in state '结束' with canSeen '1', as [activity, process] pairs after
     * filterInstance, with no filtering by process name.
     */
    public static List getWorkedItem(User user) {
        List list = new LinkedList();
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = "select activity,activity.process"
                + " from ActivityInstance as activity"
                + " where  activity.userid = :userid"
                + " and activity.state = '结束' and activity.canSeen = '1'";
        list = hibSession.createQuery(sql)
                .setParameter("userid", user.getID()).list();
        list = WorkflowHelper.filterInstance(list);
        return list;
    }

    /**
     * 获得用户已做第一个活动列表
     * 
     * @param user
     * @return
     */
    public static List getFirstWordedItem(User user) {
        // Unlike getWorkedItem, it restricts to activities with previd '0'. After filterInstance
        // it also keeps only rows whose process state is '结束' as well, so a finished first
        // activity of a still-running process is dropped.
        LinkedList results = new LinkedList();
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = "select activity,activity.process"
                + " from ActivityInstance as activity"
                + " where  activity.userid = :userid"
                + " and activity.state = '结束' and activity.canSeen = '1'"
                + " and activity.previd ='0'";
        List list = hibSession.createQuery(sql)
                .setParameter("userid", user.getID()).list();
        list = WorkflowHelper.filterInstance(list);
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance process = (ProcessInstance) objs[1];
            if (process.getState().equals("结束")) {
                results.add(objs);
            }

        }
        return results;
    }

    /**
     * Expects plain ActivityInstance elements, not the [activity, process] rows the queries here
     * return. Processes are deduplicated with List.contains, so equals decides sameness, and they
     * keep first-seen order; the linear contains makes this quadratic in the number of activities.
     */
    public static List getWorkedProcess(List activities) {
        List pros = new LinkedList();
        Iterator iter = activities.iterator();
        while (iter.hasNext()) {
            ActivityInstance ac = (ActivityInstance) iter.next();
            ProcessInstance pi = ac.getProcess();
            if (!pros.contains(pi))
                pros.add(pi);
        }
        return pros;
    }

    /**
     * Runs the same '开始活动' query as getWorkItemsOfUser but skips filterInstance. The rows are
     * copied into a new ArrayList.
     */
    public static ArrayList getWorkitemOfUser(User user) {
        List list = new LinkedList();
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        list = hibSession
                .createQuery(
                        "select activity,activity.process from ActivityInstance as activity "
                                + "where activity.userid = :userid"
                                + " and activity.state = '开始活动'")
                .setParameter("userid", user.getID())
                .list();
        return new ArrayList(list);
    }

    public static List getAllActivities() {
        List result = new LinkedList();
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        result = hibSession
                .createQuery(
                        "select activity,activity.process from ActivityInstance as activity")
                .list();
        return new ArrayList(result);
    }

    /**
     * Loads every activity row, then keeps those whose process name equals the argument exactly,
     * in memory. No filterInstance is applied, and the null/empty check returns a fresh empty
     * list.
     */
    public static List getAllActivities(String process) {
        List result = new LinkedList();
        List acts = getAllActivities();
        if (acts == null || acts.isEmpty())
            return result;
        Iterator iter = acts.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance pro = (ProcessInstance) objs[1];
            if (pro.getName().equals(process))
                result.add(objs);
        }
        return result;
    }

    /**
     * 判断参数是代表是显示还是不显示
     * @param processes
     * @return
     */
    public static boolean canShow(String processes) {
        // A '!' anywhere in the filter string means exclusion mode. For example, "!(A,B)" returns
        // false and "A,B" returns true.
        int eMark = processes.indexOf("!");
        if (eMark != -1)
            return false;
        return true;

    }
    /**
     * 和传入参数name相等
     * @param processName
     * @param ls
     * @return
     */
    private static boolean isNameEquals(String processName, LinkedList ls) {
        // Matches by String.equals against each element, so a match must be exact and
        // case-sensitive. An empty list always yields false.
        Iterator iter = ls.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            if (processName.equals(item))
                return true;
        }
        return false;

    }
    
    /**
     * 获取待用流程实例
     * @param user
     * @param processes
     * @return
     */
    public static List getWorkitem(User user, String processes) {
        // Include mode passes the whole string through, so "A,B" keeps only processes named in it.
        // Exclusion mode takes the text between the first '(' and the first ')', so "!(A,B)" hides
        // A and B and shows everything else.
        List p = new LinkedList();
        if (canShow(processes))
            p = getWorkitemByProcesses(user, processes);
        else {
            int First = processes.indexOf("(");
            int Last = processes.indexOf(")");
            // In exclusion mode the string must contain ')' after '('. A missing '(' gives -1, so
            // the substring starts at index 0.
            String content = processes.substring(First + 1, Last);
            p = getWorkitemWithoutProcesses(user, content);
        }
        return p;

    }

    /**
     * 获取待办流程实例
     * @param user
     * @param processes 流程列表
     * @param activitydef 活动列表
     * @return
     */
    public static List getWorkitem(User user, String processes,
            String activitydef) {
        // Adds an activity-definition filter to the process filter. The two branches treat
        // activitydef differently; see the two private overloads.
        List p = new LinkedList();
        if (canShow(processes))
            p = getWorkitemByProcesses(user, processes, activitydef);
        else {
            int First = processes.indexOf("(");
            int Last = processes.indexOf(")");
            String content = processes.substring(First + 1, Last);
            p = getWorkitemWithoutProcesses(user, content, activitydef);
        }
        return p;

    }

    /**
     * Exclusion branch. It keeps started items whose process is not in the list, but for the four
     * hard-coded process names it also drops items whose definition name appears in activitydef.
     */
    private static List getWorkitemWithoutProcesses(User user, String processes,
            String activitydef) {
        List result = new ArrayList();
        LinkedList ls = Tools.stringToLinkedList(processes);
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = " select activity,activity.process "
                + "from ActivityInstance as activity " + "where "
                + "activity.userid = :userid "
                + "and activity.state = '开始活动' ";
        List temp = hibSession.createQuery(sql)
                .setParameter("userid", user.getID()).list();
        temp = WorkflowHelper.filterInstance(temp);
        Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ActivityInstance activity = (ActivityInstance) objs[0];
            ProcessInstance process = (ProcessInstance) objs[1];
            String processName = process.getName();
            // For every kept item, the first character of activitydef is removed before it is
            // split. For example, "!X,Y" would be matched as "X,Y", so activitydef must be
            // non-empty whenever any row passes the process check.
            if (!isNameEquals(processName, ls)) {
                // 可以显示
                String acdef = activitydef.substring(1);
                // 根据特殊情况来进行一定的特殊处理
                if (processName.equals("发文流程")
                        || processName.equals("正式通知流程")
                        || processName.equals("党办发文流程")
                        || processName.equals("工会发文流程")) {
                    String def = activity.getDefine().getName();
                    // Definition names are matched exactly against the elements of acdef.
                    if (!Tools.stringToLinkedList(acdef).contains(def))
                        result.add(objs);
                } else {
                    result.add(objs);
                }
            }
        }
        return result;
    }

    /**
     * Include branch. A row survives only if its process name is in the list and its activity
     * definition name is in activitydef as given, with no character stripped, for every process
     * name.
     */
    private static List getWorkitemByProcesses(User user, String processes,
            String activitydef) {
        List result = new ArrayList();
        LinkedList ls = Tools.stringToLinkedList(processes);
        LinkedList as = Tools.stringToLinkedList(activitydef);
        List temp = getWorkItemsOfUser(user);
        temp = WorkflowHelper.filterInstance(temp);
        Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ActivityInstance activity = (ActivityInstance) objs[0];
            ProcessInstance process = (ProcessInstance) objs[1];
            String processName = process.getName();
            if (isNameEquals(processName, ls)) {
                String def = activity.getDefine().getName();
                if (as.contains(def))
                    result.add(objs);
            }
        }
        return result;
    }

    /**
     * 通过ls 得仅仅通过流程名来进行筛选
     * @param user
     * @param processes
     * @return
     */
    private static List getWorkitemByProcesses(User user, String processes) {
        // Include branch by process name alone. It keeps filtered started items whose process name
        // exactly matches an element of the list.
        List result = new ArrayList();
        LinkedList ls = Tools.stringToLinkedList(processes);
     
        List temp = getWorkItemsOfUser(user);
        temp = WorkflowHelper.filterInstance(temp);
        Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
           
            ProcessInstance process = (ProcessInstance) objs[1];
            String processName = process.getName();
            if (isNameEquals(processName, ls)) {
                result.add(objs);
            }
        }
        return result;
    }

    /**
     * 按走向类型筛选用户的待办事项
     * @param user
     * @param process 流程名
     * @param diversion 要查寻的走向类型
     * @return
     */
    public static List getWorkListByDiversion(User user, String process,
            String diversion) {
        // Works on the user's started items without filterInstance. It keeps an item when the type
        // of the diversion leading into its activity occurs in the diversion string.
        List result = new LinkedList();
        List list = getWorkItemsOfUser(user);
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance processIns = (ProcessInstance) objs[1];
            String processName=processIns.getName();
            // 设置了流程名process时, 跳过不在其中的流程
            if (!StringHelper.isNull(process)  && process.indexOf(processName) == -1) {
            	continue;
            }
            ActivityInstance activity = (ActivityInstance) objs[0];
            DiversionDef diversionDef = null;
            try {
                // Items whose diversion lookup throws InvalidActivityInstanceException, or that
                // have no preceding activity (null), are skipped rather than failing the whole
                // list.
                diversionDef = getDiversion(activity);
            } catch (InvalidActivityInstanceException ex) {
                continue;
            }
            if (diversionDef == null)
                continue;
            String type = diversionDef.getType();
            // Also a substring test. If diversion is "typeA,typeB", a diversion of type "typeA"
            // matches.
            if (diversion.indexOf(type) != -1)
                result.add(objs);
        }
        return result;
    }
    
    /**
     * 获取走向
     * 
     * @param activity
     * @return
     */
    public static DiversionDef getDiversion(ActivityInstance activity) {
        // Looks up the edge from the preceding activity's definition to this activity's definition
        // in the process definition. It returns null for an activity with no preceding instance,
        // such as a first activity.
        ActivityDef tailAct = activity.getDefine();
        ActivityInstance forActIns = activity.getForeActivityInstance();
        if (forActIns == null)
            return null;

        ActivityDef foreAct = forActIns.getDefine();
        // 根据前后活动定义取得走向
        return activity.getProcess().getDefine()
                .getDiverison(foreAct, tailAct);
    }

    /**
     *和传入参数name不相等
     * @param user
     * @param processes
     * @return
     */
    private static List getWorkitemWithoutProcesses(User user, String processes) {
        // Two-argument exclusion branch. It keeps filtered started items whose process name is not
        // exactly equal to any listed name, so an empty list keeps everything.
        List result = new ArrayList();
        LinkedList ls = Tools.stringToLinkedList(processes);
        List temp = getWorkItemsOfUser(user);
        temp = WorkflowHelper.filterInstance(temp);
        Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance process = (ProcessInstance) objs[1];
            String processName = process.getName();
            if (!isNameEquals(processName, ls)) {
                // 可以显示
                result.add(objs);
            }
        }
        return result;

    }

    
    /**
     * 取得某个用户的待办事项列表
     * @param user
     * @return
     */
    private static List getWorkItemsOfUser(User user) {
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = " select activity,activity.process "
                 		+ "from ActivityInstance as activity "
                 		+ "where "
                 		+ "activity.userid = :userid "
                 		+ "and activity.state = '开始活动'";
        return hibSession.createQuery(sql)
                .setParameter("userid", user.getID()).list();
    }

    /**
     * 取得已处理事项
     * 
     * @param user
     * @param processes
     * @return
     */
    public static List getWorkeditem(User user, String processes) {
        // Same include/exclude dispatch as getWorkitem, applied to finished, visible items.
        List p = new LinkedList();
        if (canShow(processes))
            p = getWorkeditemByProcesses(user, processes);
        else {
            int First = processes.indexOf("(");
            int Last = processes.indexOf(")");
            String content = processes.substring(First + 1, Last);
            p = getWorkeditemWithoutProcesses(user, content);
        }
        return p;

    }

    /**
     * 按流程名筛选某个用户的已处理事项
     * @param user
     * @param processes
     * @return
     */
    public static List getWorkeditemByProcesses(User user, String processes) {
        // Returns the user's finished, visible rows whose process name is in the list.
        List result = new LinkedList();
        LinkedList ls = Tools.stringToLinkedList(processes  );
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = "select activity,activity.process"
                + " from ActivityInstance as activity"
                + " where activity.userid = :userid"
                + " and activity.state = '结束' and activity.canSeen = '1'" ;

        List temp = hibSession.createQuery(sql)
                .setParameter("userid", user.getID()).list();
        temp = WorkflowHelper.filterInstance(temp);
        Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance process = (ProcessInstance) objs[1];
            String processName = process.getName();
            if (isNameEquals(processName, ls)) {
                result.add(objs);
            }
        }
        return result;

    }

    /**
     *得到某个用户已处理事项中流程名不在列表中的事项
     * 
     * @param user
     * @param processes
     * @return
     */
    private static List getWorkeditemWithoutProcesses(User user,
            String processes) {
        // Returns finished, visible rows whose process name is not in the list.
        List result = new LinkedList();
        LinkedList ls = Tools.stringToLinkedList(processes);
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = "select activity,activity.process"
                + " from ActivityInstance as activity" + " where "
                + "activity.userid = :userid "
                + "and activity.state = '结束' and activity.canSeen = '1'";
        List temp = hibSession.createQuery(sql)
                .setParameter("userid", user.getID()).list();
        temp = WorkflowHelper.filterInstance(temp);
        Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance process = (ProcessInstance) objs[1];
            String processName = process.getName();
            if (!isNameEquals(processName, ls)) {
                // 可以显示
                result.add(objs);
            }
        }
        return result;

    }

    /**
     * Unlike getActivity, this queries immediately and returns null both when no row matches and
     * when more than one does.
     */
    public static Object getObject(String id) {
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        List temp = hibSession.createCriteria(ActivityInstance.class).add(
                Restrictions.eq("id", id)).list();
        if (temp.size() == 1) {
            return temp.get(0);
        } else {
            return null;
        }
    }

    /**
     * Uses the current session, so the row is removed at that session's next flush or commit, not
     * at this call.
     */
    public void removeActivity(ActivityInstance ac) {
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        session.delete(ac);
    }

    synchronized public void add(ActivityInstance activity) {
    }

    /**
     * 获取当前活动扩展字段
     * 
     * @param activities
     * @return
     */
    public static LinkedList getExtendsAttributes(List activities) {
        // Only element children of the extension element are read; other nodes, such as
        // whitespace text nodes, are skipped.
        LinkedList atts = new LinkedList();
        // Expects ActivityInstance elements. It gathers attribute elements across all given
        // activities' definitions, skipping an element already in the result.
        Iterator iter = activities.iterator();
        while (iter.hasNext()) {
            ActivityInstance ac = (ActivityInstance) iter.next();
            ActivityDef ad = ac.getDefine();
            Element e = ad.getExtendsAttributes();
            NodeList nl = e.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                if (!(nl.item(i) instanceof Element))
                    continue;
                Element child = (Element) nl.item(i);
                // An attribute counts as true only when its value is exactly "true". The condition
                // below reduces to readable or writable: read/write false/true, true/false and
                // true/true are kept, and false/false is dropped.
                boolean mayReadValue = child.getAttribute("mayReadValue")
                        .equals("true");
                boolean mayWriteValue = child.getAttribute("mayWriteValue")
                        .equals("true");
                // 可读,或者又不可读又可写
                if ((!mayReadValue && mayWriteValue) || mayReadValue) {
                    if (!atts.contains(child))
                        atts.add(child);
                }
            }
        }
        return atts;
    }

    /**
     * 从所有活动列表中查询出起始活动并且状态为结束 对于processes包含名称为xxx的流程 则仅仅取出列表中流程名和参数中一致的活动 否则
     * 排除列表中流程名与参数中一致的活动
     * @param processes
     * @return
     */
    public static List getFirstWordedItemByProcess(String processes) {
        // Not scoped to a user. It filters finished, visible first activities (previd '0') of all
        // users by process name, with the same "!(...)" exclusion syntax as getWorkitem.
        List p = new LinkedList();
        if (canShow(processes))
            p = getFirstWordedItemWithProcesses(processes);
        else {
            int First = processes.indexOf("(");
            int Last = processes.indexOf(")");
            String content = processes.substring(First + 1, Last);
            p = getFirstWordedItemWithoutProcesses(content);
        }
        return p;

    }

    /**
     * 从所有活动列表中进行筛选 仅仅取出流程名参数中指定的活动
     * @param processes
     * @return List
     */
    private static List getFirstWordedItemWithProcesses(String processes) {
        // Besides an exact process-name match, it requires the process state to equal '结束'.
        List result = new ArrayList();
        LinkedList ls = Tools.stringToLinkedList(processes);
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = "select activity,activity.process from ActivityInstance as activity "
              + "where activity.previd = '0'  and activity.state = '结束' and activity.canSeen = '1' " ;
        
        List temp = hibSession.createQuery(sql).list();
        temp = WorkflowHelper.filterInstance(temp);
        Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance process = (ProcessInstance) objs[1];
            String processName = process.getName();
            if (process.getState().equals("结束") && isNameEquals(processName, ls)) {
                result.add(objs);
            }
        }
        return result;

    }

    /** 从所有活动列表中进行筛选 排除流程名等于config中指定名称的活动
     * 
     * @param processes
     * @return List
     */
    private static List getFirstWordedItemWithoutProcesses(String processes) {
        // Same query as the include branch. It keeps rows whose process has ended and whose name
        // is not in the list.
        List result = new ArrayList();
        LinkedList ls = Tools.stringToLinkedList(processes);
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = "select activity,activity.process" + " from ActivityInstance as activity" + " where activity.previd = '0' "
                + " and activity.state = '结束' and activity.canSeen = '1' ";
        List temp = hibSession.createQuery(sql).list();
	    temp = WorkflowHelper.filterInstance(temp);
	    Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance process = (ProcessInstance) objs[1];
            String processName = process.getName();
            if (process.getState().equals("结束") && !isNameEquals(processName, ls)) {
                result.add(objs);
            }
        }
        return result;

    }

//	 从所有活动列表中查询出起始活动并且状态为结束
    public static List getAllFirstWorkedItems() {
        // Same query without any name filter. Only rows whose process state is also '结束' are kept.
        List result = new ArrayList();
        Session hibSession = HibernateUtil.getSessionFactory()
                .getCurrentSession();
        String sql = " select activity ,activity.process from ActivityInstance as activity "
                +
                "where  activity.previd = '0' and activity.state = '结束' and activity.canSeen = '1'";
        List temp = hibSession.createQuery(sql).list();
        temp = WorkflowHelper.filterInstance(temp);
        // 只保留流程已结束的活动
        Iterator iter = temp.iterator();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();
            ProcessInstance process = (ProcessInstance) objs[1];
            if (process.getState().equals("结束")) {
                result.add(objs);
            }
        }
        return result;
    }
}
