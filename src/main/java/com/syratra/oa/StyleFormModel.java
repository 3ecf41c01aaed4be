/*
 * Form model that runs doConfirm when the request's action parameter is "confirm"; doConfirm has
 * an empty body, so confirm adds nothing to the inherited handling unless overridden.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLDBFormModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 风格表格组件模型
 *
 */
public class StyleFormModel extends HTMLDBFormModel {
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Inherited form handling finishes before doConfirm runs.
        super.service(request, response);
        String action = request.getParameter("action");
        // The null check lets requests without an action skip confirm instead of throwing.
        if (action != null && action.equals("confirm")) {
            doConfirm(request, response);
        }
    }

    /**
     * 确定触发事件
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    public void doConfirm(HttpServletRequest request, HttpServletResponse response) throws Exception {
    }
}
