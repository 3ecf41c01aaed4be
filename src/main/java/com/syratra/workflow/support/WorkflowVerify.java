/*
 * Declares a check that a page component accepts the given request.
 */
package com.syratra.workflow.support;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

public interface WorkflowVerify {
    public boolean verify(HTMLBasicComponent c,HttpServletRequest request);
}
