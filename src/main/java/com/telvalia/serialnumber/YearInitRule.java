package com.telvalia.serialnumber;

import com.syratra.tools.BSCalendar;

/**
 * 年初始化规则，每年第一次生成的流水号，初始化为初始值
 * 
 */
public class YearInitRule implements InitRule {
    // 流水号
    private IncreaseSerialNumber sn = null;

    /**
     * Reads the "f_date" attribute of the serial's record to find the last initialisation year.
     */
    public YearInitRule(IncreaseSerialNumber sn) {
        this.sn = sn;
    }

    @Override
    public boolean isInit() {
        // 得到今年
        int year = BSCalendar.now().getYear();
        // 上次是那年初始化
        int lastYear = this.getLastInitDate();
        // 年份不一样的话就要初始化，流水号由初始值从新开始
        if (year == lastYear) {
            // Any different year, earlier or later, triggers a reset to the initial value.
            return false;
        } else {
            return true;
        }
    }

    // 上次的初始化时间
    private int getLastInitDate() {
        String date = (String) this.sn.getAttributes().get("f_date");
        BSCalendar calendar = new BSCalendar(date);
        return calendar.getYear();
    }
}
