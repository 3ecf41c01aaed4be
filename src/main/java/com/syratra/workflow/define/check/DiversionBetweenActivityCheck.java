/*
 * Flags parallel diversions. For each activity of the current diagram, it compares every pair of
 * diversions returned by getDiversionsOfHead for that activity. When two of them point to the same
 * tail activity object, it records a message naming the head and the tail. check() rebuilds the
 * result list and getResult() iterates it.
 */
package com.syratra.workflow.define.check;

import com.syratra.workflow.define.Activity;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.Diversion;
import com.syratra.workflow.define.WorkflowDiagram;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 功能说明：前后转移相同的检查实现类。用于检查流程图中一个活动到另一个活动之间的转移
 * 
 */
public class DiversionBetweenActivityCheck implements  Checker{

    /**
     * Holds the message strings from the last check(); it is public and is cleared at the start of
     * each run.
     */
    public LinkedList result = new LinkedList();

    /**
     * 功能说明：检测是否有相同的转移，即判断一个活动的转移线中是否有尾端活动相同的转移线。
     * <ol>
     *   <li>遍历每个活动的转移线，将其放入LinkedList中</li>
     *   <li>比较其中两个转移的尾端活动是否是同一个对象，如果是则给出相应的提示消息。</li>
     * </ol>
     *
     */
    public void check(){
        // 清除以前比较的数据
        result.clear();
        //取得当前流程的图
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        Activity activity;
        //取得当前的所有活动的迭代器
        Iterator activities = pdcpd.getActivities();
        // 遍历所有的活动
        while(activities.hasNext()){

            activity = (Activity)activities.next();
            // 获取当前活动的转移线
            LinkedList diversions = pdcpd.getDiversionsOfHead(activity);
            // 遍历所有的转移线，然后比较异同
            for(int i=0; i<diversions.size(); i++){
               Diversion srcdiv = (Diversion)diversions.get(i);
               // 取得一个参照的转移
               for(int j=i+1; j<diversions.size(); j++){
                  Diversion objdiv = (Diversion)diversions.get(j);
                  //如果有相同的转移则给出相应的判断信息
                  if(srcdiv.getTail()==objdiv.getTail()){
                      // The tail test above uses ==, so only the same Activity object counts as a
                      // duplicate; two different activities with the same name do not.
                      String msg = "<"+srcdiv.getHead().toString()+">与<"+srcdiv.getTail().toString()+">之间有相同转移;\n";
                      result.addLast(msg);
                      // The break ends only the inner loop. Three diversions from A to B therefore
                      // give two identical messages: one when i=0 meets j=1, and one when i=1
                      // meets j=2.
                      break;
                  }
               }
            }
        }
    }

    /**
     *  返回检查结果对象
     * @return 检查结果对象
     */
    public Iterator getResult() {
        return result.iterator();
    }

}
