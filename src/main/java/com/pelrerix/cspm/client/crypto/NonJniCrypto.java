/*
 * Implements the crypto module for CRYPTO_TYPE_NONJNI on top of LocalSecurityManager from
 * cspm-common. It implements CryptoApi directly instead of extending AbstractCrypto. Encryption
 * and decryption go to the engine. The fixed-key MAC is an HMAC-MD5 computed in place with the
 * JCA. Failures are logged and return null, except cbcMacDynamicKey, which always throws.
 */
package com.pelrerix.cspm.client.crypto;

import com.pelrerix.cspm.client.Logger2;
import com.pelrerix.cspm.common.security.AesKey;
import com.pelrerix.cspm.common.security.LocalSecurityManager;
import com.pelrerix.cspm.common.support.HexCodec;

import javax.crypto.Mac;

/**
 * 
 * This module uses local crypto provider from cspm-common. Means no JNI.
 * 
 */
public class NonJniCrypto implements CryptoApi {
	
	/**
	 * Each module instance owns its own engine, created when the instance is built.
	 */
	private LocalSecurityManager engine = new LocalSecurityManager();
	
	
	public NonJniCrypto() {
	}


	public final String encryptFixedKey(String pwd, boolean logErrors) {
		
		try {
			// Null or empty input returns null without reaching the engine. A warning is logged
			// only when logErrors is set.
			if (pwd == null || pwd.length() == 0) {
				if (logErrors) {
					Logger2.logWarning("CryptoNonJni::encryptFixedKey", "Invalid input data");
				}
				return null;
			}
			
			return engine.encryptPrimary(pwd);
		}
		catch (Exception e) {
			if (logErrors) {
				Logger2.logWarning("CryptoNonJni::encryptFixedKey", 
						"Failed to encrypt password: " + e.getMessage());
			}
		}
		
		return null;
	}
	
	
	public final String decryptFixedKey(String cipher, boolean logErrors) {
		
		try {
			if (cipher == null || cipher.length() == 0) {
				if (logErrors) {
					Logger2.logWarning("CryptoNonJni::decryptFixedKey", "Invalid input data");
				}
				return null;
			}
			
			return engine.decryptPrimary2(cipher);
		}
		catch (Exception e) {
			if (logErrors) {
				Logger2.logWarning("CryptoNonJni::decryptFixedKey", 
						"Failed to decrypt password: " + e.getMessage());
			}
		}
		
		return null;
	}
	
	
	public final String encryptDynamicKey(String cipher, String salt) {
		
		String decryptedPwd = null;
		
		try {
			// Unlike LegacyCrypto, this calls the engine's encrypt method, encryptWithKey2.
			decryptedPwd = engine.encryptWithKey2(cipher, salt);
		}
		catch (Exception e) {
			Logger2.logWarning("CryptoNonJni::encryptDynamicKey", "Failed to encrypt: " + e.getMessage());
		}
		
		return decryptedPwd;
	}
	
	
	public final String decryptDynamicKey(String pwd, String salt) {
		
		String cipher = null;
		
		try {
			cipher = engine.decryptWithKey2(pwd, salt);
		}
		catch (Exception e) {
			Logger2.logWarning("CryptoNonJni::decryptDynamicKey",
					"Failed to decrypt " + e.getMessage());
		}
		
		return cipher;
	}
	
	
	public final String cbcMacFixedKey(String input) {
		String digest = null;
		
		try {
		    // A null input makes input.getBytes throw. The catch below logs that and returns null.
		    Mac mac = Mac.getInstance("HmacMD5");
		    // The Mac is keyed with an AesKey built from the argument 7. A new Mac is created on
		    // every call, so no state is shared between calls or threads.
		    mac.init(new AesKey(7));
		    
		    byte[] bytes = mac.doFinal(input.getBytes("UTF-8"));
		    // Hex-encodes the 16-byte HMAC-MD5 tag for return as text.
		    digest = new String(HexCodec.toHex(bytes));
		}
		catch (Exception e) {
			Logger2.logWarning("CryptoNonJni::CBCMacFixedKey",
					"Failed to generate hash " + e.getMessage());
		}
		
		return digest;
	}
	
	
	public final String cbcMacDynamicKey(String key, String salt) {
		// Always throws, so with this module any dynamic-key MAC request fails with a
		// RuntimeException rather than returning null.
		throw new RuntimeException("Not implemented!");
	}
}
