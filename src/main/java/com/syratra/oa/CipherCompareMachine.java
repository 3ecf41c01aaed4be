package com.syratra.oa;

/**
 * Implementations return true only when cipherFromUser matches originCipher.
 */
public interface CipherCompareMachine
{
	
	/**
	 * [is the password correct]
	 * @param originCipher the correct password
	 */
	boolean CompareCipher(String cipherFromUser,String originCipher);
}
