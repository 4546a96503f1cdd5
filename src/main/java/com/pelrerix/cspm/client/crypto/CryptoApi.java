package com.pelrerix.cspm.client.crypto;

/**
 * Interface to be implemented by crypto modules. This assures that each
 * module gives a stable interface.
 * 
 */
public interface CryptoApi {
	
	public String encryptFixedKey(String input, boolean logErrors);
	public String decryptFixedKey(String input, boolean logErrors);
	public String encryptDynamicKey(String input, String salt);
	public String decryptDynamicKey(String cipher, String salt);
	public String cbcMacFixedKey(String input);
	public String cbcMacDynamicKey(String input, String salt);
}
