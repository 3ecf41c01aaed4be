/*
 * Removes its own element from the page during updateElement when the function named by the
 * element's functionid attribute is not among the logged-in user's resources as listed by
 * LicensePolicyTool.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;
import com.syratra.user.User;

/**
 * 登录用户没有该功能权限时，从页面上移除按钮
 */
public class FunctionRightButton extends HTMLBasicComponent {

    public FunctionRightButton(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    protected void updateElement() throws Exception {
        super.updateElement();
        String id = getElement().getAttribute("functionid");
        Resource fun = (Resource) EntityManager.getInstance().getObject(id);
        User user = Tools.getLoginUser();
        if (!LicensePolicyTool.getResource(user).contains(fun)) {
            getElement().getParentNode().removeChild(getElement());
        }
    }
}
