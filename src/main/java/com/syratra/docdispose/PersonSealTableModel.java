/*
 * Feeds a five-column HTML table of the session user's seals: four text columns read from
 * SealEntity attributes and a delete link. On each request, service deletes the seal named by a
 * non-empty deleteid parameter if it belongs to the user. It then reloads the user's seals into
 * datas for rendering. modifyCellValue maps each column to one attribute set by
 * SealEntity.putInAttributes.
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

public class PersonSealTableModel extends HTMLBasicTableModelAdapter{
    /**
     * Session user set in init; the seal queries read its ID, so init must precede service.
     */
    private User user = null;

    public PersonSealTableModel(){

    }
    public int getColumnCount() {
        return 5;
    }

    public String getColumnName(int index) {
        if (index == 0) {
            return "印章名称";
        }
        else if (index == 1) {
            return "印章所属单位";
        }
        else if (index == 2) {
            return "印章类型";
        }
        else if (index == 3) {
            return "当前状态";
        }
        return "";
    }

    public String getType(int col) {
        // Column 4 renders as the delete control and has an empty header.
        if(col==4){
            return "delete";
        }
        return "td";
    }

    public void init(HttpServletRequest request)throws Exception {
        super.init(request);
        user = (User)request.getSession().getAttribute("loginUser");
    }

    public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
        super.service(request, response);
        String deleteid = request.getParameter("deleteid");
        // No action parameter is required here; any non-empty deleteid starts a deletion attempt.
        if(deleteid!=null&&!deleteid.equals("")){
            this.deleteSealEntity(deleteid);
        }
        // Reloaded after a possible deletion so the rendered rows reflect it.
        this.datas = this.getAllSealInfo();

        datas.size();
    }
    private void deleteSealEntity(String id)throws Exception{
        Object obj = EntityManager.getInstance().getObject(id);
        // Ownership is checked against a fresh list of the user's own seals, so an ID belonging to
        // another user's seal is ignored.
        if(obj!=null&&isOwnSeal(id)){
            ((SealEntity)obj).delete();//删除列表中的实体
        }
    }
    private boolean isOwnSeal(String id)throws Exception{
        LinkedList own = this.getAllSealInfo();
        for(int i=0;i<own.size();i++){
            Entity e = (Entity)own.get(i);
            // For example, with the user's seals having ids 7 and 9, deleteid 9 returns true here
            // and deleteid 8 returns false.
            if(id.equals(e.getAttributes().get("id"))){
                return true;
            }
        }
        return false;
    }
    private LinkedList getAllSealInfo()throws Exception{
        // Selects seal entities in t_seal owned by the current user.
        Hashtable cond = new Hashtable();
        cond.put("entitytype","seal");
        cond.put("tablename","t_seal");
         cond.put("userid",user.getID());
        return EntityManager.getInstance().getObjects(
                "com.syratra.docdispose.SealEntity",cond);
    }
    /**
     * Column to attribute: 0 csealname, 1 csealcomname, 2 ssealtype, 3 scurstatus, 4 the delete
     * link built from id.
     */
    public void modifyCellValue(Element td, Document doc, int row, int col) {
        Entity entity = this.getOneEntity(row);
        if (entity != null) {
            if (col == 0) {
                this.setSealName(entity, td, doc);
            }
            else if (col == 1) {
                setSealCompanyName(entity, td, doc);
            }
            else if(col == 2){
                setSealType(entity,td,doc);
            }
            else if(col == 3){
                setSealIsCanUse(entity,td,doc);
            }
            else if (col == 4) {
                setDeleteParameter(entity, td, doc);
            }
        }
    }
       private void setDeleteParameter(Entity entity,Element td,Document doc){
        String id = (String)entity.getAttributes().get("id");
        Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
        String onclick = e.getAttribute("onclick");
        // Substitutes the entity id for the #nodeid# placeholder in the first link's onclick, so
        // the link reports which row to delete.
        onclick = onclick.replaceAll("#nodeid#",id);
        e.setAttribute("onclick",onclick);
    }
    private void setSealIsCanUse(Entity entity,Element td,Document doc){
        String  isCanUse = (String)entity.getAttributes().get("scurstatus");
        ExtendElement.replaceElementContext(td,doc.createTextNode(isCanUse));
    }
    private void setSealType(Entity entity,Element td,Document doc){
        String type = (String)entity.getAttributes().get("ssealtype");
        ExtendElement.replaceElementContext(td,doc.createTextNode(type));
    }
    private void setSealName(Entity entity,Element td,Document doc){
        String name = (String)entity.getAttributes().get("csealname");
        // Missing names and company names render as empty text rather than failing.
        if(name==null)name="";
        ExtendElement.replaceElementContext(td,doc.createTextNode(name));
    }
    private void setSealCompanyName(Entity entity,Element td,Document doc){
        String companyName = (String)entity.getAttributes().get("csealcomname");
        if(companyName==null)companyName="";
        ExtendElement.replaceElementContext(td,doc.createTextNode(companyName));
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
