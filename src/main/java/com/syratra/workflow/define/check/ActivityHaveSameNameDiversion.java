/*
 * Scans each activity of the current diagram and compares every pair of diversions returned by
 * getDiversionsOfHead for it. When two diversions have equal toString text and the actors of their
 * tail activities also have equal toString text, a message naming the head activity is recorded.
 * check() clears and refills the result list, and getResult() iterates that list, so results
 * reflect the last check.
 */
package com.syratra.workflow.define.check;

import com.syratra.workflow.define.Activity;
import com.syratra.workflow.define.Actor;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.Diversion;
import com.syratra.workflow.define.WorkflowDiagram;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 前后转移同名的检查类
 *
 */
public class ActivityHaveSameNameDiversion implements  Checker{

    /**
     * Holds the message strings from the last check(); it is public and is cleared at the start of
     * each run.
     */
    public LinkedList result = new LinkedList();
    /**
     *  检查一个活动的转移线中是否有同名且尾端活动的执行者同名的转移线。
     *
     */
    public void check(){
        result.clear();
        //获得当前的流程图
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        Activity activity;
        Iterator activities = pdcpd.getActivities();
        // 循环检查每一个活动
        while(activities.hasNext()){
            activity = (Activity)activities.next();
            // 取得该活动的转移线
            LinkedList diversions = pdcpd.getDiversionsOfHead(activity);
            // 循环处理这些转移线。如果两条转移线同名且尾端活动的执行者同名，则给出检查结果。
            for(int i=0; i<diversions.size(); i++){
               Diversion srcdiv = (Diversion)diversions.get(i);
               for(int j=i+1; j<diversions.size(); j++){
                  Diversion objdiv = (Diversion)diversions.get(j);
                  // The actors are looked up through the tail activity of each diversion, once for
                  // every compared pair.
                  Actor srcActor = (DesignerApplet.getApplet().getCurDiagram()).getActorByActivity(srcdiv.getTail());
                  Actor objActor = (DesignerApplet.getApplet().getCurDiagram()).getActorByActivity(objdiv.getTail());
                  if(srcdiv.toString().equals(objdiv.toString())
                     && srcActor.toString().equals(objActor.toString())){
                      String msg = "<"+srcdiv.getHead().toString()+">活动中有转移线同名;\n";
                      result.addLast(msg);
                      // The break leaves only the inner loop, so each diversion reports at most
                      // once, but a head activity can still be reported repeatedly. With three
                      // matching diversions A, B and C, i=0 matches B and i=1 matches C, which
                      // gives two identical messages.
                      break;
                  }
               }
            }
        }
    }
    /**
     * 返回检查结果的列表。
     * @return 检查结果的列表
     * @throws Exception
     */
    public Iterator getResult() throws Exception {
        return result.iterator();
    }

}
