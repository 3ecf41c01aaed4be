/*
 * Iterates the actors of the current diagram and, for each actor whose head text is blank after
 * trimming, reports the activities it holds. Each named activity of such an actor gets its own
 * message. If the actor holds activities but none of them is named, one general message is added
 * instead. Results are cleared at the start of check() and read back through getResult().
 */
package com.syratra.workflow.define.check;

import com.syratra.workflow.define.Activity;
import com.syratra.workflow.define.Actor;
import com.syratra.workflow.define.DesignerApplet;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 功能说明：检测执行者的名称是否为空，如果为空则在检查列表中给出相应的提示信息
 */
public class ActorNoName implements Checker{

    /**
     * This list is package-private, unlike the public result lists of the other checkers.
     */
    LinkedList result = new LinkedList();
    /**
     * 检查需要检测的内容
     */
    public void check(){
        Actor    actor;

        Iterator actors = (DesignerApplet.getApplet().getCurDiagram()).getActors();
        result.clear();
        String msg = null;
        boolean reported = false;
        String name;
        // 遍历当前流程图上的每一个执行者
        while(actors.hasNext()){
            msg = new String();
            actor =  (Actor)actors.next();
            //获取执行者的命名
            name =  actor.getActorHead().getText();
            // The flag is reset for each actor, so the fallback message depends only on that
            // actor's activities.
            reported =false;
            // 如果当前执行者的命名为空
            if(name.trim().equals("")){
               // 对该执行者所包含的活动进行循环检测
               for(int i=0; i<actor.getActivities().size(); i++){
                   // 获取该活动的命名
                   String activityName =((Activity)actor.getActivities().get(i)).toString();
                   // 如果活动的命名不为空，则给出消息提示
                   if(!activityName.equals("")){
                       // activityName is not trimmed, so a whitespace-only name counts as named
                       // here, while ActivityNoName treats it as blank.
                       msg="<"+activityName+">活动的执行者没有命名;\n" ;
                       reported =true;
                       result.addLast(msg);
                   }
               }
               
               // The fallback is used only when the actor has activities and none of them was
               // reported. For example, an unnamed actor holding two unnamed activities yields
               // this single line, and an unnamed actor with no activities yields nothing.
               if(reported == false && actor.getActivities().size() > 0){
                   msg = "图中存在执行者及其活动均没有命名;\n" ;
                   reported =true;
                   result.addLast(msg);
               }
           }
        }
     }
    /**
     * 功能：获取检查列表
     * @return Iterator
     * @throws Exception
     */
    public Iterator getResult() throws Exception{
         return result.iterator();
    }
}
