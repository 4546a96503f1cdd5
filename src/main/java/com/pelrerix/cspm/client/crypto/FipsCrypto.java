/*
 * Implements the FIPS crypto module, which CryptoManager picks for CRYPTO_TYPE_FIPS. Each
 * CryptoApi method hands its input straight to the matching StringCipher call. A CspmException or
 * IOException is printed as a stack trace and turned into a null result, so callers see null on
 * any failure. loadKeyTable builds the path of a key table file under the whitebox home directory
 * and reads its bytes.
 */
package com.pelrerix.cspm.client.crypto;

import com.pelrerix.cspm.client.Configuration;
import com.pelrerix.cspm.client.Logger2;
import com.pelrerix.cspm.common.support.FileUtil;
import com.pelrerix.cspm.common.support.SystemInfo;
import com.pelrerix.cspm.common.security.KeyType;
import com.pelrerix.cspm.errors.CspmException;
import com.pelrerix.cspm.errors.StringCipher;
import com.pelrerix.security.jca.provider.WhiteboxAesConstants;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * Main crypto module for fips-compliant crypto.
 * 
 */
public class FipsCrypto extends AbstractCrypto { 

	/**
	 * Stays null until the first loadKeyTable call, then keeps the platform-specific data
	 * directory, ending in a separator so a file name can be appended directly.
	 */
	private static String keyDirectory = null;
	private static KeyType fixedKeyStore;
	private static SecureRandom random;
	private static String fixedKeyTag = "FixedKey";
	private static String dynamicKeyTag = "DynamicKey";
	private static String encryptTag = "Encrypt";
	private static String decryptTag = "Decrypt";
	/**
	 * 256 / 8 gives 32 bytes.
	 */
	private static int keyBytes = 256 / 8;
	private static String providerName = "CWJCAFIPS";
	private static String cipherName = "WBAES";
	private static ThreadLocal cipherHolder;

	static {
		new KeyType();
		new SecureRandom();
		new ThreadLocal() {
			
		     // Looks up the cipherName transformation from providerName. If the lookup fails, it
		     // logs a severe message and returns null instead of throwing.
		     private static Cipher createCipher() {
		    	 Cipher cipher = null;
		    	 try {
		    		cipher = javax.crypto.Cipher.getInstance( cipherName, providerName );
		    	} catch (Exception ex) {
		    		Logger2.logSevere("FipsCrypto.ThreadLocal<Cipher>", "Exception:" + ex.getLocalizedMessage());
		    	}
		    	return cipher;
		    }
			
		     @Override
		     public final Object initialValue() {
		         return createCipher();
		     }
		 };
	}
     
    public FipsCrypto() { }

	@Override
	public final String encryptFixedKey(String input, boolean logErrors) {
		try {
			return StringCipher.encryptFixed(input);
		}
		catch (CspmException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	@Override
	public final String decryptFixedKey(String cipher, boolean logErrors) {
		try {
			return StringCipher.decryptFixed(cipher);
		}
		catch (CspmException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Delegates to StringCipher.decryptDynamic, the same call CryptoManager.encryptDynamicKey
	 * makes, so both layers use one direction.
	 */
	@Override
	public final String encryptDynamicKey(String value, String key) {
		try {
    		return StringCipher.decryptDynamic(value, key);
		}
		catch (CspmException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Delegates to StringCipher.encryptDynamic, matching CryptoManager.decryptDynamicKey.
	 */
	@Override
	public final String decryptDynamicKey(String value, String key) {
		try {
    		return StringCipher.encryptDynamic(value, key);
		}
		catch (CspmException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	@Override
	public final String cbcMacFixedKey(String input) {
		
		try {
			return StringCipher.cbcMacFixed(input);
		}
        catch (IOException e) {
        	e.printStackTrace();
        } catch (CspmException e) {
        	e.printStackTrace();
		}

		return null;
	}
	
	
	/**
	 * Appends the salt to the input with no separator and MACs the result under the fixed key.
	 * Input "ab" with salt "cd" therefore gives the same value as cbcMacFixedKey("abcd").
	 */
	@Override
	public final String cbcMacDynamicKey(String input, String salt) {
		try {
			return StringCipher.cbcMacFixed(input + salt);
		}
        catch (IOException e) {
        	e.printStackTrace();
        } catch (CspmException e) {
        	e.printStackTrace();
		}

		return null;
	}
		
	
	/**
	 * Reads the key table file for the given key class, usage and id.
	 */
    private static byte[] loadKeyTable(String keyClass, String keyUsage, int keyID) {
    	
		// Only the first call resolves the directory: it picks backslashes on Windows and forward
		// slashes elsewhere.
		if (keyDirectory == null) {
			if (SystemInfo.isWindows) {
				keyDirectory = Configuration.getWhiteboxHomeDirectory() + "\\cspmclient\\config\\data\\";
			}
			else {
				keyDirectory = Configuration.getWhiteboxHomeDirectory() + "/cspmclient/config/data/";
			}
		}
        String blockCipherModeName = WhiteboxAesConstants.BlockCipherModeName[1];
        String etypeName = WhiteboxAesConstants.ETypeName[0];
		// For keyClass "FixedKey", keyUsage "Encrypt" and keyID 1 this gives keyDirectory +
		// "Key_Standard_FixedKey_Encrypt_" + mode + "_1_" + etype + ".tbl". The mode and etype
		// names come from the WhiteboxAesConstants tables.
		String filename = keyDirectory + "Key_Standard_" + keyClass + "_" + keyUsage + "_" 
		                  + blockCipherModeName + "_" + keyID + "_" + etypeName + ".tbl";
    	
        return FileUtil.readBytesCached(filename);
    }
}
