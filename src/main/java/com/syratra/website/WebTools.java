/*
 * Rewrites one attribute of a DOM element by pattern replacement, and prints a message when the
 * attribute value is null or empty.
 */
package com.syratra.website;

import org.w3c.dom.Element;

/**
 * 用于WEB方便动作一些工具
 */
public class WebTools {
  //要替换的元素，所替换的属性，查找的字符串，替换后的字符串。
  public static void replaceElementAttributes(Element e,String attName,String oldStr,String newStr){
    String attributes = e.getAttribute(attName);
    if (attributes==null){
      System.out.println("元素"+e.toString()+"没有"+attName+"属性");
      System.out.println("替换没有成功");
    }else if (attributes.equals("")){
      System.out.println("元素"+e.toString()+"的"+attName+"属性值为空串");
      System.out.println("替换没有成功");
    }
    // oldStr is a regular expression, and in newStr the characters $ and \ have special meaning.
    attributes = attributes.replaceAll(oldStr,newStr);
    e.setAttribute(attName,attributes);
  }
}
