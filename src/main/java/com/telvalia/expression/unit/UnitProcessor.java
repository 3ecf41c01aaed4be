package com.telvalia.expression.unit;

/**
 * 单位转换处理接口
 *
 */
public interface UnitProcessor {
	
	/**
	 * 处理互相转换的数，将处理过后的值返回，如元转成万元
	 * @param number
	 * @return
	 */
	public double process(double number);

}
