/*
 * Feeds a four-column HTML table of the session user's certificates: three text columns and a
 * delete link. init keeps the session user. service first handles a delete request, then reloads
 * the user's CertEntity objects from EntityManager into datas. modifyCellValue fills each cell
 * from the matching entity's certid, peoplename, state or id attribute, chosen by column.
 */
package com.syratra.docdispose;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PersonCertTableModel extends HTMLBasicTableModelAdapter {
    /**
     * Set in init from the session; getAllCertInfo dereferences it, so a request without a login
     * user fails in service.
     */
    private User user = null;

    public PersonCertTableModel() {
    }
    public int getColumnCount() {
        return 4;
    }

    public String getColumnName(int index) {
        if (index == 0) {
            return "证书序列号";
        }
        else if (index == 1) {
            return "持有人";
        }
        else if (index == 2) {
            return "当前状态";
        }
        return "";
    }

    /**
     * Column 3 renders as the delete control; its header from getColumnName is empty.
     */
    public String getType(int col) {
        if(col==3){
            return "delete";
        }
        return "td";
    }

    public void init(HttpServletRequest request) throws Exception{
        super.init(request);
        user = (User)request.getSession().getAttribute("loginUser");
    }

    public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
        super.service(request, response);
        String action = request.getParameter("action");
        // The delete runs before the reload below, so a removed certificate no longer appears in
        // the list rendered for this request.
        if(action!=null&&action.equals("delete")){
            String deleteid = request.getParameter("deleteid");
            this.deleteCertEntity(deleteid);
        }

        this.datas = this.getAllCertInfo();

        datas.size();
    }
    private void deleteCertEntity(String id)throws Exception{
        Object obj = EntityManager.getInstance().getObject(id);
        // Both IDs pass through String.valueOf so the user ID and the stored userid compare by
        // their text even if their types differ; the entity is deleted only when it belongs to the
        // current user.
        if(obj!=null && user!=null && String.valueOf(user.getID()).equals(
                String.valueOf(((Entity)obj).getAttributes().get("userid")))){
            ((Entity)obj).delete();//删除列表中的实体
        }
    }
    private LinkedList getAllCertInfo()throws Exception{
        // The filter selects cert resources in t_cert owned by the current user.
        Hashtable cond = new Hashtable();
        cond.put("resourcetype","cert");
        cond.put("tablename","t_cert");
         cond.put("userid",user.getID());
        return EntityManager.getInstance().getObjects(
                "com.syratra.docdispose.CertEntity",cond);
    }
    public void modifyCellValue(Element td, Document doc, int row, int col) {
        Entity entity = this.getOneEntity(row);
        if (entity != null) {
            if (col == 0) {
                this.setCertID(entity, td, doc);
            }
            else if (col == 1) {
                this.setCertPeopleName(entity, td, doc);
            }
            else if (col == 2) {
                this.setState(entity, td, doc);
            }
            else if (col == 3) {
                this.setDeleteParameter(entity, td, doc);
            }
        }
    }
    private void setDeleteParameter(Entity entity,Element td,Document doc){
        String id = (String)entity.getAttributes().get("id");
        Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
        String onclick = e.getAttribute("onclick");
        // Replaces each #nodeid# placeholder in the first link's onclick with the entity's id
        // attribute, so the link reports which row to delete.
        onclick = onclick.replaceAll("#nodeid#",id);
        e.setAttribute("onclick",onclick);
    }

    private void setState(Entity entity,Element td,Document doc){
        String state = (String)entity.getAttributes().get("state");
        ExtendElement.replaceElementContext(td,doc.createTextNode(state));
    }
    private void setCertID(Entity entity,Element td,Document doc){
        String certId = (String)entity.getAttributes().get("certid");
        if(certId==null)certId ="";
        ExtendElement.replaceElementContext(td,doc.createTextNode(certId));
    }
        private void setCertPeopleName(Entity entity,Element td,Document doc){
        String peopleName = (String)entity.getAttributes().get("peoplename");
        if(peopleName==null)peopleName="";
        ExtendElement.replaceElementContext(td,doc.createTextNode(peopleName));
    }
    private Entity getOneEntity(int row) {
        // Only a null element is guarded; a row past the end of datas makes LinkedList.get throw
        // IndexOutOfBoundsException.
        if (datas.get(row) != null) {
            return (Entity) datas.get(row);
        }
        return null;
    }
}
