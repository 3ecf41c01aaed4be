/*
 * Supplies table rows as SimpleEntity objects chosen by the component element's "entitytype" and
 * "condition" attributes, sorted on "f_serialnumber". init stores the session's "loginUser" and
 * then loads the rows. service reloads them on every request that has no non-empty "templatename"
 * parameter. getInitParams hands each row only the entity's id, under the key "id". setComponent
 * must be called before init, since loading reads the component's element.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class EntityContainerModel implements   HTMLTableContainerModel {
    protected User loginUser = null;
    protected HTMLBasicComponent component = null;
    protected LinkedList datas = null;
    /**
     * datas stays null until loadDatas runs with a non-empty entitytype, so this needs init to
     * have loaded data first.
     */
    public int getCount() {
      return this.datas.size();
    }

    public HashMap getInitParams(int number) {
      HashMap result = new HashMap();
      String id = ((SimpleEntity)this.datas.get(number)).getID();
      result.put("id",id);
      return result;
    }

    public void init(HttpServletRequest request) throws Exception {
      // The "loginuser" condition depends on this session attribute, because loadDatas calls getID
      // on it.
      this.loginUser = (User)request.getSession().getAttribute("loginUser");
      this.loadDatas();
    }
    private void loadDatas() throws Exception {
      Element e = this.component.getElement();
      String entityType = e.getAttribute("entitytype");
      if (entityType != null && !entityType.equals("")){
        String cond = e.getAttribute("condition");
        Hashtable ht = new Hashtable();
        // Only "loginuser" and "isshare" are handled. Any other non-empty condition leaves datas
        // as it was before this call, or empty if it had not been loaded yet.
        if (cond != null && !cond.equals("")){
          // Selects entities of the given type whose "userid" attribute equals the logged-in
          // user's id.
          if (cond != null && cond.equals("loginuser")){
            String userid = this.loginUser.getID();
            ht.put("userid",userid);
            ht.put("entitytype",entityType);
            this.datas = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity",ht);
          }else if (cond !=null && cond.equals("isshare")){
            // Selects entities of the given type whose f_isshare attribute holds this literal
            // value.
            ht.put("f_isshare","是");
            ht.put("entitytype",entityType);
            this.datas = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity",ht);
          }else if (this.datas == null){
            this.datas = new LinkedList();
          }
        }else{
          ht.put("entitytype",entityType);
          this.datas = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity",ht);
        }
        // Sorts datas in place with a SerialNumberComparator built on "f_serialnumber", so row
        // order, and the ids handed out by getInitParams, follow that attribute.
        Collections.sort(this.datas, new SerialNumberComparator("f_serialnumber"));
      }else{
        System.out.println("容器组件中需要添加子组件对应的实体类型.");
      }
    }
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
      // Requests that carry a template name keep the rows already loaded; all others reload them
      // from EntityManager.
      if(request.getParameter("templatename")==null || request.getParameter("templatename").equals(""))
          {
        this.loadDatas();
      }

    }

    public void setComponent(HTMLBasicComponent component) {
      this.component = component;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {

    }
}
