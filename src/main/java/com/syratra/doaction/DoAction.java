package com.syratra.doaction;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 为了提供表单上控件的灵活性，在节点附加了动作，本接口就是动作的接口。
 */
public interface DoAction
{
    /**
     * 执行动作
     * @param doActionElem 与动作相关联的XML的元素
     * @param request Http请求
     * @param obj 在执行动作中所使用的对象参数
     * @return 提示信息。不为空时，将该信息通过Javascript方式提示给用户。为空时忽略
     */
    public String doAction(Element doActionElem, HttpServletRequest request, Object obj);
}
