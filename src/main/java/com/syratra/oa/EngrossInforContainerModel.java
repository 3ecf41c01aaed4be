/*
 * Supplies a table container with one row per SimpleEntity whose "entitytype" equals the "entity"
 * attribute of the component's element. init loads those objects through EntityManager and builds
 * a matching list of parameter maps, each holding the entity under the key "entity". getCount and
 * getInitParams then read these two lists by row index. setComponent has to be called before init,
 * because init reads the component's element. service and updatePageElement do nothing.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EngrossInforContainerModel implements   HTMLTableContainerModel {
    protected HTMLBasicComponent component = null;
    private LinkedList displayObjects = new LinkedList();
    private LinkedList parametersList =new LinkedList();
    public int getCount() {
        if (this.displayObjects.size() > 0){
            return this.displayObjects.size();
        }
        return 0;
    }

    /**
     * Returns the map that init built for row number. An index outside 0..getCount()-1 makes
     * LinkedList.get throw IndexOutOfBoundsException.
     */
    public HashMap getInitParams(int number){
        if (this.parametersList.size() >= 0){
            return (HashMap)parametersList.get(number);
        }else {
            System.out.println("无初始化参数");
        }
        return null;
    }

    public void init(HttpServletRequest request) throws Exception {
        String entityType = this.component.getElement().getAttribute("entity");
        // A missing or empty attribute only prints a warning; the lookup below still runs with
        // that value.
        if (entityType==null || entityType.equals("")){
            System.out.println("未设定要显示何中类型的数据!");
            System.out.println("请检查页面属性'displaytype'");
        }
        this.displayObjects = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity","entitytype",entityType);
        // Builds one map per loaded entity in the same order, so getInitParams(i) wraps
        // displayObjects.get(i).
        for (int i=0; i<this.displayObjects.size(); i++){
            HashMap temp = new HashMap();
            SimpleEntity se = (SimpleEntity) this.displayObjects.get(i);
            temp.put("entity",se);
            this.parametersList.add(temp);
        }
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {

    }

    public void setComponent(HTMLBasicComponent component) {
        this.component = component;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {

    }
}
