/*
 * Unchecked exception whose only content is the message given to it.
 */
package com.syratra.baseadapter;

/**
 * 此异常用于根据查询条件，判断查询出来的实体是否能够达到页面实体Configeration中name属性所
 * 限定范围的大小
 *
 */

public class PartEntityException extends RuntimeException {

	public PartEntityException(String name) {
		super(name);
	}
}
