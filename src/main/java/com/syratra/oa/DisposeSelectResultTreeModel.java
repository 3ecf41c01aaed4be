/*
 * Checked resource tree that does not record selections itself but forwards each submitted result
 * to a DisposeSelectResult located by ComponentHelper during init. No node starts checked. A node
 * counts as having children when its resource's child iterator has a next element.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.Resource;
import com.syratra.util.ComponentHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class DisposeSelectResultTreeModel extends ExtendsResourceTreeModel
               implements HTMLCheckedTreeModel
{
    protected DisposeSelectResult disposeSelectResult = null;

    public void init(final HttpServletRequest request) throws Exception
    {
        super.init(request);
        disposeSelectResult = ComponentHelper.getDisposeSelectResult(request);
    }

    public void service(final HttpServletRequest request,final HttpServletResponse response) throws Exception
    {
        super.service(request,response);
    }

    public boolean getChecked(final Object o)
    {
        return false;
    }

    public void setResult(final String result) throws Exception
    {
        // With no handler the result is dropped; super.setResult is not called here.
        if(disposeSelectResult != null)
        {
            disposeSelectResult.dispose(result);
        }
    }

    public void setComponent(final HTMLBasicComponent component)
    {
    	// Assigns the inherited field directly rather than calling the parent setter.
    	super.component = component;
    }

    public void updatePageElement(final HTMLBasicComponent c) throws Exception
    {

    }

    public void setContextNode(final Element nodeLink,final Object modelNode) throws Exception
    {
    }

    public boolean hasChilds(final Object obj)
    {
        Resource res = (Resource)obj;
        // Only asks whether a first child exists; the children are not collected.
        return res.getChildren().hasNext();
    }
}
