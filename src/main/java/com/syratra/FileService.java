package com.syratra;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * FileServices是一个文件操作类, 主要用于读取属性配置文件
 * 以DOM的形式返回文档
 */
public class FileService
{
  public FileService(String path) throws Exception
  {
    pFile = new PropertiesFile(path);
  }

  /**
   * Field initializers run before the constructor body, so this null does not overwrite the file
   * set in the constructor, even though it appears below it.
   */
  private PropertiesFile pFile = null;

  /**
   * 通过标签名,属性名得到标签中的属性值
   * @param objName 标签名
   * @param propertyName 属性名
   * @return 返回属性值
   */
  public String getProperty(String objName, String propertyName)
      throws Exception
  {
    return pFile.getProperty(objName, propertyName);
  }

  /**
   * 使用DOM的形式读取文档中的元素
   * @param objName 元素名
   * @param position 第几个元素
   * @return 元素
   */
  public Element getElment(String objName, int position)
      throws Exception
  {
    return pFile.getElement(objName, position);
  }

  /**
   * 以path加载指定的属性配置文件
   * @param path 属性配置文件在文件中的路径
   */
  public void load(String path) throws Exception {
    // Replaces the held file, so later getDocument and getFile calls refer to the new path.
    pFile = new PropertiesFile(path);
  }
  
  /**
   * 返回读取过的文件
   */
  public PropertiesFile getPropertiesFile(){
    return pFile ;
  }
  
  public Document getDocument()
  {
    return pFile.getDocument() ;
  }
  
  public File getFile()
  {
    return pFile.getFile() ;
  }
}
