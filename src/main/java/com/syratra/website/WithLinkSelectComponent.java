/*
 * A select component that, during init, appends option children to its element from one of two
 * sources. With "withlinkparam", each value of the named Parameter becomes an option with that
 * value's text and its "linkaddr" attribute. Otherwise, with "sql", each result row of the query
 * gives an option whose text is the row's first column. Options are added after any children the
 * element already has, and an element with neither attribute gets none.
 */
package com.syratra.website;

import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.parameter.Parameter;
import com.syratra.parameter.ParameterValue;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 根据元素的withlinkparam属性或sql属性，为元素添加<option>子元素。
 * withlinkparam优先；用sql时取查询结果的第一列作为option内容。
 */
public class WithLinkSelectComponent extends HTMLBasicComponent{
  public WithLinkSelectComponent(HTMLBasicComponent parent) throws Exception{
    super(parent);
  }
  public void init(HttpServletRequest request,Element e) throws Exception{
    super.init(request,e);
    // Runs after the base init with the same element, and the options are built from the page
    // document.
    setSelectValue(e);
  }
  public void setSelectValue(Element dealElement) throws Exception{
    if (dealElement.hasAttribute("withlinkparam")){
      addOptionFromParam(dealElement);
    }else if (dealElement.hasAttribute("sql")){
      addOptionFromSql(dealElement);
    }
  }
  private void addOptionFromParam(Element dealElement) throws Exception{
    String linkAddr = "";
    Element element = null;
    Iterator options = null;
    ParameterValue parameterValue = null;
    Parameter parameter = new Parameter(dealElement.getAttribute("withlinkparam"));
    options = parameter.getParamValues().iterator();
    while (options.hasNext()){
      element = this.getPage().getDocument().createElement("option");
      dealElement.appendChild(element);
      parameterValue = (ParameterValue)options.next();
      String context = parameterValue.toString();
      Text text = this.getPage().getDocument().createTextNode(context);
      element.appendChild(text);
      // Copies the value's "linkaddr" attribute onto the option so each entry carries its own
      // target.
      linkAddr = (String)parameterValue.getAttributes().get("linkaddr");
      element.setAttribute("linkaddr",linkAddr);
    }
  }
  private void addOptionFromSql(Element dealElement) throws Exception{
    Element element = null;
    Iterator options = null;
    String sql = dealElement.getAttribute("sql");
    // The query text is taken exactly as the element's sql attribute gives it.
    String[][] results = DBTools.executeQueryWithTableHead(sql);
    options = arrayToIterator(results);
    while (options.hasNext()){
      element = this.getPage().getDocument().createElement("option");
      dealElement.appendChild(element);
      String context = options.next().toString();
      Text text = this.getPage().getDocument().createTextNode(context);
      element.appendChild(text);
    }
  }
  private Iterator arrayToIterator(String[][] datas){
    LinkedList list = new LinkedList();
    // Skips row 0, the column heads; a header plus two data rows gives two options.
    for (int i=1;i<datas.length;i++){
      list.add(datas[i][0]);
    }
    return list.iterator();
  }
}
