/*
 * Rewrites one attribute in an XML file, with every location detail taken from attributes of the
 * element given at construction. save opens path plus the "path" attribute, finds the "tagname"
 * element at index "position", sets attribute "change" to the value and writes the whole document
 * back to that file.
 */
package com.syratra;

import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * 用于修改属性文件的类
 */
class ChangeFile
{
  Element element ;
  String path ;
  public ChangeFile(Element e,String path)
  {
    this.element = e ;
    this.path = path ;
  }

  public void save(String value) throws Exception
  {
    FileService file = new FileService(path+get("path")) ;
    // A missing or non-numeric position attribute makes parseInt throw NumberFormatException
    // before the file is opened for writing.
    Element content = file.getElment(get("tagname") , Integer.parseInt(get("position")));
    content.setAttribute(get("change") , value) ;
    OutputStream os = new FileOutputStream(file.getFile());
    try
    {
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(file.getDocument()), new StreamResult(os));
      os.flush();
    }
    finally
    {
      os.close();
    }
  }
  
  public String get(String name)
  {
    return element.getAttribute(name) ;
  }
}
