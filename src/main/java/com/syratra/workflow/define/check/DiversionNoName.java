/*
 * Goes through every diversion of the current diagram and records a message for each one whose
 * toString text is blank after trimming. The message names the diversion's head and tail
 * activities. The result list is cleared before each scan and is read back through getResult().
 */
package com.syratra.workflow.define.check;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.Diversion;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 功能说明：转移没有命名的检查类
 */

public class DiversionNoName implements Checker{

    public LinkedList result = new LinkedList();

    /**
     * 功能： 检查所有的转移，没有命名的转移给出相应的警告消息。
     */
    public void check(){
        // 获得当前流程图的所有转移线的列表
        LinkedList diversions = DesignerApplet.getApplet().getCurDiagram().getDiversions();
        Diversion diversion;
        // The iterator comes from the diagram's own list, so the diagram must not change while the
        // scan runs.
        Iterator it = diversions.iterator();
        // 清空返回的结果。
        result.clear();
        // 遍历所有的转移线
        while(it.hasNext()){
            diversion = (Diversion)it.next();
            // 获得当前转移线的名称。
            String name = diversion.toString();
            // 如果转移的命名为空则给出相应的警告消息
            if(name.trim().equals("")){
                // The head and tail activities are named through toString, so the message is only
                // as clear as their names; two unnamed ends print empty brackets.
                String msg = "<"+diversion.getHead().toString()+">与<"+diversion.getTail().toString()+">"+"之间的转移线未命名;\n";
                result.addLast(msg);
            }
        }
    }

    /**
     * 返回转移没有命名的检查结果。
     * @return Iterator 检查结果的迭代器。
     * @throws Exception
     */
    public Iterator getResult()throws Exception{
        return result.iterator();
    }

}
