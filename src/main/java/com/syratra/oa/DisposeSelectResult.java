package com.syratra.oa;

import java.util.Hashtable;

/**
 * 处理用户选取资源的结果。
 * 当模型中需要将用户选取的资源与组件进一步产生联系时，
 * 通过这个接口进行处理。
 */
public interface DisposeSelectResult
{
	/**
	 * 处理结果值
	 * @param result String 结果值
	 */
	public void dispose(final String result) throws Exception;
	
	public void dispose(final String name,final String value);
	
	/**
	 * 此处会提供多种业务参数
	 * @param params Hashtable
	 */
	public void dispose(final Hashtable params);

}
