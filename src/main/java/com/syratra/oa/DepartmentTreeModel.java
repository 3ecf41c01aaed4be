package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.resource.Resource;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class DepartmentTreeModel implements HTMLTreeModel
{
    //当前的登录用户
    protected User user = null;

    //定义的资源树
    protected Resource root = null;
    protected String type = null;
    protected HTMLBasicComponent component = null;


    //设置组件
    public void setComponent(final HTMLBasicComponent component)
    {
        this.component = component;
    }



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
        return root;
    }

    /**
     * 返回指定节点的子节点集合。返回的值必须是一个列表
     * 节点的类型是任意的，但是必须是唯一的。否则刷新树的结构时可能出现问题
     * @param node Object
     * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
     * @return LinkedList
     */
    public LinkedList getChildNodes(final Object node) throws Exception
    {

        LinkedList result = new LinkedList();

        try
        {

            if(node == root)
            /**判断是否是根节点*/
            {
                Hashtable ht = new Hashtable();

                ht.put("departid",this.getID(node));

                /**按资源类型过滤*/
                ht.put("resourcetype",this.type);

                LinkedList list = EntityManager.getInstance().getObjects("com.syratra.oa.ResourceNode",ht);
                result.addAll(list);
            }else
            {
                Resource n = (Resource)node;
                result.addAll(Tools.iteratorToList(n.getChildren()));
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        return result;
    }

    /**
     * 返回指定节点的id。指定的节点一定是在树中存在的，并且
     * 一般情况下，一定是有父节点的。
     * 这个id与name不同，id是唯一的，而name不是唯一的。
     * @param node Object
     * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
     * @return String
     */
    public String getID(final Object node) throws Exception
    {

        return ((Resource)node).getID();
    }

    /**
     * 返回指定节点的名字，这个结果在显示给用户阅读一般是有意义的。
     * 也就是说，在一个树状结构中，这个名字，一般来说应该是唯一的。
     * 名字，一般来说，适合查询使用。
     * @param node Object
     * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
     * @return String
     */
    public String getName(final Object node) throws Exception
    {
        return ((Resource)node).toString();
    }

    /**
     * 返回指定id（ID值）的对象。也就是说，节点的ID值，与对象的
     * 一一对应关系是由节点模型进行定义的。
     * @param ID String
     * @throws Exception 任何“业务逻辑”错误都应该通过异常来返回结果。
     * @return Object
     */
    public Object getObject(final String ID) throws Exception
    {
        return EntityManager.getInstance().getObject(ID);
    }

    /**
     * 用处理的节点，去取得一个显示的对象。
     * @param node Object
     * @return String
     */
    public String getIcon(final Object node)
    {
        return null;
    }

    public void setContextNode(final Element nodeLink,final Object modelNode) throws Exception
    {

    }

    /**
     * 初始化组件模型
     * @param request HttpServletRequest
     */
    public void init(final HttpServletRequest request) throws Exception
    {
        user = (User)request.getSession().getAttribute("loginUser");
        root = user.getParent();
        this.type = component.getElement().getAttribute("contenttype");
    }

    /**
     *业务逻辑处理
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    public void service(final HttpServletRequest request,final HttpServletResponse response) throws Exception
    {
    }

    /**
     * 根据模型的值更新页面
     * @param c HTMLBasicComponent
     * @throws Exception
     */
    public void updatePageElement(final HTMLBasicComponent c) throws Exception
    {

    }
}
