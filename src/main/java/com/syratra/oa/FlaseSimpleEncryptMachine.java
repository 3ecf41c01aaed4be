/*
 * Pass-through EncryptMachine: every method returns its data or input argument unchanged and
 * ignores the item and key arguments.
 */
package com.syratra.oa;

/**
 * 不做加密的密码机制，数据原样返回
 */
public class FlaseSimpleEncryptMachine implements EncryptMachine
{

	public String getEncryptData(String data,String item)
	{
		return data;
	}

	public String getDncodeData(String data)
	{
		return data;
	}

	public byte[] encode(byte[] input, byte[] key) throws Exception
	{
		return input;
	}

	public byte[] decode(byte[] input, byte[] key) throws Exception
	{
		return input;
	}

}
