package com.telvalia.expression.function;

import java.util.List;

/**
 	函数
 */
public interface StringFunction {
	/**
	 	单属性-》单属性时调用
	 @param string 属性值
	 @param params 参数列表
	 @return 函数处理结果
	 */
	public String invoke(String string, List params);
}
