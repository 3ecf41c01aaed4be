/*
 * Interface with one no-argument start method for a task to run.
 */
package com.syratra.oa;

public interface ExecuteTimeTask{
    public void start();
}
