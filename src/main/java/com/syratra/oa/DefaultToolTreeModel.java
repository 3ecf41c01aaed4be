/*
 * Checked function tree for setting up the default toolbar: functions already on the toolbar show
 * as checked, and a submitted selection goes to a DisposeSelectResult handler. init finds the
 * calling component from "compid" and takes it, or its model, as the handler. service then reads
 * the toolbar's function ids, which getChecked consults. getFunctions expects that component to be
 * a SetupDefaultToolBarComponent.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.RightTreeModel;
import com.syratra.resource.BasicResource;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultToolTreeModel extends RightTreeModel
{
    protected DisposeSelectResult dispose = null;
    protected HTMLBasicComponent component = null;
    protected LinkedList functions = null;


    /**
     * 初始化组件模型
     * @param request HttpServletRequest
     */
    public void init(final HttpServletRequest request) throws Exception
    {
        super.init(request);
        String compid = request.getParameter("compid");
        // Kept in a field because getFunctions casts this same component to reach the toolbar.
        component = HTMLBasicComponent.getComponentByID(request,compid);
        if(component instanceof DisposeSelectResult)
        {
        	//是不是继承自DisposeSelectResult
        	dispose = (DisposeSelectResult)component;
        }else if(component.getModel() != null && component.getModel() instanceof DisposeSelectResult)
        {
        	//或者组件的model是不是继承自DisposeSelectResult
        	dispose = (DisposeSelectResult)component.getModel();
        }
    }

    public void service(final HttpServletRequest request,final HttpServletResponse response) throws Exception
    {
        super.service(request,response);
        // Refreshed on each service call after the parent runs, so the check marks follow the
        // toolbar's current tools.
        functions = this.getFunctions();

    }

	public LinkedList getFunctions()
    {
    	try
    	{
            LinkedList ls = new LinkedList();

    		DefaultToolBarEntity toolbar = ((SetupDefaultToolBarComponent)component).getDefaultToolBar();

            LinkedList tools = toolbar.getTools();

            Iterator iter = tools.iterator();

            while(iter.hasNext())
            {
                ToolEntity item = (ToolEntity)iter.next();
                // Uses each tool's raw "f_functionid" attribute, which getChecked compares against
                // resource ids.
                String id = (String)item.getAttributes().get("f_functionid");
                //把功能代码放进去就可以了
                ls.add(id);
            }

            return ls;
    	}catch(Exception ex)
    	{
    		// On failure the error is printed and null returned; getChecked then leaves every node
    		// unchecked.
    		ex.printStackTrace();
    		return null;
    	}
    }

	/**
     *根据模型决定节点是否被选中
     * @param res Object
     * @return boolean
     */
    public boolean getChecked(final Object res)
    {
        // A node is checked when its resource id is among the toolbar's function ids; e.g. ids
        // ["5","9"] check only resources 5 and 9.
        if(functions != null && functions.contains(((BasicResource)res).getID()))
        {
        	return true;
        }else
        	return false;
    }

    /**
     * 设置选取的结果
     * 参数值的书写可以通过replaceAll(" ","%20")的手段进行。
     * @param result String
     * @throws Exception
     */
     public void setResult(final String result) throws Exception
    {
        super.setResult(result);
        if(result != null && !result.equals(""))
        {
            if(dispose != null)
                dispose.dispose(result);
        }

    }
}
