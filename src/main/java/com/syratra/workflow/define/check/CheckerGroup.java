/*
 * Runs a list of Checker objects as one batch and merges what they report. check() calls each
 * registered checker in insertion order and records the ones that throw in the failed list.
 * getResult() walks the same list in the same order, adding each checker's messages or, for a
 * failed checker, one notice that the results are incomplete. getResult() reads the state left by
 * the last check(), so check() must run first.
 */
package com.syratra.workflow.define.check;

import java.util.Iterator;
import java.util.LinkedList;

/**
 *  <p>Title: 工作流设计器</p>
 *  <p>Description: 这是一个复合命令模式。把所有的检查放入此群组中，然后执行一次检查群组，就完成当前所有的检查。
 *     CheckerGroup 是由多个Checker接口的实现组成的复合对象。
 *  </p>
 *  
 */

public class CheckerGroup {
    public LinkedList checkers = new LinkedList();
    /**
     * Holds the checkers that threw during the last check(); it is cleared on each run and tested
     * with contains, which relies on equals.
     */
    private LinkedList failed = new LinkedList();
    /**
     * 执行检查群组对象中的每一个检查命令，完成所有的检查流程。
     */
    public void check(){
        Iterator it = checkers.iterator();
        Checker checker;
        failed.clear();
        while(it.hasNext()){
            checker = (Checker)it.next();
            try {
				checker.check();

            } catch (Exception ex) {
                //异常处理
                ex.printStackTrace();
                // The checker stays in the group, so the next check() tries it again.
                failed.add(checker);
            }
        }
    }
    /**
     *  返回检查结果
     * @return  检查结果的迭代器。
     */
    public  Iterator getResult(){
        LinkedList results = new LinkedList();
        Iterator it = checkers.iterator();
        Checker checker; 
        while(it.hasNext()){
            try{
                checker = (Checker)it.next();
                // A failed checker contributes only this notice, even if its result list still
                // holds lines from an earlier successful run.
                if(failed.contains(checker)){
                    results.addLast("检查出错，结果不完整;\n");
                    continue;
                }
                // If getResult throws, the exception is swallowed below and that checker adds
                // nothing, while the other checkers are still collected.
                Iterator result = checker.getResult();
                addResult(results, result);
            } catch (Exception ex) {
                //异常处理
            }
        }
        return results.iterator();
    }

    /**
     * 添加检查的结果到结果列表中。
     * @param results 完整的检查结果列表
     * @param result 需要添加到结果列表中的结果对象
     */
    private void addResult(LinkedList results, Iterator result){
        while(result.hasNext()){
            results.addLast(result.next());
        }
    }
    /**
     * 添加一种检查类型到群组中
     * @param checker 检查的实现
     */
    public void addChecker(Checker checker){
        // Duplicates are not filtered, so the same checker added twice runs twice and its messages
        // appear twice.
        this.checkers.add(checker);
    }
}
