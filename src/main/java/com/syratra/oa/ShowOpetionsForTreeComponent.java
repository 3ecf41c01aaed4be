/*
 * Fills the first select element in the component's markup with one option per node of the tree
 * model, walking depth-first from the root. Deeper nodes get a longer indentation prefix, so the
 * flat list shows the hierarchy. On each request, service marks the option whose value equals the
 * "selectsearch" parameter as selected. init reads the model directly, so a tree model must be set
 * before init runs.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.resource.Resource;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 把一棵树结构生成下拉列表--注意在实例该组件前一定要先设置它的树模型
 */
public class ShowOpetionsForTreeComponent extends HTMLTreeComponent{
private Element selectElem = null;
  public ShowOpetionsForTreeComponent(HTMLBasicComponent parent) throws Exception{
    super(parent);
  }

  public void init(HttpServletRequest request,Element e) throws Exception{
    // The select is taken from the component's own element; the e argument is not used.
    selectElem = (Element)element.getElementsByTagName("select").item(0);
    Resource root = (Resource)( (HTMLTreeModel) model).getRootNode();
    if(root != null){
      LinkedList list = new LinkedList();
      list.add(root);
      // The prefix is a full-width space and doubles at each level: the root gets 1, its children
      // 2, grandchildren 4, so depth d gets 2^d spaces.
      String white = "　";
      addOptions(selectElem,list,white);

    }
  }

  public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
    String value = request.getParameter("selectsearch");
    if(value != null && !value.equals("")){
      // Full-width spaces and surrounding whitespace are removed before the value is compared with
      // each option's value attribute.
      value = value.replaceAll("　","");
      value = value.trim();
      setSelectedOption(value);
    }
  }

  /**
   * Walks every option under the component's element, selecting those whose value matches exactly
   * and clearing the rest, so only matches remain selected.
   */
  private void setSelectedOption(String value){
  NodeList nl = element.getElementsByTagName("option");
    for(int i=0;i<nl.getLength();i++){
    Element e = (Element)nl.item(i);
    if(e.getAttribute("value").equals(value)){
      e.setAttribute("selected","selected");
    }else{
      e.removeAttribute("selected");
    }
    }
  }
  /**
   * The empty override means the inherited element update does not run for this component.
   */
  protected void updateElement()throws Exception{

  }

  /**
   * Writes each node's "name" attribute, with the indent prefix, as the option text and its "id"
   * attribute as the value. It then recurses into the node's children with the prefix doubled,
   * which gives pre-order output.
   */
  private void addOptions(Element e,LinkedList nodes,String s)throws Exception{
  Iterator iter = nodes.iterator();
    while(iter.hasNext()){
      Resource res = (Resource)iter.next();
      String value = (String)res.getAttributes().get("name");
      String valueId = (String) res.getAttributes().get("id");
      Text text = e.getOwnerDocument().createTextNode(s+value);
      Element option = e.getOwnerDocument().createElement("option");
      option.setAttribute("value",valueId);
      option.appendChild(text);
      e.appendChild(option);
      if(( (HTMLTreeModel) model).getChildNodes(res).size() > 0){
      LinkedList list = ( (HTMLTreeModel) model).getChildNodes(res);
      String n = s+s;
      addOptions(e,list,n);
      }
    }
  }



}
