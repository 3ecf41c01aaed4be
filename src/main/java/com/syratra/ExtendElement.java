/*
 * Static helpers that search, read and rewrite DOM element trees. Most searches recurse
 * depth-first through child nodes and collect results in document order, with a parent added
 * before its descendants. Matching is by attribute value, whole or substring and ignoring case, by
 * tag name, or by attribute presence. The remaining helpers clear or replace children and text
 * nodes, move or deep-clone elements, and parse attributes. All state lives in the DOM passed in.
 */
package com.syratra;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * ExtendElement是DOM的Element的扩展,主要是对Element(DOM的容器)的遍历
 * 
 */
public class ExtendElement
{
  /**
   * 在Element中遍历所有的子节点查找到某个特定的属性的元素,返回元素列表
   * @param e Element
   * @param name 属性名
   * @param value 属性值
   * @return 满足条件的Element列表
   */
  public static LinkedList findElements(Element e, String name, String value)
  {
    // Wraps the single name/value pair in a table; Hashtable rejects a null name or value with
    // NullPointerException.
    Hashtable ht = new Hashtable();
    ht.put(name, value);
    return findElements(e, ht);
  }

  public static void setSelectValue(Iterator options, Element dealElement)
  {
    // Existing children are cleared first, so each call replaces the option list; each option's
    // toString becomes the text of a new option element.
    removeChilds(dealElement);
    while (options.hasNext())
    {
      Element element = dealElement.getOwnerDocument().createElement("option");
      dealElement.appendChild(element);
      String context = options.next().toString();
      Text text = dealElement.getOwnerDocument().createTextNode(context);
      element.appendChild(text);
    }
  }

  public static void setTextareaValue(Element dealElement, String objectValue)
  {
    // Only "\n" is stripped, so "a\nb" becomes "ab" while "\r" characters stay; all old children
    // are then replaced by one text node.
    objectValue = objectValue.replaceAll("\n", "");
    removeChilds(dealElement);
    dealElement.appendChild(dealElement.getOwnerDocument().createTextNode(
        objectValue));
  }
  
  /**
   * 比findElements方法多传入了一个tagName参数，给findElements方法的返回List加上tagName的过滤
   * @param e
   *          Element
   * @param tagName
   * 节点Tag的名字 
   * @param name
   *          属性名
   * @param value
   *          属性值
   * @return 满足条件的Element列表
   */
  public static LinkedList findElementsByTagName(Element e, String tagName, String name, String value)
  {   
    // Attribute values match ignoring case, but the tag filter is an exact, case-sensitive
    // comparison.
    LinkedList list = findElements(e, name, value);
    
    LinkedList r = new LinkedList();     
    for(int i=0;i<list.size();i++){
    	Element element = (Element)list.get(i);
		if(element.getTagName().equals(tagName)){
			// 加到返回List中
			r.add(element);
		}		
    }
    return r;
  }

  /**
   * 在Element中遍历所有的子节点查找到某个特定的属性的元素,返回元素列表
   * @param parent Element
   * @param propertyAndValue 属性(名-值)哈希表
   * @return 满足条件的Element列表
   */
  public static LinkedList findElements(Element parent, Hashtable propertyAndValue)
  {
    // An element is kept only if every key's attribute equals the table's value ignoring case. A
    // missing attribute reads as "", so it matches only an empty value. An empty table matches
    // every element, since 0 equals size 0. Descendants are searched whether or not the element
    // matched, so nested matches are also returned.
    LinkedList ret = new LinkedList();
    for (int i = 0; i < parent.getChildNodes().getLength(); i++)
    {
      Node node = parent.getChildNodes().item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        Element enode = (Element) node;
        Enumeration en = propertyAndValue.keys();
        int equal = 0;
        while (en.hasMoreElements())
        {
          Object key = en.nextElement();
          String propertyName = key.toString();
          String propertyValue = propertyAndValue.get(key).toString();
          String value = enode.getAttribute(propertyName);
          if (!(value.toLowerCase().equals(propertyValue.toLowerCase())))
          {
            break;
          }
          equal++;
        }
        if (equal == propertyAndValue.size()) ret.add(enode);
        ret.addAll(findElements(enode, propertyAndValue));
      }
    }
    return ret;
  }
  /**
   * @param e Element
   * @param name 标签名
   * @return 满足条件的Element列表
   */
  public static List getElementByTagName(Element e, String name)
  {
    // Recursion stops at a match, so for <a><b><b/></b></a> and name "b" only the outer b is
    // returned.
    List result = new LinkedList();
    NodeList nodes = e.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      if (node instanceof Element)
      {
        Element element = (Element) node;
        if (element.getTagName().equals(name))
        {
          result.add(element);
        }
        else
        {
          result.addAll(getElementByTagName(element, name));
        }
      }
    }
    return result;
  }

  public static LinkedList getElementsByInclude(Element parent, Hashtable propertyAndValue)
  {
    // Like findElements but tests containment ignoring case. An empty value matches every element,
    // even one without the attribute, because any string contains "".
    LinkedList ret = new LinkedList();
    for (int i = 0; i < parent.getChildNodes().getLength(); i++)
    {
      Node node = parent.getChildNodes().item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        Element enode = (Element) node;
        Enumeration en = propertyAndValue.keys();
        int equal = 0;
        while (en.hasMoreElements())
        {
          Object key = en.nextElement();
          String propertyName = key.toString();
          String propertyValue = propertyAndValue.get(key).toString();
          String value = enode.getAttribute(propertyName);
          if (!(value.toLowerCase().indexOf(propertyValue.toLowerCase()) != -1))
          {
            break;
          }
          equal++;
        }
        if (equal == propertyAndValue.size()) ret.add(enode);
        ret.addAll(getElementsByInclude(enode, propertyAndValue));
      }
    }
    return ret;
  }

  public static LinkedList getElementsByInclude(Element e, String name, String value)
  {
    Hashtable ht = new Hashtable();
    ht.put(name, value);
    return getElementsByInclude(e, ht);
  }

  public static void replaceElementContext(Element e, String text)
  {
    // A null element is a no-op, and null text becomes an empty text node.
    if (e == null)
    {
      return;
    }
    if (text == null)
    {
      text = "";
    }
    Node node = e.getOwnerDocument().createTextNode(text);

    replaceElementContext(e, node);
  }

  public static void replaceElementContext(Element e, Node newNode)
  {
    // The first text node found anywhere below e is replaced in its own parent, which may be a
    // nested element rather than e. With no text node e is left unchanged and only a console
    // message is printed.
    LinkedList ls = findElementContext(e);

    if (ls.size() > 0)
    {
      Text old = (Text) ls.get(0);
      if (old == null)
      {
        e.appendChild(newNode);
      }
      else
      {
        old.getParentNode().replaceChild(newNode, old);
      }
    }
    else
    {
      System.out.println("在" + e.toString() + "元素中没有找到要替换的text元素,可能不能正常显示");
    }

  }

  public static LinkedList findElementContext(Node node)
  {
    LinkedList v = new LinkedList();
    // Collects text nodes at any depth in document order by recursing into every node with
    // children. Only TEXT_NODE counts, so CDATA sections are not collected.
    for (int i = 0; i < node.getChildNodes().getLength(); i++)
    {
      Node n = node.getChildNodes().item(i);
      if (n.getChildNodes().getLength() != 0)
      {
        v.addAll(findElementContext(n));
      }
      if (n.getNodeType() == Node.TEXT_NODE)
      {
        v.add(n);
      }
    }
    return v;
  }

  public static LinkedList findElementsOfAttr(Element e, String name)
  {
    // Keeps every descendant element that has the attribute, whatever its value, with a parent
    // listed before its descendants.
    LinkedList attrList = new LinkedList();
    for (int i = 0; i < e.getChildNodes().getLength(); i++)
    {
      Node ee = e.getChildNodes().item(i);
      if (ee.getNodeType() == Node.ELEMENT_NODE)
      {
        if (((Element) ee).hasAttribute(name))
        {
          attrList.addLast((Element) ee);
        }
        attrList.addAll(findElementsOfAttr((Element) ee, name));
      }
    }
    return attrList;
  }

  public static void removeNodes(Element e, String tagName)
  {
    // getElementsByTagName searches all descendants, but only the first match is emptied; the
    // element itself stays. Since the child list is live and shrinks, item(0) is always the next
    // child.
    NodeList list = e.getElementsByTagName(tagName);
    if (list.getLength() > 0)
    {
      Element ele = (Element) list.item(0);
      NodeList childlist = ele.getChildNodes();
      while (childlist.getLength() > 0)
      {
        Node node = childlist.item(0);
        ele.removeChild(node);
      }
    }
  }

  public static void removeNodesByTag(Element e, String tag)
  {
    // Only the first match is removed. It must be a direct child of e, otherwise removeChild
    // throws a DOMException.
    NodeList list = e.getElementsByTagName(tag);
    if (list.getLength() > 0)
    {
      Element ele = (Element) list.item(0);
      e.removeChild(ele);
    }
  }

  public static void removeChilds(Element e)
  {
    // Removes the first child until none remain, leaving e itself in place.
    while (e.hasChildNodes())
    {
      Node node = e.getFirstChild();
      node.getParentNode().removeChild(node);
    }
  }

  /**
   * 找到满足name＝value属性的子元素,删除它们的所有子节点
   * @param e
   *          需要删除字元素的元素
   * @param name
   *          属性名
   * @param value
   *          属性值
   */
  public static void removeChilds(Element e, String name, String value)
  {
    // Uses the case-insensitive findElements, so every match at any depth is emptied while the
    // matching elements remain.
    LinkedList ls = findElements(e, name, value);
    Iterator iter = ls.iterator();
    while (iter.hasNext())
    {
      Element node = (Element) iter.next();
      removeChilds(node);
    }
  }

  public static LinkedList findAttrOfElemnts(NodeList elems, String attrName)
  {
    // The result has one string per item, in the same order, with "" for a missing attribute.
    // Every item must be an Element or the cast fails.
    LinkedList result = new LinkedList();
    for (int i = 0; i < elems.getLength(); i++)
    {
      Element oneElem = (Element) elems.item(i);
      result.add(oneElem.getAttribute(attrName));
    }
    return result;
  }

  public static String getTextContent(Element e)
  {
    // Returns the data of the first text node at any depth. getFirst throws NoSuchElementException
    // when e contains no text.
    Text t = (Text) findElementContext(e).getFirst();
    return t.getData();
  }

  /**
   * 找到所有有属性attrName的元素
   * @param attrName
   *          属性名
   * @param element
   *          顶节点
   * @return 满足的元素列表
   */
  public static List findHasAttributeElems(String attrName, Element element)
  {
    List result = new LinkedList();
    if (!element.hasChildNodes())
    {
      return result;
    }
    for (int i = 0; i < element.getChildNodes().getLength(); i++)
    {
      Node node = element.getChildNodes().item(i);
      if (node instanceof Element)
      {
        Element elem = (Element) node;
        if (elem.hasAttribute(attrName))
        {
          result.add(elem);
        }
        result.addAll(findHasAttributeElems(attrName, elem));
      }
    }
    return result;
  }

  /**
   * 在一个element下,找到所有的满足条件的但没有找到终止标记的元素
   * @param attrName
   *          属性名
   * @param endTag
   *          终止标记
   * @param element
   *          元素对象
   * @return 元素列表
   */
  public static List findElementsByAttribute(String attrName, String endTag,
      Element element)
  {
    // An element carrying the endTag attribute is skipped together with its whole subtree. In <a
    // x><b end><c x/></b></a>, searched from a's parent, only a is returned.
    List result = new LinkedList();
    NodeList list = element.getChildNodes();
    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i);
      if (node instanceof Element)
      {
        Element elem = (Element) node;
        if (!elem.hasAttribute(endTag))
        {
          if (elem.hasAttribute(attrName))
          {
            result.add(elem);
          }
          result.addAll(findElementsByAttribute(attrName, endTag, elem));
        }
      }
    }
    return result;
  }

  /**
   * 得到父element
   * @param elem 本节点
   * @param tag 标签名
   * @return 元素对象
   */
  public static Element getParentElement(Node elem, String tag)
  {

    // The node itself is never tested; ancestors are compared ignoring case, and reaching a node
    // without a parent returns null.
    if (elem.getParentNode() == null)
    {
      return null;
    }
    if (elem.getParentNode().getNodeType() == Node.ELEMENT_NODE)
    {
      Element e = (Element) elem.getParentNode();
      if (e.getTagName().equalsIgnoreCase(tag))
      {
        return e;
      }
      else
      {
        return getParentElement(elem.getParentNode(), tag);
      }
    }
    else
    {
      return getParentElement(elem.getParentNode(), tag);
    }
  }

  /**
   * 添加子节点
   * @param element 父节点
   * @param elements 子节点的列表
   */
  public static void appendCopy(Element element, Collection elements)
  {
    // Deep clones are appended, so the source elements stay where they were.
    Iterator iter = elements.iterator();
    while (iter.hasNext())
    {
      Element child = (Element) iter.next();
      Element e = (Element) child.cloneNode(true);
      element.appendChild(e);
    }
  }

  /**
   * 给一节点加孩子
   * @param element 父节点
   * @param elements 孩子节点列表
   */
  public static void append(Element element, Collection elements)
  {
    // appendChild moves each element out of its current parent.
    Iterator iter = elements.iterator();
    while (iter.hasNext())
    {
      Element child = (Element) iter.next();
      element.appendChild(child);
    }
  }

  /**
   * 得到节点的孩子
   * @param e 节点
   * @return 返回孩子节点列表
   */
  public static Collection getChildrenCopy(Element e)
  {
    // Only direct element children are cloned; text and other node types are skipped.
    Collection result = new LinkedList();
    NodeList nl = e.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
    {
      Node node = nl.item(i);
      if (node instanceof Element)
      {
        result.add(node.cloneNode(true));
      }
    }
    return result;
  }

  /**
   * 给出元素的列表,返回列表的副本
   * @param elements 源列表
   * @return 返回复制后的列表
   */
  public static Collection getCopy(Collection elements)
  {
    Collection result = new LinkedList();
    Iterator iter = elements.iterator();
    while (iter.hasNext())
    {
      Element e = (Element) iter.next();
      Element copy = (Element) e.cloneNode(true);
      result.add(copy);
    }
    return result;
  }

  /**
   * 以一个整数类型的返回
   * @param e Element
   * @param attr 属性
   * @param init 初始值
   * @return 整数
   */
  public static int getIntegerAttr(Element e, String attr, int init)
  {
    // A missing or empty attribute yields init, so "" with init 5 gives 5 and "12" gives 12. A
    // non-numeric value throws NumberFormatException.
    int result = init;
    String tmp = e.getAttribute(attr);
    if (tmp != null && !tmp.equals(""))
    {
      result = Integer.parseInt(tmp);
    }
    return result;
  }
  public static void removeElement(LinkedList elements)
  {

    // Detaches each listed element from its parent; the list itself is left unchanged.
    for (int i = 0; i < elements.size(); i++)
    {
      Element e = (Element) elements.get(i);
      Element p = (Element)e.getParentNode();
      p.removeChild(e);
    }
  }

}
