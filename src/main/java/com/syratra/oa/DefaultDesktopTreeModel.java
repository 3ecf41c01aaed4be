/*
 * Presents a two-level tree for picking desktop columns: a fixed string root whose children are
 * the column names read from the "默认栏目列表模板" template. Nodes are plain strings, so id, name and
 * object map onto each other directly, with "0" standing for the root. init finds the component
 * named by the "compid" request parameter and takes it, or its model, as the DisposeSelectResult
 * handler. setResult then forwards each non-empty selection to that handler after the parent
 * records it.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.resource.RightTreeModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class DefaultDesktopTreeModel extends RightTreeModel
{
    /**
     * Receiver for chosen results, set in init; setResult skips forwarding while it is null.
     */
    protected DisposeSelectResult dispose = null;


        /**
         * 返回树结构的根节点，实际上这个方法等同于 getChildNodes(null)。
         * 也就是说，返回的是没有父节点的节点集，这个结果集的值只可以有0个
         * 或者是1个。返回值的类型是任意的。
         * <b>注意：这个方法将被系统反复调用</b>
         * @return Object
         * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
         */
        public Object getRootNode() throws Exception
        {
                return "我的桌面";
        }

        /**
         * Collects the columnname attribute of each template element that has one, in document
         * order, leaving out the "功能栏目" frame; e.g. elements named A, 功能栏目, B give [A, B]. Any
         * failure is rethrown unchecked.
         */
        private List getDefaultColumns()
        {
                try
                {
                        List result = new LinkedList();
                        Template temp = TemplateManager.getInstance().getTemplateByName("默认栏目列表模板");
                        Element root = temp.getDocument().getDocumentElement();

                        Iterator iter = ExtendElement.findElementsOfAttr(root,"columnname").iterator();

                        while(iter.hasNext())
                        {
                                Element e = (Element)iter.next();
                                //功能栏目是功能id的栏目的框架，不作为栏目选择
                                if(!e.getAttribute("columnname").equals("功能栏目"))
                                        result.add(e.getAttribute("columnname"));
                        }
                        return result;
                }catch(Exception e)
                {
                        throw new RuntimeException(e);
                }
        }

        /**
         * 返回指定节点的子节点集合。返回的值必须是一个列表
         * 节点的类型是任意的，但是必须是唯一的。否则刷新树的结构时可能出现问题
         * @param node Object
         * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
         * @return LinkedList
         */
        public LinkedList getChildNodes(Object node) throws Exception
        {
                // Only the root has children; a column-name node gets an empty list. The cast
                // holds because getDefaultColumns builds a LinkedList.
                if(node.equals("我的桌面"))
                {
                        return (LinkedList)getDefaultColumns();
                }else
                        return new LinkedList();
        }

        /**
         * 返回指定的节点的id。指定的节点一定是在树中存在的，并且
         * 一般情况下，一定是有父节点的。
         * 这个id与name不同，id是唯一的，而name不是唯一的。
         * @param node Object
         * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
         * @return String
         */
        public String getID(Object node) throws Exception
        {
                        // The root maps to "0" and getObject maps "0" back, so the pair
                        // round-trips; column names serve as their own ids.
                        if(node.equals("我的桌面"))
                                return "0";
                        else
                                return (String)node;

        }

        /**
         * 返回指定节点的名字，这个结果在显示给用户阅读一般是有意义的。
         * 也就是说，在一个树状结构中，这个名字，一般来说应该是唯一的。
         * 名字，一般来说，适合查询使用。
         * @param node Object
         * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
         * @return String
         */
        public String getName(Object node) throws Exception
        {
                return (String)node;
        }

        /**
         * 返回指定id（ID值）的对象。也就是说，节点的ID值，与对象的
         * 一一对应关系是由节点模型进行定义的。
         * @param id String
         * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
         * @return Object
         */
        public Object getObject(String id) throws Exception
        {
                if(id.equals("0"))
                {
                        return "我的桌面";
                }
                return id;
        }

    public void init(final HttpServletRequest request) throws Exception
    {
        super.init(request);
        String compid = request.getParameter("compid");
        HTMLBasicComponent prevcomp = HTMLBasicComponent.getComponentByID(request,compid);

        // If the component itself does not implement DisposeSelectResult, its model is cast to it
        // directly.
        if(prevcomp instanceof DisposeSelectResult)
        {
            dispose = (DisposeSelectResult)prevcomp;
        }else
        {
            dispose = (DisposeSelectResult)prevcomp.getModel();
        }
    }

    /**
     * 设置选取的结果
     * 参数值的书写可以通过replaceAll(" ","%20")的手段进行。
     * @param result String
     * @throws Exception
     */
    public void setResult(final String result) throws Exception
    {
        // The parent records the selection first; the handler only ever sees non-null, non-empty
        // results.
        super.setResult(result);
        if(result != null && !result.equals(""))
        {
            if(dispose != null)
                dispose.dispose(result);
        }
    }
}
