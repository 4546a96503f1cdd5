/*
 * Implements the legacy crypto module by forwarding each CryptoApi call to a NativeCryptoService
 * obtained from SecurityManagerFactory when the module is built. Every method catches any
 * exception, logs a warning and returns null. The fixed-key methods log only when logErrors is
 * true; the other methods always log.
 */
package com.pelrerix.cspm.client.crypto;

import com.pelrerix.cspm.client.Logger2;
import com.pelrerix.cspm.common.security.NativeCryptoService;
import com.pelrerix.cspm.common.security.SecurityManagerFactory;

/**
 * 
 * This module uses legacy crypto module.
 * 
 */
public class LegacyCrypto extends AbstractCrypto {
	
	private NativeCryptoService legacyService = null;
	
	public LegacyCrypto() {
		
		// The cast throws ClassCastException if the factory returns a different service type.
		// CryptoManager.initialize handles that failure by exiting the process.
		legacyService = (NativeCryptoService)SecurityManagerFactory.getSharedCipher();
	}


	@Override
	public final String encryptFixedKey(String pwd, boolean logErrors) {
		
		String cipher = null;
		
		try {
			// A null or empty password returns null before the service is called, so the native
			// layer never sees empty input.
			if (pwd == null || pwd.length() == 0) {
				if (logErrors) {
					Logger2.logWarning("LegacyCrypto::encryptFixedKey", "Invalid input data");
				}
				return null;
			}
			
			cipher = legacyService.encryptPrimary(pwd);
		}
		catch (Exception e) {
			if (logErrors) {
				Logger2.logWarning("LegacyCrypto::encryptFixedKey", 
						"Failed to encrypt password: " + e.getMessage());
			}
		}
		
		return cipher;
	}
	
	
	@Override
	public final String decryptFixedKey(String cipher, boolean logErrors) {
		
		String pwd = null;
		
		try {
			// An empty cipher is rejected the same way as in encryptFixedKey, and null is returned
			// without calling decryptPrimary2.
			if (cipher == null || cipher.length() == 0) {
				if (logErrors) {
					Logger2.logWarning("LegacyCrypto::decryptFixedKey", "Invalid cipher");
				}
				return null;
			}
	        
			pwd = legacyService.decryptPrimary2(cipher);
		}
		catch (Exception e) {
			if (logErrors) {
				Logger2.logWarning("LegacyCrypto::decryptFixedKey",
						"Failed to decrypt " + e.getMessage());
			}
		}
		
		return pwd;
	}
	
	
	@Override
	public final String encryptDynamicKey(String cipher, String salt) {
		
		String decryptedPwd = null;
		
		try {
			// Calls the service's decryptWithFixedKey, matching the direction
			// CryptoManager.encryptDynamicKey uses.
			decryptedPwd = legacyService.decryptWithFixedKey(cipher, salt);
		}
		catch (Exception e) {
			Logger2.logWarning("LegacyCrypto::encryptDynamicKey", "Failed to encrypt: " + e.getMessage());
		}
		
		return decryptedPwd;
	}
	
	
	@Override
	public final String decryptDynamicKey(String pwd, String salt) {
		
		String cipher = null;
		
		try {
			// Calls encryptWithFixedKey, so this mirrors encryptDynamicKey: what one produces, the
			// other opens.
			cipher = legacyService.encryptWithFixedKey(pwd, salt);
		}
		catch (Exception e) {
			Logger2.logWarning("LegacyCrypto::decryptDynamicKey",
					"Failed to decrypt " + e.getMessage());
		}
		
		return cipher;
	}
	
	
	@Override
	public final String cbcMacFixedKey(String input) {
		
		String digest = null;
		
		try {
			digest = legacyService.wbDigest(input);
		}
		catch (Exception e) {
			Logger2.logWarning("LegacyCrypto::CBCMacFixedKey",
					"Failed to generate hash " + e.getMessage());
		}
		
		return digest;
	}
	
	
	@Override
	public final String cbcMacDynamicKey(String key, String salt) {
		
		String digest = null;
		
		try {
			// The salt is passed to the service as a separate argument rather than concatenated as
			// FipsCrypto does, so the result depends on how digestWithKey combines the two.
			digest = legacyService.digestWithKey(key, salt);
		}
		catch (Exception e) {
			Logger2.logWarning("LegacyCrypto::CBCMacDynamicKey",
					"Failed to generate hash " + e.getMessage());
		}
		
		return digest;
	}
}
