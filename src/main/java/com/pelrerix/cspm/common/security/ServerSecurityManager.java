/*
 * Server-side SecurityService that delegates encryption, decryption and hashing to StringCipher
 * and generates random hex keys with SecureRandom. SecurityManagerFactory creates one instance,
 * fills its four server KeyInfo fields through loadKeyInfo, and caches it. The other methods read
 * none of those fields, so their results do not depend on whether loadKeyInfo ran.
 */
package com.pelrerix.cspm.common.security;

import com.pelrerix.cspm.common.support.HexCodec;
import com.pelrerix.cspm.errors.CspmException;
import com.pelrerix.cspm.errors.StringCipher;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;

/** Server-side encryption, decryption and digest functions */
public final class ServerSecurityManager extends BaseSecurityProvider implements SecurityService
{
    /**
     * Map keys that loadKeyInfo reads; they must match the strings
     * SecurityManagerFactory.selectServerManager puts into its config map.
     */
    private static String serverEncryptFixedKeyName = "serverEncryptFixedKeyInfo";
    private static String serverEncryptDynamicKeyName = "serverEncryptDynamicKeyInfo";
    private static String serverDecryptFixedKeyName = "serverDecryptFixedKeyInfo";
    private static String serverDecryptDynamicKeyName = "serverDecryptDynamicKeyInfo";

    private KeyInfo serverEncryptFixedKeyInfo = null;
    private KeyInfo serverEncryptDynamicKeyInfo = null;
    private KeyInfo serverDecryptFixedKeyInfo = null;
    private KeyInfo serverDecryptDynamicKeyInfo = null;

    /**
     * Constructor
     */
    ServerSecurityManager()
    {
        super(new SecurityManager());
    }

    /**
     * Copies the four entries out of the map, leaving a field null wherever its key is missing;
     * calling it again replaces all four.
     */
    public final void loadKeyInfo(HashMap keyMap)
    {

        this.serverEncryptFixedKeyInfo = (KeyInfo) keyMap.get(serverEncryptFixedKeyName);
        this.serverEncryptDynamicKeyInfo = (KeyInfo) keyMap.get(serverEncryptDynamicKeyName);
        this.serverDecryptFixedKeyInfo = (KeyInfo) keyMap.get(serverDecryptFixedKeyName);
        this.serverDecryptDynamicKeyInfo = (KeyInfo) keyMap.get(serverDecryptDynamicKeyName);
    }

    /**
     * Returns the encryption of the provided string.
     * @param text the data to be encrypted
     * @return the encrypted data as a string
     * @throws CspmException when a general problem occurs
     */
    public final String encrypt(String text) throws CspmException
    {
    	
   		// There is no argument check here, so null or empty input is passed straight to
   		// StringCipher.
   		return StringCipher.encrypt(text);

    }
 
    /**
     * Returns the decryption of the provided string.
     * @param dataEncoded The "encoded" data
     * @return The decrypted data as a string.
     * @throws CspmException when a general problem occurs
     */
    public final String decrypt(String dataEncoded) throws CspmException
    {

    		return StringCipher.decrypt(dataEncoded);

    }

    public final String digestWithKey(String text, String key) throws CspmException
    {
        // Rejects a null or empty text or key with code 407 before hashing. The text check runs
        // first, so when both are empty only the data message is reported.
        if (text == null || text.length() == 0)
        {
            throw new CspmException(407, " ServerSecurityManager.digest(data,key), data is null or empty:" + text);
        }
        else if (key == null || key.length() == 0)
        {
            throw new CspmException(407, " ServerSecurityManager.digest(data,key), key is null or empty.");
        }
        try 
        {
        	// Text and key are joined before hashing, so ("ab", "12") and ("ab1", "2") both hash
        	// "ab12" and give the same digest.
        	return StringCipher.digest(text + key);
        } catch ( IOException ioe ) 
        {
        	// The stack trace is printed before the I/O error is wrapped, so callers only see
        	// CspmException.
        	ioe.printStackTrace();
        	throw new CspmException(ioe);
        }
    }

    public final String digest(String text) throws CspmException
    {
        if (text == null || text.length() == 0)
        {
            throw new CspmException(407, " ServerSecurityManager.digest(data),data is null or empty:" + text);
        }
        try
        {
        	return StringCipher.digest(text);
        }
        catch (IOException ioe)
        {
        	ioe.printStackTrace();
        	throw new CspmException(ioe);
        }
    }

    /**
     * {@inheritDoc}
     * @see com.pelrerix.cspm.common.security.SecurityService#generateKey(int)
     */
    public final String generateKey(int length)
    {
        // Draws 32 random bytes and hex-encodes them; at two digits per byte, a full key is 64
        // characters.
        byte[] keyBytes = new byte[32];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(keyBytes);
        String key = new String(HexCodec.toHex(keyBytes));
        // A hex string shorter than 64 characters is turned into a null return rather than a short
        // key, so callers must handle null.
        if (key.length() < 2 * keyBytes.length)
        {
            return null;
        }
        return key;
    }

    /**
     * {@inheritDoc}
     * @see com.pelrerix.cspm.common.security.SecurityService#generateKey()
     */
    public final String generateKey()
    {
        // Delegates to generateKey(int), so it goes through the same 64-character length check and
        // can also return null.
        return this.generateKey(32);
    }


    /**
     * {@inheritDoc}
     * @see com.pelrerix.cspm.common.security.SecurityService#encryptWithKey(java.lang.String, java.lang.String)
     */
    public final String encryptWithKey(String dataString, String salt) throws CspmException
    {
        // The salt is passed to StringCipher.encryptWithKey unchanged; per the interface,
        // decryptWithKey must be given that same salt to reverse the result.
        return StringCipher.encryptWithKey(dataString, salt);
    }

    /**
     * {@inheritDoc}
     * @see com.pelrerix.cspm.common.security.SecurityService#decryptWithKey(java.lang.String, java.lang.String)
     */
    public final String decryptWithKey(String encrypted, String salt) throws CspmException
    {
        return StringCipher.decryptWithKey(encrypted, salt);
    }

    /**
     * {@inheritDoc}
     * @see com.pelrerix.cspm.common.security.SecurityService#getBlockSize()
     */
    @Override
    public final int getBlockSize()
    {
      // Fixed at 32 whatever KeyInfo was loaded, the same value ClientSecurityManager2 reports.
      return 32;
    }
}
