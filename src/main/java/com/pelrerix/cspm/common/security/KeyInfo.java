package com.pelrerix.cspm.common.security;

import java.util.HashMap;

/**
 * Class used to keep key info.
 */
class KeyInfo 
{

    /**
     * These statics are the same for every instance and are read only by toString.
     */
    private static String transformationName = "WBAES";
    private static String providerName = "CWJCAFIPS";
    private static int keySize = 32;
    private static int blockSize = 16;
    private static int etype = 0;
    private static int cipherType = 1;

    private byte[] keyTable;
    
    private String fileName;
    private boolean fixedKey;
    private boolean encryptKey;
    
    /**
     * Keyed by file name and never cleared, so one KeyInfo per name lives for the life of the
     * class. A null file name is cached under the null key.
     */
    private static HashMap keyInfoCache = new HashMap();

    /**
     * Returns the cached key info for the file name, creating it if needed.
     * @param keyTableBuffer the key table data.
     * @param isFixed whether the key is fixed.
     * @param fileName the key file name.
     * @param encryptMode whether the key is used for encryption.
     */
    public static synchronized KeyInfo getKeyInfo(byte[] keyTableBuffer, boolean isFixed, String fileName, boolean encryptMode)
    {
        // On a cache hit, the passed buffer, isFixed and encryptMode are discarded and the first
        // instance stored under this name is returned.
        KeyInfo keyInfo = (KeyInfo) keyInfoCache.get(fileName);
        if ( keyInfo == null )
        {
            synchronized (KeyInfo.class)
            {
                keyInfo = new KeyInfo(keyTableBuffer, isFixed, fileName, encryptMode);
                keyInfoCache.put(fileName, keyInfo);
            }
        }
        return keyInfo;
    }

    private static byte[] createDefaultKeyBytes()
    {
        byte[] defaultKeyBytes = new byte[16];
        for (int i = 0; i < defaultKeyBytes.length; i++)
        {
            defaultKeyBytes[i] = 0x11;
        }
        
        return defaultKeyBytes;
    }

    /**
     * Creates a key info class object.
     * @param keyTableBuffer the key table data.
     * @param isFixed whether the key is fixed.
     * @param fileName the key file name.
     * @param encryptMode whether the key is used for encryption.
     */
    private KeyInfo(byte[] keyTableBuffer, boolean isFixed, String fileName, boolean encryptMode)
    {
	// Stores the caller's array itself, not a copy, so later changes to that array show through
	// this KeyInfo.
	this.keyTable = keyTableBuffer;
        this.fixedKey = isFixed;
        this.fileName = fileName;
        this.encryptKey = encryptMode;
    }
 
    private byte[] getKeyTable()
    {
       return this.keyTable ;
    }

    private boolean isFixedKey()
    {
        return this.fixedKey;
    }

    private String getFileName()
    {
        return this.fileName;
    }
    
    private boolean isEncryptKey()
    {
        return this.encryptKey;
    }
    
    private boolean isDecryptKey()
    {
        return !this.encryptKey;
    }


     @Override
     public String toString()
     {
         StringBuilder buf = new StringBuilder();
         buf.append("KeyInfo {");
         buf.append(" provider : " + providerName);
         buf.append(" transformation : " + transformationName);
         buf.append(" filename : " + this.fileName);
         // keyTable must be non-null here, or toString throws NullPointerException. The factory
         // calls toString while fine logging.
         buf.append(" keyTable length : " + this.keyTable.length);
         buf.append(" keySize : " + keySize);
         buf.append(" isFixedKey : " + this.fixedKey);         
         buf.append(" isEncryptKey : " + this.encryptKey);
         buf.append(" blockSize : " + blockSize);
         buf.append(" cipherType : " + cipherType);
         buf.append(" etype : " + etype);
         buf.append("}");
         return buf.toString();
    }
     
}
