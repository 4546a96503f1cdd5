package com.pelrerix.cspm.client.crypto;

import com.pelrerix.cspm.client.ApplicationLoader;
import com.pelrerix.cspm.client.Logger2;
import com.pelrerix.cspm.common.security.BaseSecurityProvider;
import com.pelrerix.cspm.common.support.HexCodec;

import java.io.InputStream;

/**
 * Base class for all crypto modules. Mostly will be instantiated through the
 * CryptoManager class.
 * This class should deal with anything that is common between the crypto modules.
 * One special case is when the key or the input data is zero filled and so detected
 * as a terminated string.
 *
 */
public abstract class AbstractCrypto implements CryptoApi {
	
    private static int blockSize = 16;
	
    
    /* Abstract functions */
    public abstract String encryptFixedKey(String input, boolean logErrors);
    public abstract String decryptFixedKey(String cipher, boolean logErrors);
    public abstract String encryptDynamicKey(String input, String salt);
    public abstract String decryptDynamicKey(String cipher, String salt);
    public abstract String cbcMacFixedKey(String input);
    public abstract String cbcMacDynamicKey(String input, String salt);

	
    private static String bytesToString(byte[] bytes) {
    	
    	for (int i = 0; i < bytes.length; i++) {
    		if (bytes[i] == 0) {
    			return new String(bytes, 0, i);
    		}
    	}
    	
    	return new String(bytes);
    }
	
    
    private static void closeQuietly(InputStream in) {
    	if (in == null)
    		return;
    	try {
    		in.close();
    	} catch (Exception e) {
    		e.getStackTrace();
    	}
    }

    
    private static byte[] filledKey() {

    	byte[] key = new byte[16];
    	for (int i = 0; i < 16; i++) {
    		key[i] = 0x11;
    	}
    	
    	return key;
    }
    
    
    /**
     * Utility for rounding up a byte array to the next block boundary. sizeNecessary defines
     * if it will be rounded up; otherwise the string is decoded as hex.
     */
    private static byte[] toPaddedBytes(String str, boolean sizeNecessary) {

		byte[] result = null;
		
        if (sizeNecessary) {
	        try {
				byte[] utf8 = str.getBytes("UTF-8");
				int alignedLength = BaseSecurityProvider.alignToBlock(utf8.length, blockSize);
				
		        /* No need to extend */
		        if (utf8.length == alignedLength) {
		            result = utf8;
		        }
		        else {
					byte[] extended = new byte[alignedLength];
			        System.arraycopy(utf8, 0, extended, 0, utf8.length);
			        result = extended;
		        }
			}
	        catch (Exception e) {
	    		Logger2.logWarning("AbstractCryptoBase.roundUpBytes", e.getLocalizedMessage());
			}
        }
        
        if (result == null) {
        	/* Decode as hex */
        	result = HexCodec.fromHex(str.toCharArray());
        }
		
		return result;
    }
    
   
    /**
     * Based on the current application type.
     */
    private static int getCryptoTypeCode() {
    	
    	int cryptoTypeCode = 9999;
    	
    	String appl = ApplicationLoader.getApplicationType();
    	
    	if (appl.equalsIgnoreCase("cspm")) {
    		cryptoTypeCode = 0;
    	}
    	else if (appl.equalsIgnoreCase("cspm_agent")) {
    		cryptoTypeCode = 2;
    	}
    	
    	return (cryptoTypeCode);
    }
}
