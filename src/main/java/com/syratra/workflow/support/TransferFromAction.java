/*
 * Pluggable action, created by class name, run on a transfer instance.
 */
package com.syratra.workflow.support;

import com.syratra.workflow.perform.TransferInstance;

public interface TransferFromAction {
    public void executeAction(TransferInstance transferIns) throws Exception;
}
