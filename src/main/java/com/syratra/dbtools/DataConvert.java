/*
 * Single callback, with count choosing how data is migrated.
 */
package com.syratra.dbtools;

/**
 * 数据迁移时把对象存入数据库;count为0时新数据入库外加创建表.
 */
public interface DataConvert {
	public void convert(int count);
}
