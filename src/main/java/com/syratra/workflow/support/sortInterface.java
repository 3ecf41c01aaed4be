/*
 * Declares sorting by a given key, in either direction, with an ordering flag.
 */
package com.syratra.workflow.support;

public interface sortInterface {
   public void sort(String rel);
   public void reverseSort(String rel);
   public void setOrderBy();
   public boolean getOrderBy();
}
