/*
 * Reads and updates rows of the singlevalue entity, which are looked up by name and hold the
 * setting in their value attribute. The numeric getters call getStringValue and parse its text.
 * Every failure is replaced by a RuntimeException whose message names the setting, so the original
 * cause is not kept.
 */
package com.telvalia.util;

import com.syratra.Entity;
import com.syratra.EntityManager;

/**
 * 单值，用于方便获取单值
 */
public final class SingleValueHelper {
	/**
	 * 获取字符串值，有异常时抛出 
	 * @param name 单值名称
	 * @return 字符串值
	 */
	public final static  String getStringValue(String name) {
		try {
			Entity entity = EntityManager.getInstance().getEntity("singlevalue", "name", name);
			// Any failure here, including a lookup that yields no entity, produces the same
			// not-found message.
			return (String)entity.getAttributes().get("value");
		} catch (Exception e) {
			// 有异常时抛出
			throw new RuntimeException("单值不存在：" + name);
		}
	}
	/**
	 * 获取小数值，有异常时抛出 
	 * @param name 单值名称
	 * @return 小数值
	 */
	public final static double getDoubleValue(String name) {
		String str = getStringValue(name);
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
			throw new RuntimeException("单值不是数字：" + name);
		}
	}
	/**
	 * 获取整数值，有异常时抛出
	 * @param name 单值名称
	 * @return 整数值
	 */
	public final static int getIntValue(String name) {
		String str = getStringValue(name);
		try {
			// Text with a fraction, such as "2.5", fails here even though getDoubleValue accepts
			// it.
			return Integer.parseInt(str);
		} catch (Exception e) {
			throw new RuntimeException("单值不是整数：" + name);
		}
	}
	
	public final static void UpdataNameOfValue(String name,String value){
		try{
			Entity entity = EntityManager.getInstance().getEntity("singlevalue", "name", name);
			entity.getAttributes().get("name");
			entity.getAttributes().put("value", value);
			entity.update();
		}catch(Exception e){
			throw new RuntimeException(e.getMessage());
		}
	}
}
