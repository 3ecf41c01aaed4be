package com.telvalia.serialnumber;

/**
 * 流水号初始化规则接口，满足初始化条件时将流水号初始化为初始值
 * 
 */
public interface InitRule {
	/**
	 * 满足初始化条件，得到true
	 * 
	 * @return 满足初始化条件 true/ 不满足初始化条件 false
	 */
	public boolean isInit();
}
