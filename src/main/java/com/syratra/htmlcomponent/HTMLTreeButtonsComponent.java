/*
 * Writes the current tree node id into the onclick scripts of elements that carry the treebuttons
 * attribute. service stores the "point" request parameter, which then persists across requests
 * until another point arrives. updateElement puts that id, escaped for scripts, in place of each
 * "nodeid".
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.util.LinkedList;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 树按钮组件，把当前节点号填入按钮的onclick中
 */

public class HTMLTreeButtonsComponent extends HTMLBasicComponent {
    /**
     * 当前节点
     */
    private String nodeID = "null";
    /**
     * 需要替换节点号的元素
     */
    protected LinkedList dealElements = new LinkedList();
    public HTMLTreeButtonsComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    /**
     * 设置当前节点
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String id = request.getParameter("point");
        if (id != null)
          nodeID = id;
      }

    /**
     * 解析函数
     */
    protected void updateElement() throws Exception{
        dealElements.clear();
        dealElements = ExtendElement.findElementsOfAttr(element,"treebuttons");
        String scriptNodeID = Matcher.quoteReplacement(escapeScript(nodeID));
        for(int i = 0;i < dealElements.size();i++) {
           Element dealElement = (Element)dealElements.get(i);
           String value = dealElement.getAttribute("onclick");
           dealElement.setAttribute("onclick",value.replaceAll("nodeid",scriptNodeID));
        }
    }

    /**
     * 把节点号转成脚本中可用的形式，字母、数字和下划线以外的字符写成\\uXXXX
     */
    private static String escapeScript(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '_') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

}
