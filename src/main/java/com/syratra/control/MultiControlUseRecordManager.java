/*
 * Adds an overload of each operation that takes a node id alongside the user id.
 */
package com.syratra.control;

public interface MultiControlUseRecordManager extends ControlUseRecordManager{
    public void insert(String nodeId,String userID,String file);
    public void delete(String nodeId,String userID);
    public String get(String nodeId,String userID);
    public void update(String nodeId,String userID,String file);
}
