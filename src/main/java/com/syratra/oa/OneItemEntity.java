/*
 * Keeps one record per entity type. service loads the stored record of this type, if any, makes it
 * the model of BasicComponent and copies its attributes into this entity. updateAttributes later
 * either inserts the first record or updates the existing one.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.log.OperateLog;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *   只保存单一一条记录的实体，比如 “系统信息” “供应商信息”
 */
public class OneItemEntity extends SimpleEntity {
    private static final long serialVersionUID = -2222681473462504797L;


    public OneItemEntity() {}


    public OneItemEntity(Hashtable attr) {
        super(attr);
    }


    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.service(request, response);
        Hashtable ht = new Hashtable();
        ht.put("entitytype", entityType);
        LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.OneItemEntity", ht);
        // When several records match, only the first is used.
        if (ls.size()>=1)
            {
            SimpleEntity entity = (SimpleEntity) ls.get(0);
            BasicComponent.setModel(entity);
            entity.setLoginUser(loginUser);

            Hashtable hashtable = entity.getAttributes();
            this.getAttributes().putAll(hashtable);
        }
    }


    /**
     * With no stored record of this type, the values are inserted with parentid set to the text
     * null. Otherwise they are merged into this entity and saved with update. Both paths are
     * logged with addLog.
     */
    public void updateAttributes(Hashtable hashtable) throws Exception {
        // 根据实体类型找到数据
        Hashtable ht = new Hashtable();
        ht.put("entitytype", entityType);
        LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.OneItemEntity", ht);

        if (ls.size() == 0) {
            getAttributes().putAll(hashtable);
            getAttributes().put("parentid", "null");
            getAttributes().put("entitytype", entityType);
            getAttributes().put("tablename", tableName);
            createRelation();
            insert();
        } else {
            getAttributes().putAll(hashtable);
            update();
        }

        // 操作日志
        OperateLog operateLog = new OperateLog();
        operateLog.addLog(loginUser, this);
    }
}
