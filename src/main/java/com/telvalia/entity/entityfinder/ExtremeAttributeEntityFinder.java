/*
 * Builds a filter map from the element's conditions attribute, fetches matching entities of the
 * entitytype table through EntityManager for the page held in ThreadLocals, and returns one. With
 * orderby set, the list is sorted by compareProcess on that attribute's numeric value, largest
 * first, and index selects first, last or a zero-based position. The orderBy field passes the
 * attribute name from getEntity to the comparator.
 */
package com.telvalia.entity.entityfinder;

import com.telvalia.util.ThreadLocals;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLPage;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 按照某个属性的某种规则（取多个的最大或者最小）获取entity
 * conditions - entity 的 attributes 中，要满足的条件；
 * 如果它的值带单引号，则使用为字符串；除此之外，先从请求中找，
 * 如果找不到，从 entity 的 attributes 中找对其值。
 * entitytype - entity 的表名
 * orderby - 用于排序的属性名
 * index - 取第几个 entity，first - 第一个；last...最后一个，其它则获取对应的索引
 */
public class ExtremeAttributeEntityFinder implements EntityFinder {
    private static final Logger log = Logger
            .getLogger(ExtremeAttributeEntityFinder.class);
    /**
     * Must be assigned before Collections.sort runs, since compareProcess reads it.
     */
    private String orderBy = "";

    public Entity getEntity(HttpServletRequest request, Element element,
                            HTMLBasicComponent component) {
        String conditions = element.getAttribute("conditions");
        log.debug("condition:" + conditions);
        Map<String, String> map = new HashMap<String, String>();
        // Entries look like name, name:'literal' or name:other; e.g. status:'open',userid yields
        // status=open plus userid taken from the request or the model.
        String condArray[] = conditions.split(",");
        for (int i = 0; i < condArray.length; i++) {
            String condition = condArray[i];
            String atts[] = condition.split(":");
            // 属性名字
            String key = atts[0];
            String value = "";
            if (atts.length > 1) {
                // 属性的值被单引号包起来
                if (atts[1].startsWith("'") && atts[1].endsWith("'")) {
                    // Quotes are stripped; an empty literal '' falls through to the lookups below.
                    value = atts[1].substring(1, atts[1].length() - 1);
                }
                // 没有被单引号包起来，它是一个属性
                else {
                    // The unquoted part names the parameter or attribute to read, but the map key
                    // stays atts[0]: deptid:parentid stores the parentid value under deptid.
                    key = atts[1];
                }
            }
            // 先从请求中找值
            if (value == null || value.equals("")) {
                value = request.getParameter(key);
            }
            // 请求中没有值，从 entity 中找
            if (value == null || value.equals("")) {
                Hashtable attrs = ((Entity) component.getModel()).getAttributes();
                log.debug("key=" + key + ", attr=" + attrs.toString());
                value = (String) attrs.get(key);
            }

            // 不空，则加入到结果中
            if (value != null && !value.equals("")) {
                map.put(atts[0], value);
            }
        }

        // 没有采到任何信息
        if (map.isEmpty()) {
            // No usable condition returns null before any query is made.
            return null;
        }

        List<Entity> entities = new LinkedList<Entity>();
        // 求所有值都满足条件的entity
        String entityType = element.getAttribute("entitytype");
        HTMLPage page = (HTMLPage) ThreadLocals.page.get();
        entities = (List<Entity>) EntityManager.getInstance().getEntities(
                entityType, map, page);
        if (entities == null || entities.isEmpty()) {
            return null;
        }

        orderBy = element.getAttribute("orderby");
        if (orderBy == null || orderBy.equals("")) {
            // Without orderby the index attribute is ignored.
            return entities.get(0);
        }

        // 如果设置排序属性，则进行排序
        Collections.sort(entities, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareProcess(o1, o2);
            }
        });

        // 取第几个
        String index = element.getAttribute("index");
        // Empty or first gives position 0, last the final sorted element, other text a zero-based
        // index, e.g. 2 is the third largest; non-numeric text throws NumberFormatException.
        if (index != null && !index.equals("") && !index.equals("first")) {
            if (index.equals("last")) {
                return entities.get(entities.size() - 1);
            }

            return entities.get(Integer.parseInt(index));
        }

        // 默认为第一个
        return entities.get(0);
    }

    // 按排序属性的数值从大到小排列
    private int compareProcess(Object o1, Object o2) {
        String value1 = (String) ((Entity) o1).getAttributes().get(orderBy);
        String value2 = (String) ((Entity) o2).getAttributes().get(orderBy);
        Double number1 = parseOrderValue(value1);
        Double number2 = parseOrderValue(value2);
        // 没有数值的排在最后
        if (number1 == null || number2 == null) {
            // Missing or non-numeric values sort last: only o1 missing gives 1, only o2 missing
            // gives -1, both missing give 0.
            return number1 == null ? (number2 == null ? 0 : 1) : -1;
        }
        // The sign is reversed for descending order: values 5 and 3 give 2, so -1 puts 5 first.
        double result = number1.doubleValue() - number2.doubleValue();
        if (result > 0) {
            return -1;
        }
        if (result < 0) {
            return 1;
        }

        return 0;
    }

    private Double parseOrderValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
