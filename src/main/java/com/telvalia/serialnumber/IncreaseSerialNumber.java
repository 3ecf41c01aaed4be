/*
 * A named, persistent counter stored as one row of f_serialnumber, keyed by its name, with the
 * current value, a date and a comma-joined list of expired numbers. getSerialNumber hands out the
 * first expired number if there is one, otherwise the current value, and remembers it. updateNum
 * must follow, and either drops that expired number or advances the value by one, then writes the
 * row. A configurable InitRule, built reflectively from a property element named after the serial,
 * can reset the row to the initial value when an instance is constructed.
 */
package com.telvalia.serialnumber;

import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.tools.BSCalendar;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.w3c.dom.Element;

// 流水号类
public class IncreaseSerialNumber {
    // 表名字
    private static String tableName = "f_serialnumber";
    // 流水号初始值
    private static String initValue = "1";
    // 流水号的名字
    private String name = "";
    // 流水号的其它属性
    private Hashtable datas = new Hashtable();
    // 最后生成的流水号
    private String number = null;
    // 作废了的号码
    private Collection expirations = new TreeSet();
    // 流水号初始化规则
    private InitRule rule = null;

    // 按流水的名字，构造流水号对象
    public IncreaseSerialNumber(String name) {
        // 流水号名字
        this.name = name;
        // 初始化成员变量属性
        this.init();
        // 创建对应的初始化规则
        this.rule = this.createInitRule();
    }

    // 按流水号的属性，构造流水号对象
    public IncreaseSerialNumber(Hashtable table) {
        // 流水号名字
        this.name = (String) table.get("id");
        // 流水号属性
        this.datas = table;
        // 创建对应的初始化规则
        this.rule = this.createInitRule();
        // 流水号作废的号码
        String ids = (String) table.get("expirations");
        // Expirations are read after the rule runs, so a reset done by the rule, which writes an
        // empty list into this same table, is what gets parsed.
        if (ids != null) {
            this.expirations = Tools.stringToLinkedList(ids);
        }
    }

    // 根据属性文件创建对应的流水号初始化规则
    private InitRule createInitRule() {
        try {
            // The configuration element's tag is the serial name itself, and only the first match
            // is used.
            Element elem = (Element) PropertiesService.getDocument()
                    .getElementsByTagName(name).item(0);
            String className = elem.getAttribute("className");
            Class clazz = Class.forName(className);
            // The rule class must have a public constructor taking an IncreaseSerialNumber. It
            // receives this object and may read getAttributes, so datas must be filled before this
            // method runs.
            Constructor cons = clazz
                    .getConstructor(new Class[] { this.getClass() });
            InitRule rule = (InitRule) cons
                    .newInstance(new Object[] { this });
            // 如果满足条件，初始化
            if (rule != null && rule.isInit()) {
                // A reset rewrites value, date and expirations to their defaults in datas and
                // saves the row at once.
                this.init();
                DBTools.update(tableName, name, this.datas);
            }
            return rule;
        } catch (Exception e) {
            // Any failure, such as no matching element (a null elem) or a bad class name, is
            // caught here. The method then returns null, so the serial has no rule and
            // construction still succeeds.
            System.out.println("没有在属性文件中找到标记为" + name + "得初始化规则配置");
            return null;
        }
    }

    // 保存到数据库中
    public void insert() {
        try {
            // The whole datas map is written as the row, so init must have filled every column
            // first.
            DBTools.insert(tableName, datas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 初始化成员变量属性
    public void init() {
        this.datas.put("id", name);
        this.datas.put("tablename", tableName);
        this.datas.put("value", initValue);
        // Records when the counter was last reset. Rules such as YearInitRule compare this date
        // against the current one.
        this.datas.put("f_date", BSCalendar.now().toString());
        this.datas.put("expirations", "");
    }

    // 得到流水号号码
    public String getSerialNumber(String length) {
        // A parse failure in the padding length is rethrown unchecked.
        try {
            // Nothing is persisted here, so calling this twice without updateNum in between hands
            // out the same number twice.
            String result = this.getNum();
            // Only the unpadded value is kept, so updateNum works with the plain number.
            this.number = result;
            if (length != null && !length.equals("")) {
                int defLength = Integer.parseInt(length);
                int numLength = result.length();
                // Zeros are prepended up to the requested width, so value 7 with length 4 gives
                // 0007. A value already as long as the width or longer, such as 12345 with length
                // 4, is returned unchanged.
                for (int i = 0; i < defLength - numLength; i++) {
                    result = "0" + result;
                }
                return result;
            } else {
                return result;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 更新流水号号码
    public void updateNum() {
        // Relies on a prior getSerialNumber call having set the last number.
        try {
            // 判断一下作废号码中是否有了
            if (this.expirations.contains(this.number)) {
                // When the last number came from the expired list it is used up, and the counter
                // value stays unchanged. For example, with expirations {3} and value 8, the
                // handed-out 3 is removed and value remains 8.
                this.expirations.remove(this.number);
                String expirationList = Tools.LinkedListTostring(new LinkedList(
                        this.expirations));
                this.datas.put("expirations", expirationList);
            } else {
                // The next value is one more than the number just handed out. For example, handing
                // out 5 then calling this stores 6.
                int i = Integer.parseInt(this.number) + 1;
                this.datas.put("value", String.valueOf(i));
            }
            // Both branches write the full row, keeping the database in step with datas.
            DBTools.update(tableName, name, this.datas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Hashtable getAttributes() {
        return this.datas;
    }

    // 取得流水号
    private String getNum() {
        // 如果有作废号
        String expnumber = this.getExpirationNum();
        // Expired numbers take priority, so they are reused before the counter moves on.
        if (expnumber != null) {
            return expnumber;
        } else {
            // 取当前值
            return (String) this.datas.get("value");
        }
    }

    // 取第一个作废号，没有返回null
    private String getExpirationNum() {
        Iterator iter = this.expirations.iterator();
        if (!iter.hasNext()) {
            // An empty expired list makes getNum fall back to the stored value.
            return null;
        }
        return (String) iter.next();
    }

    // 增加一个作废号
    public void addExpirationNum(String number) {
        try {
            // The new number is stored in memory and then at once in the row's comma-joined
            // expirations column.
            this.expirations.add(number);
            String expirationList = Tools.LinkedListTostring(new LinkedList(
                    this.expirations));
            this.datas.put("expirations", expirationList);
            DBTools.update(tableName, name, this.datas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getName() {
        return this.name;
    }

    // 得到最后生成的流水号
    public String getLastNumber() {
        // Returns null until getSerialNumber has been called on this instance.
        return this.number;
    }

    // 得到流水号的名字
    public String getNumberName() {
        // Read from datas rather than the name field. Both constructors give these the same value.
        return (String) this.datas.get("id");
    }
}
