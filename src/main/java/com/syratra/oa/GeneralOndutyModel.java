/*
 * Table model that lets the base adapter load its rows, then keeps only those whose zhibanleixing
 * attribute equals the general-duty type, in their original order.
 */
package com.syratra.oa;

import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.baseadapter.SimpleEntity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 值班管理模板，只显示总值班数据
 */
public class GeneralOndutyModel extends HTMLBasicTableModelAdapter {

    public void init(HttpServletRequest req) throws Exception {
        super.init(req);
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws Exception {
        super.service(req, res);
        String type = "总值班";
        // The filter runs after super.service, so the inherited datas list is already filled;
        // entries with no type are dropped.
        datas = dataFilter(datas, type);
    }

    private List dataFilter(List datas, String type) {
        List result = new LinkedList();
        Iterator iter = datas.iterator();
        while (iter.hasNext()) {
            SimpleEntity item = (SimpleEntity) iter.next();
            String onDutyType = (String) item.getAttributes().get("zhibanleixing");
            if (onDutyType != null && onDutyType.equals(type)) {
                result.add(item);
            }
        }
        return result;
    }
}
