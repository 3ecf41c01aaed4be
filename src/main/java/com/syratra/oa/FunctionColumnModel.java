/*
 * Table model for a function's column listing. It loads the function resource, renders that
 * function's own template page, and uses the first component or model on that page that implements
 * FunctionColumn as its row source. init must run before service, because it loads the function
 * from the request attribute functionid. setComponent must supply the component whose page and
 * element receive the row count and column name. modifyCellValue then fills each row: column 1
 * gets the link text and click handler, column 2 the tool nodes, and columns 0 and 3 are not
 * filled here.
 */
package com.syratra.oa;

import com.telvalia.util.PageHelper;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.resource.BasicResource;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 无抬头模板：每个功能下显示的每一列的模板
 */
public class FunctionColumnModel implements HTMLWithoutHeadTableModel {

    protected HTMLBasicComponent component = null;
    private BasicResource function = null;
    private FunctionColumn column = null;

    /**
     * 取得列数
     */
    public int getColumnCount() {
        // Fixed at four, matching the four entries of getType.
        return 4;
    }

    /*
     * 取得行数.
     */
    public int getRowCount() {
        try {
            // When no FunctionColumn was found, column is null and the exception is caught, so the
            // table shows zero rows.
            return column.getCount();
        } catch (Exception ex) {
            return 0;
        }
    }

    /*
     *设置每列的类型.
     */
    public String getType(int col) {
        String[] types = {"space", "link", "tools", "space"};
        // A column index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return types[col];
    }

    /*
     * 初始化数据.
     */
    public void init(HttpServletRequest req) throws Exception {
        String id = (String) req.getAttribute("functionid");
        function = (BasicResource) EntityManager.getInstance().getObject(id);
    }

    /*
     *为表格的单元格填充数据.
     *@param td 单元格元素
     *@param row 行数
     *@param col 列数
     *@param titleSize 标题显示的长度
     */
    public void modifyCellValue(Element td, Document doc, int row, int col, int titleSize) {
        try {
            if (col == 1) {//列内链接标签
                Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
                //处理链接方法
                String onclick = e.getAttribute("onclick");
                // replaceAll treats the click text as a replacement string, so a dollar sign or
                // backslash in it is interpreted rather than copied.
                onclick = onclick.replaceAll("#mouseclick#", column.getMouseClick(row));
                e.setAttribute("onclick", onclick);
                String topic = column.getContext(row);
                //处理过长的标题
                if (topic.length() > titleSize) {
                    // Reached only when the topic is longer than titleSize; a topic of exactly
                    // titleSize characters is kept whole.
                    topic = Tools.getNewTopic(topic, titleSize);
                }
                //为内容设置属性
                Element context = (Element) e.getElementsByTagName("context").item(0);
                ExtendElement.replaceElementContext(context, doc.createTextNode(topic));
            } else if (col == 2) {//列内工具标签
                Iterator iter = column.getTools(row).iterator();

                while (iter.hasNext()) {
                    NodeList item = (NodeList) iter.next();
                    for (int i = 0; i < item.getLength(); i++) {
                        // Each tool entry is a NodeList whose nodes belong to another document, so
                        // they are deep-copied with importNode before being appended.
                        Node node = doc.importNode(item.item(i), true);
                        td.appendChild(node);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so a failing cell keeps its template content and the other
            // cells still fill.
            e.printStackTrace();
        }
    }

    /*
     * service方法，显示一些基本信息
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //初始化
        column = getFunctionColumn(req, res);
        //处理页面标签
        Document doc = component.getPage().getDocument();
        // showRowCount calls getRowCount, so column must be assigned first, as it is above.
        showRowCount(doc);
        showColumnName(doc, function.toString());
    }

    //取得该功能菜单对应的每列处理器
    private FunctionColumn getFunctionColumn(HttpServletRequest req, HttpServletResponse res) {
        try {
            String name = getFunctionTemplate();
            HTMLPage page = PageHelper.getPage(req, name);
            // disposePage processes the template page for this request before its components are
            // searched for the row source.
            page.disposePage(req, res);
            return getFunctionColumn(page);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Checks each child component in order, first the component itself and then its model. The
     * first match wins. null means there is no row source, which getRowCount turns into zero rows.
     */
    public FunctionColumn getFunctionColumn(HTMLPage page) {
        Iterator iter = page.getChildrenComponents();
        while (iter.hasNext()) {
            HTMLBasicComponent item = (HTMLBasicComponent) iter.next();
            if (item instanceof FunctionColumn) {
                return (FunctionColumn) item;
            }
            HTMLBasicModel model = item.getModel();
            if (model instanceof FunctionColumn) {
                return (FunctionColumn) model;
            }
        }
        return null;
    }

    //取得当前功能模板名字
    private String getFunctionTemplate() {
        // The template name is the text after "page.jsp?templatename=" up to the next '&' after
        // it. For example, "page.jsp?templatename=abc&x=1" gives "abc"; without '&' it is the
        // rest of the link. A link lacking the marker throws.
        String link = (String) function.getAttributes().get("link");
        String rememberName = "page.jsp?templatename=";
        int start = link.indexOf(rememberName);
        if (start != -1) {
            String name = link.substring(start + rememberName.length());
            int end = link.indexOf("&", start + rememberName.length());
            if (end != -1) {
                name = link.substring(start + rememberName.length(), end);
            }
            return name;
        } else {
            throw new RuntimeException("功能没有对应模板");
        }
    }

    //为页面显示列名
    private void showColumnName(Document doc, String name) {
        // Only the first element with type="columnname" gets the name, because of the break; if
        // there is none, the page is unchanged.
        Iterator iter = ExtendElement.findElements(component.getElement(), "type", "columnname").iterator();
        while (iter.hasNext()) {
            Element e = (Element) iter.next();
            ExtendElement.replaceElementContext(e, doc.createTextNode(name));
            break;
        }
    }

    public void setComponent(HTMLBasicComponent component) {
        this.component = component;
    }

    /**
     * Both condition setters ignore their input; rows come only from the FunctionColumn.
     */
    public void setCondition(Hashtable condition) {
    }

    public void setCondition(String condition) {
    }

    //外界显示表格的行数.
    public void showRowCount(Document doc) {
        String count = new StringBuilder().append(getRowCount()).toString();//取得行数
        NodeList nl = component.getElement().getElementsByTagName("count");//找到显示行数标签

        // The count tag is optional; without one, nothing is written.
        if (nl.getLength() > 0) {
            Element e = (Element) nl.item(0);
            ExtendElement.replaceElementContext(e, doc.createTextNode(count));
        }
    }

    /**
     * Does nothing; page content is written in service and modifyCellValue.
     */
    public void updatePageElement(HTMLBasicComponent c) throws Exception {
        return;
    }
}
