/*
 * Entity whose attributes point to an uploaded blob. On the confirm action, service sets parentID
 * and copies the blob id and real file name from the request's parser attribute into the
 * attributes. delete removes the entity and then its blob.
 */
package com.syratra.control;

import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.oa.BSMIMEParser;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户标识图片 电子印章
 */

public class PersonMark extends SimpleEntity {
    private static final long serialVersionUID = 4726510311716522462L;
    private BSMIMEParser parse;
    public PersonMark() {
    }
    public PersonMark(Hashtable attr){
        super(attr);
    }

    public void service(HttpServletRequest request,
                        HttpServletResponse httpServletResponse) throws Exception {
        super.service(request, httpServletResponse);
        String action = request.getParameter("action");
        if (action != null && action.equals("confirm")) {
            parentID = "nodeid";
            // Expects a BSMIMEParser under the request attribute parser; if it is absent, the next
            // line throws a NullPointerException.
            parse = (BSMIMEParser) request.getAttribute("parser");
            this.getAttributes().put("blob_id", parse.getBlobID());
            this.getAttributes().put("filename", parse.getRealName());
         }
    }

    /**
     * delete(true) runs first, and blob_id is then read from this object's attribute map; the blob
     * entity is closed before delete is called on it.
     */
    public void delete() throws Exception {
        delete(true);
        BlobEntity obe= BlobEntityFactory.getInstance().getBlobEntity((String)this.getAttributes().get("blob_id"));
        obe.close();
        obe.delete();
    }
}
