/*
 * Declares string and byte-array encryption and decoding operations that implementations must
 * supply.
 */
package com.syratra.oa;

public interface EncryptMachine {
	public String getEncryptData(String data,String key);
	public String getDncodeData(String data);
	public byte[] encode(byte[] data, byte[] key)throws Exception;
	public byte[] decode(byte[] key, byte[] encrypted)throws Exception;
}
