/*
 * Client-side ServiceSecurityOperations implementation that hands hashing and string encryption to
 * StringCipher, checking arguments only in the two digest methods. SecurityManagerFactory builds
 * one instance, passes it a map of client KeyInfo objects through loadKeyInfo, and caches it. The
 * encrypt, decrypt and digest methods read none of the loaded fields, so they behave the same
 * whether or not loadKeyInfo has run.
 */
package com.pelrerix.cspm.common.security;

import com.pelrerix.cspm.errors.CspmException;
import com.pelrerix.cspm.errors.StringCipher;

import java.io.IOException;
import java.util.HashMap;

/**
 * Client-side ServiceSecurityOperations implementation.
 */
public final class ClientSecurityManager2 extends NativeServiceManager implements ServiceSecurityOperations
{
    private static String clientEncryptFixedKeyName = "clientEncryptFixedKeyInfo";
    private static String clientEncryptDynamicKeyName = "clientEncryptDynamicKeyInfo";
    private static String clientDecryptFixedKeyName = "clientDecryptFixedKeyInfo";
    private static String clientDecryptDynamicKeyName = "clientDecryptDynamicKeyInfo";
    private static String proxyKeyTableName = "proxyKeyTable";
    private static String proxyKeySizeName = "proxyKeySize";
    private static String proxyKeyEtypeName = "proxyKeyEtype";
    private static String proxyKeyCipherTypeName = "proxyKeyCipherType";
    private static String proxyKeyBlockSizeName = "proxyKeyBlockSize";

    private KeyInfo clientEncryptFixedKeyInfo = null;
    private KeyInfo clientEncryptDynamicKeyInfo = null;
    private KeyInfo clientDecryptFixedKeyInfo = null;
    private KeyInfo clientDecryptDynamicKeyInfo = null;

    ClientSecurityManager2()
    {
        super(new SecurityManager());
    }

    /**
     * Copies the four client KeyInfo entries out of the map; an absent key leaves that field null,
     * and a second call replaces all four.
     */
    public final void loadKeyInfo(HashMap keyMap)
    {

        clientEncryptFixedKeyInfo = (KeyInfo) keyMap.get(clientEncryptFixedKeyName);
        clientEncryptDynamicKeyInfo = (KeyInfo) keyMap.get(clientEncryptDynamicKeyName);
        clientDecryptFixedKeyInfo = (KeyInfo) keyMap.get(clientDecryptFixedKeyName);
        clientDecryptDynamicKeyInfo = (KeyInfo) keyMap.get(clientDecryptDynamicKeyName);
    }


    @Override
    public final String digestWithKey(String text, String key) throws CspmException
    {
        // Both arguments must be non-empty, and code 407 is used for either failure; a null text
        // shows as "null" in the message, and the text check runs first.
        if (text == null || text.length() == 0)
        {
            throw new CspmException(407, " ClientSecurityManager.digest(data,key), data is null or empty:" + text);
        }
        else if (key == null || key.length() == 0)
        {
            throw new CspmException(407, " ClientSecurityManager.digest(data,key), key is null or empty.");
        }
        try
        {
            // The key is appended to the text before hashing, so text "ab" with key "cd" hashes
            // the same string as text "abc" with key "d".
            return StringCipher.digest(text + key);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // The I/O failure is printed and then wrapped, so callers only ever see CspmException
            // from this method.
            throw new CspmException(ioe);
        }
    }

    @Override
    public final String digest(String text) throws CspmException
    {
        if (text == null || text.length() == 0)
        {
            throw new CspmException(407, " ClientSecurityManager.digest(data),data is null or empty:" + text);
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

    @Override
    public final String encryptFixed(String text) throws CspmException
    {
        // There is no null or empty check here, unlike the digest methods, so input handling is
        // whatever StringCipher.encrypt does.
        return StringCipher.encrypt(text);
    }

    @Override
    public final String decryptPrimary(String obfusText) throws CspmException
    {
        return StringCipher.decrypt(obfusText);
    }

    @Override
    public final String decryptWithFixedKey(String obfusText, String key) throws CspmException
    {
        return StringCipher.decryptWithKey(obfusText, key);
    }

    @Override
    public final String encryptWithFixedKey(String text, String key) throws CspmException
    {
        return StringCipher.encryptWithKey(text, key);
    }

    @Override
    public final int getBlockSize()
    {
      // A constant that does not depend on any loaded KeyInfo.
      return 32;
    }
}
