/*
 * Singleton search filter that selects SimpleEntity objects whose named attributes contain given
 * substrings.
 */
package com.syratra.oa;

import com.syratra.baseadapter.SimpleEntity;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class EntitiesSearchFilter implements SearchFilter {
  private static EntitiesSearchFilter self;
  static{
    // The single instance is created eagerly when the class loads, and getInstance always returns
    // it.
    self = new EntitiesSearchFilter();
  }
  public static EntitiesSearchFilter getInstance(){
    return self;
  }
  /**
   * Collects the objects whose attribute contains the value of a non-empty condition.
   */
  public LinkedList filter(Hashtable conditions, LinkedList objects) {
    // Conditions are OR-ed: each non-empty condition adds its matches separately. An object
    // matching two conditions appears twice, e.g. {name:"li", dept:"IT"} against an entity with
    // name "li ming" and dept "IT".
    LinkedList result = new LinkedList();
    Iterator iter = conditions.keySet().iterator();
    while (iter.hasNext()){
      String keyName = (String)iter.next();
      String condValue = (String)conditions.get(keyName);
      if (condValue != null && !condValue.equals("")){
        Iterator objIter = objects.iterator();
        while (objIter.hasNext()){
          SimpleEntity obj = (SimpleEntity)objIter.next();
          String objValue = (String)obj.getAttributes().get(keyName);
          if (objValue != null && !objValue.equals("")){
            if (objValue.indexOf(condValue) != -1){
              result.add(obj);
            }
          }
        }
      }
    }
    return result;
  }
}
