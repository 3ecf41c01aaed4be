/*
 * Contract for storing, reading, replacing and removing a file reference keyed by user id.
 */
package com.syratra.control;

public interface ControlUseRecordManager {
    public void insert(String userID,String file);
    public void delete(String userID);
    public String get(String userID);
    public void update(String userID,String file);
}
