/*
 * Hands out increasing integer ids from a static in-memory block and stores the upper bound of
 * each block in t_sequence. When getID exhausts the block, reserve reads the stored bound, moves
 * next past it and writes next plus BLOCK back, so ids given out before a restart are skipped.
 */
package com.syratra;

import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

/**
 * 产生唯一的整数标识.
 * 标识作数据库主键、组件名和文件名,重启后不能重复:已分配到的值保存在表 t_sequence 的 "0" 行,
 * 每次从数据库预留 BLOCK 个.
 */
public class SequenceFind {
	private static final String TABLE = "t_sequence";
	private static final int BLOCK = 100;
	private static final int FIRST = 1000;

	private static int next = 0;
	private static int reserved = 0;

	public static synchronized int getID() throws Exception {
		if (next >= reserved)
			reserve();
		return next++;
	}

	/**
	 * 从数据库读取已分配到的值,此后的标识都比它大.
	 */
	public static synchronized void loadID() throws Exception {
		reserved = 0;
		reserve();
	}

	private static void reserve() throws Exception {
		int last = FIRST;
		if (DBTools.isTableExist(TABLE)) {
			String[][] data = DBTools.executeQueryWithTableHead("select f_value from " + TABLE + " where id='0'");
			if (data.length > 1 && !data[1][0].equals(""))
				last = Integer.parseInt(data[1][0]);
		}
		// If the stored bound is 5000 and next is 1000, next becomes 5000 and reserved becomes
		// 5100; with no table or an empty value, next starts at FIRST.
		if (next < last)
			next = last;
		reserved = next + BLOCK;
		Hashtable value = new Hashtable();
		value.put("f_value", Integer.toString(reserved));
		DBTools.update(TABLE, "0", value);
	}
}
