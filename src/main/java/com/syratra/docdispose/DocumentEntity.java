/*
 * Keeps document records in t_documents, driven by the action key of the submitted values.
 * "confirm" takes the entity type from the values, creates the relation and inserts the entity,
 * while "update" writes the values to the existing row by ID. Deletion goes through the parent
 * class and is logged for the login user unless logging is switched off.
 */
package com.syratra.docdispose;

import com.syratra.baseadapter.SimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.log.OperateLog;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocumentEntity extends SimpleEntity {
    private static final long serialVersionUID = 680921395908113209L;
    String action = "";

    public DocumentEntity() {
    }

    public DocumentEntity(Hashtable attr) {
        super(attr);
    }

    public Iterator getOptions(String name) throws Exception {
        return null;
    }

    public void updatePageElement(HTMLBasicComponent basicComponent) throws
            Exception {
    }

    public void init(HttpServletRequest request) throws Exception {
    }

    public void setComponent(HTMLBasicComponent component) {
        this.BasicComponent = component;
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }

    public void service(HttpServletRequest request,
                        HttpServletResponse httpServletResponse)
            throws Exception {

    }

    public void delete() throws Exception {
        // Deleting without an argument records an operation log entry whenever a login user is
        // set.
        this.delete(true);
    }

    public void delete(boolean log) throws Exception {
        super.delete();
        if (log && loginUser != null) {
            OperateLog operateLog = new OperateLog();
            operateLog.deleteLog(loginUser, this);
        }
    }

    public void updateAttributes(Hashtable hashtable) throws Exception {
        String action = (String) hashtable.get("action");
        // All submitted values, action included, are merged before either branch, so each branch
        // removes the action key again before the attributes are stored.
        this.getAttributes().putAll(hashtable);
        if (action != null && action.equals("confirm")) {
            // Read after the merge, so a submitted entitytype value takes precedence over an
            // earlier one.
            this.entityType = (String) this.getAttributes().get("entitytype");
            getAttributes().remove("action");
            createRelation();
            insert();
        }

        if (action != null && action.equals("update")) {
            getAttributes().remove("action");
            DBTools.update("t_documents",getID(),getAttributes());
        }

    }

    public HTMLFormComponent getComponent() {
        // Throws ClassCastException if the component given to setComponent is not a form
        // component.
        return (HTMLFormComponent) BasicComponent;
    }
}
