/*
 * Walks all activities of the current diagram and looks for those whose toString text is blank
 * after trimming. For each one it adds a message naming the head text of the activity's actor. An
 * unnamed activity whose actor is also unnamed gets no message here; ActorNoName reports that case
 * instead.
 */
package com.syratra.workflow.define.check;

import com.syratra.workflow.define.Activity;
import com.syratra.workflow.define.Actor;
import com.syratra.workflow.define.DesignerApplet;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 活动没有命名的检查类
 */
public class ActivityNoName implements  Checker{

    public LinkedList result = new LinkedList();
    /**
     * 遍历所有的活动，对于没有命名的活动给出相应的警告消息。
     */
    public void check(){

        Activity activity;
        Iterator activities = (DesignerApplet.getApplet().getCurDiagram()).getActivities();

        // This initial value is never used; msg is reassigned before every add.
        String msg = new String();
        //清除上次的检查结果。
        result.clear();
        // 循环检查每一个活动
        while(activities.hasNext()){
            activity = (Activity)activities.next();
            String name = activity.toString();
            // 如果某个活动的命名为空的时候就给出相应的警告消息。
            if(name.trim().equals("")){
                //获取该活动的活动者
                Actor actor = DesignerApplet.getApplet().getCurDiagram().getActorByActivity(activity);

                // 执行者有命名时生成警告消息。
				String actorName = actor.getActorHead().getText();
				// A blank actor name is skipped, so an unnamed activity under an unnamed actor is
				// not reported by this checker.
				if(!actorName.trim().equals("")){
					// One message is added per unnamed activity, so an actor with two unnamed
					// activities produces two identical lines.
					msg = actorName + "中有活动没有命名;\n";
					//将错误信息放入要返回的结果链中。
					result.addLast(msg);
				}
            }
        }
    }
    /**
     *  返回检测的结果
     * @return 作为返回结果的链表的迭代器
     * @throws Exception
     */
    public Iterator getResult() throws Exception{
        return result.iterator();
    }
}
