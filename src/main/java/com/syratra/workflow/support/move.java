/*
 * Keeps one id in a static field, shared by all callers.
 */
package com.syratra.workflow.support;

public class move {
  public static String id="";
  public static void setid(String id1){
      move.id=id1;
      }
  public static String getid(){
      return move.id;
      } 
}
