/*
 * Moves work items from one user to another. The handing user and the accepting user are found by
 * ID among all users, using the request parameters "hander" and "accepter". Their work items are
 * fetched either for the process named by "process" or, when it is absent or "全部", for all
 * processes. Each item whose activity definition id appears in the comma-separated list read from
 * the request parameter named by config's "acts" is reassigned to the accepter and saved.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.telvalia.util.StringHelper;
import com.syratra.EntityManager;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 
 * 事务交接的action。 选择事务交接的移交者和接受者后，选择要进行事务交接的流程，将移交者的任务转给接受者。
 */
public class HandoverAction extends Action {

  public void performAction(Element config, HttpServletRequest request,
      Map attrs) {
    User self = null, other = null;
    //获取配置中活动定义列表对应的请求参数名
    String actConf = config.getAttribute("acts");
    //获取以逗号隔开的活动定义列表
    String actDefs = request.getParameter(actConf);
    //活动定义列表
    List acts = StringHelper.getStrings(actDefs, ",");
    //取得接受者ID和移交者ID
    String accepter = request.getParameter("accepter");
    String hander = request.getParameter("hander");

    //得出接受和移交者操作者
    Iterator iter = EntityManager.getInstance().getUsers().iterator();
    // The scan stops as soon as both users are found.
    while (iter.hasNext() && (self == null || other == null)) {
      User user = (User) iter.next();
      // If the same ID is given for both parameters, only the accepter is set, because this branch
      // is tested first.
      if (user.getID().equals(accepter)) {
        other = user;
      } else if (user.getID().equals(hander)) {
        self = user;
      }
    }
    //获取指定流程定义Name
    String process = request.getParameter("process");
    List selfs = new LinkedList();
    //如果指定了流程并且不是全部，只取该流程的任务，否则取全部流程的任务
    if( null != process && !process.equals("全部") ) {
      //只针对某一流程的任务执行
      selfs.addAll(ActivityManager.getWorkitem(self, process));
    }else {	
      //所有流程的任务执行
      selfs.addAll(ActivityManager.getWorkitemOfUser(self));
    }
    Iterator iterators = selfs.iterator();
    while (iterators.hasNext()) {

      // Each work item is an Object array whose first element is the ActivityInstance.
      Object[] objs = (Object[]) iterators.next();
      ActivityInstance act = (ActivityInstance) objs[0];
      //只处理配置中指定的活动定义，其他流程活动不处理
      if (acts.contains(act.getDefid())) {
        // Each matching activity gets the accepter as its user and is then written twice: once by
        // insert and once by update with a userid of accepter.
        act.setUser(other);
        act.insert();
        //将活动的持有者改为接受者
        java.util.Hashtable table = new java.util.Hashtable();
        table.put("userid", accepter);
        act.update(table);
      }
    }
  }
}
