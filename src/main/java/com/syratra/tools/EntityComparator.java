/*
 * Orders Entity objects by one attribute, read as a String from getAttributes() under the given
 * name, either as text or as integers depending on the mode; null and empty values sort before all
 * others.
 */
package com.syratra.tools;

import com.syratra.Entity;

import java.util.Comparator;

/**
 * Entity类的排序函数
 */
public class EntityComparator implements Comparator {

  public static int STRING_MODE = 0;
  public static int NUMBER_MODE = 1;

  private String name;
  private int type;

  public EntityComparator(String name, int type) {
    this.name = name;
    this.type = type;
  }
  public int compare(Object obj1, Object obj2) {
    Entity entity1 = (Entity) obj1;
    Entity entity2 = (Entity) obj2;
    String value1 = (String) entity1.getAttributes().get(name);
    String value2 = (String) entity2.getAttributes().get(name);
    // Null and empty count as equal and sort first, so the parsing below only sees non-empty
    // values.
    if((value1==null || value1.equals("")) && !(value2==null || value2.equals(""))){
    	return -1;
    }
    if((value2==null || value2.equals(""))  && !(value1==null || value1.equals(""))){
    	return 1;
    }
    if((value2==null || value2.equals("")) && (value1==null || value1.equals(""))){
    	return 0;
    }
    
    if (type == NUMBER_MODE) {
      // A non-numeric value throws NumberFormatException.
      int number1 = Integer.parseInt(value1);
      int number2 = Integer.parseInt(value2);
      return number1 < number2 ? -1 : (number1 == number2 ? 0 : 1);
    }
    else {
      return value1.compareTo(value2);
    }
  }
}
