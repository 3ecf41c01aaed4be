/*
 * Single shared source of IncreaseSerialNumber objects, cached by name in serials so that every
 * caller shares one counter object per name. A number is loaded from f_serialnumber on first use,
 * or created and inserted there when no row exists. A caller can also register as a taker when it
 * fetches numbers. Calling updateSerialNumber with that same taker object afterwards advances and
 * persists every number it fetched, and returns each name mapped to the last number handed out.
 * The taker's record is then dropped. Neither map is synchronized.
 */
package com.telvalia.serialnumber;

import com.syratra.dbtools.DBTools;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

// 生成 IncreaseSerialNumber 的工厂类
public class IncreaseSerialFactory {
    // 对象的唯一实例
    private static IncreaseSerialFactory self = new IncreaseSerialFactory();
    // 表名字
    private static String tableName = "f_serialnumber";
    // 序列对象
    private Map serials = new HashMap();
    /**
     * Taker objects are keyed weakly, so a record disappears once the caller drops all strong
     * references to its key object without calling updateSerialNumber, and the numbers it fetched
     * are then never advanced.
     */
    private Map takers = new WeakHashMap();

    // 将构造器隐藏在其内部
    private IncreaseSerialFactory() {
    }

    // 返回一个该类的唯一实例对象的引用
    public static IncreaseSerialFactory getInstance() {
        return self;
    }

    // 取得某一流水号
    public IncreaseSerialNumber getSerialNumber(String name, Object taker) {
        // 如果没有某个流水号的取号者，那么去生成该取号者并加入到列表中
        Taker tak = (Taker) takers.get(taker);
        // The first request from a taker object creates its record, and later requests reuse it.
        if (tak == null) {
            tak = new Taker();
            takers.put(taker, tak);
        }
        // 新的流水号被取号，设置下
        IncreaseSerialNumber number = getSerialNumber(name);
        // The number is only recorded here. Nothing is advanced or saved until updateSerialNumber
        // runs for this taker.
        tak.addNumber(number);
        return number;
    }

    // 取号者结束的时候，更新流水号
    public Map updateSerialNumber(Object taker) {
        // An unknown taker, or one already updated, gives null rather than an empty map.
        Taker t = (Taker) takers.get(taker);
        if (t == null) {
            return null;
        }
        Map result = t.updateNumbers();
        // Removing the taker means a second call with the same key returns null instead of
        // advancing the numbers again.
        takers.remove(taker);
        return result;
    }

    // 取得某一流水号
    public IncreaseSerialNumber getSerialNumber(String name) {
        // A cached object is returned without any database read, so later changes to the row by
        // other processes are not seen here.
        IncreaseSerialNumber number = (IncreaseSerialNumber) serials.get(name);
        if (number != null) {
            return number;
        } else {
            number = this.load(name);
            // Both a newly created number and a loaded one are cached, so load runs at most once
            // per name while this singleton lives.
            this.serials.put(name, number);
            return number;
        }
    }

    // 从数据库中加载流水号
    private IncreaseSerialNumber load(String name) {
        // Any database failure, including a failed insert for a new name, is rethrown unchecked.
        try {
            // 流水号表不存在
            if (!DBTools.isTableExist(tableName)) {
                IncreaseSerialNumber number = new IncreaseSerialNumber(name);
                number.insert();
                return number;
            } else {
                String[][] datas = this.getDatas(name);
                // Fewer than two rows means only the header came back, so no record exists for
                // this name and a fresh one at the initial value is inserted.
                if (datas.length < 2) {
                    // 流水号表中还没有记录流水号号码
                    IncreaseSerialNumber number = new IncreaseSerialNumber(name);
                    number.insert();
                    return number;
                } else {
                    // 流水号表中已经存在该流水号号码
                    Hashtable table = DBTools.getAttributes(datas, 1);
                    // The loaded constructor applies the configured init rule, which may reset the
                    // stored values.
                    IncreaseSerialNumber number = new IncreaseSerialNumber(table);
                    return number;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Selects all columns of the row whose id equals the serial name, with single quotes doubled
     * inside the literal.
     */
    private String[][] getDatas(String name) throws Exception {
        // 转义单引号，防止SQL注入
        String sql = "select * from " + tableName + " where id = '"
                + String.valueOf(name).replace("'", "''") + "'";
        return DBTools.executeQueryWithTableHead(sql);
    }

    // 内部类，模拟流水号的取号者，使用者
    private class Taker {
        // 占用的流水号
        private LinkedList link = new LinkedList();

        public Taker() {
        }

        // 占用流水号
        public void addNumber(IncreaseSerialNumber number) {
            this.link.add(number);
        }

        // 更新流水号号码
        public Map updateNumbers() {
            Map result = new HashMap();
            Iterator iter = this.link.iterator();
            while (iter.hasNext()) {
                IncreaseSerialNumber number = (IncreaseSerialNumber) iter.next();
                // Each number is advanced and saved before its name and last number are read, so
                // the map holds the numbers that were handed out, not the next values.
                number.updateNum();
                String name = number.getNumberName();
                String num = number.getLastNumber();
                result.put(name, num);
            }
            return result;
        }
    }
}
