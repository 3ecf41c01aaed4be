/*
 * Renders the online-user list into a page element. service reads the timeoutsecond attribute,
 * passes it to the page as the user timeout and takes the page's online-user table. initParam
 * stores a user name, and updateElement later turns that name into one table row. The row comes
 * from a template tr kept under a template child: the template is stripped from the output, and a
 * deep copy of its row with the name filled in is appended to the element. initParam has to run
 * before updateElement so that the name is set.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 在线用户列表的容器类
 * 这个container目前缺少进一步的封装，最好是能将其的功能转化到一个抽象的container中
 */
public class OnLineUserContainer extends HTMLBasicComponent implements ContainerParam {
    Hashtable onLineUsers = new Hashtable();
    Element tablebodyElement;
    Element tablelineElement;

    private String userName = null;


    public OnLineUserContainer(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    /**
     * 按元素的timeoutsecond属性设置用户超时，并取得在线用户
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @throws Exception
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.service(request, response);
        Element e=element;
        // A missing or non-numeric timeoutsecond attribute makes parseInt throw, and the timeout
        // is then not set.
        int timeoutSecond=Integer.parseInt(e.getAttribute("timeoutsecond"));
        getPage().setUserTimeOut(timeoutSecond);
        onLineUsers=getPage().getOnLineUsers();
    }

    protected void updateElement() throws Exception {
        super.updateElement();
        createOneRow(userName);
    }

    /**
     * Needs a template child holding a tr under the element. All template children are removed
     * below, so a second call on the same element finds no template.
     */
    private void createOneRow(String userName) {
        tablebodyElement=element;
        Element e=(Element)tablebodyElement.getElementsByTagName("template").item(0);
        tablelineElement=(Element)e.getElementsByTagName("tr").item(0);     //取出模板行
        //去除tablebody下的所有的template 子节点
        ExtendElement.removeNodes(tablebodyElement,"template");
        /**
          * 构建一个新的tr，用模板行cloneNode方法，这个方法是深度复制
          * 然后取出tr中的div，把用户名填进去
         */
        Element tableRowElement=(Element)tablelineElement.cloneNode(true);
        // The name goes into the first div of the first element that findElements matches for type
        // and td in the copied row. Working on the copy leaves the template row unchanged.
        Element nameElement=(Element)ExtendElement.findElements(tableRowElement,"type","td").get(0);
        Element div=(Element)nameElement.getElementsByTagName("div").item(0);
        ExtendElement.replaceElementContext(div,getPage().getDocument().createTextNode(userName));
        tablebodyElement.appendChild(tableRowElement);        //将此行插入表体中
    }
    /**
      * 这个接口是容器使用的，用来初始化
      *@param request
      *@param params
     */
    public void initParam(HttpServletRequest request, HashMap params) {
        // Stores the name for updateElement; an absent entry makes toString throw a
        // NullPointerException.
        userName=params.get("").toString();
    }
}
