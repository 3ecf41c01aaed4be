/*
 * Saves an on-duty schedule entry and places it in the serial order. init reads doaction and
 * number from the request. When updateAttributes inserts a new entry, disposeSerialNumber uses
 * them to choose its f_serialnumber and, for inserts in the middle, moves the entries behind it up
 * by one. Both inserts and updates are written to the operation log.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.log.OperateLog;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * 这个是OA中“值班安排”的实体对象
 */

public class OndutyPersonEntity extends SimpleEntity {
    private static final long serialVersionUID = 1L;
    private String doAction = "";
    private String serialNumber = "";

    public OndutyPersonEntity() {
    }

    public OndutyPersonEntity(Hashtable attr) {
        super(attr);
    }

    public void init(HttpServletRequest request) throws Exception {
        super.init(request);
        doAction = request.getParameter("doaction");
        serialNumber = request.getParameter("number");
    }

    /**
     * Incoming values are merged first, then the insert and update flags are checked
     * independently. On insert, the parent id, entity type and table name are set and the serial
     * number is settled before createRelation and insert store the entry.
     */
    public void updateAttributes(Hashtable hashtable) throws Exception {
        getAttributes().putAll(hashtable);
        if (this.isShouldInsert()) {
            this.getAttributes().put("parentid", parentID);
            this.getAttributes().put("entitytype", entityType);
            this.getAttributes().put("tablename", tableName);
            disposeSerialNumber();
            this.createRelation();
            insert();

            // 操作日志
            OperateLog operateLog = new OperateLog();
            operateLog.addLog(loginUser, this);
        }
        if (this.isShouldUpdate()) {
            update();

            // 操作日志
            OperateLog operateLog = new OperateLog();
            operateLog.updateLog(loginUser, this);
        }
    }

    /**
     * addlast puts the entry after number, e.g. 5 gives 6. addbefore gives it number and shifts
     * the entries from number on. addback gives it number+1 and shifts from there, e.g. with 1..4
     * and number 2 the new entry is 3 and the old 3 and 4 become 4 and 5. Any other doaction
     * leaves f_serialnumber as submitted, and a missing or non-numeric number makes parseInt
     * throw.
     */
    private void disposeSerialNumber() {
        if (doAction != null && doAction.equals("addlast")) {
            int num = Integer.parseInt(serialNumber);
            serialNumber = String.valueOf(num + 1);
            getAttributes().put("f_serialnumber", serialNumber);
        } else if (doAction != null && doAction.equals("addbefore")) {
            moveEntitiesSerialNumber(serialNumber);
            getAttributes().put("f_serialnumber", serialNumber);
        } else if (doAction != null && doAction.equals("addback")) {
            int tempNum = Integer.parseInt(serialNumber);
            serialNumber = String.valueOf(tempNum + 1);
            moveEntitiesSerialNumber(serialNumber);
            getAttributes().put("f_serialnumber", serialNumber);
        }
    }

    /**
     * Loads every SimpleEntity of this entity type, sorts the list by f_serialnumber and raises
     * each serial number at or above start by one, saving each with update. Exceptions from the
     * lookup, parsing or update are rethrown wrapped in RuntimeException, since the method
     * declares none.
     */
    private void moveEntitiesSerialNumber(String startNumber) {
        try {
            int start = Integer.parseInt(startNumber);
            LinkedList list = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity", "entitytype", entityType);
            Collections.sort(list, new SerialNumberComparator("f_serialnumber"));
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Entity entity = (Entity) iter.next();
                String serialNum = (String) entity.getAttributes().get("f_serialnumber");
                int entitySerialNum = Integer.parseInt(serialNum);
                if (entitySerialNum >= start) {
                    String newSerialNum = String.valueOf(entitySerialNum + 1);
                    entity.getAttributes().put("f_serialnumber", newSerialNum);
                    entity.update();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
