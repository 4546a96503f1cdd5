/*
 * Builds and caches the security objects used by the rest of the package: a shared
 * SecurityService, CryptoService and ServiceSecurityOperations, plus key-aware server and client
 * managers. Each getter and selector checks a static field, locks, and checks again, so one
 * instance is stored and reused by every factory. The select methods return the shared object when
 * the requested version is older than 4.3.0. Otherwise they build a manager from this factory's
 * KeyInfo fields, which initKeyInfo fills by reading key table files named in a configuration map.
 * initKeyInfo must therefore run before a select method for the resulting manager to hold keys.
 */
package com.pelrerix.cspm.common.security;

import com.pelrerix.cspm.common.Version;
import com.pelrerix.cspm.common.support.FileUtil;
import com.pelrerix.cspm.common.support.LoggingConfig;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * This class is for creating SecurityManager instances.
 */
public class SecurityManagerFactory
{
    private static final Logger logger = LoggingConfig.getLogger();
    /**
     * Substituted for the CIPHER_MODE token in key file names; createKeyInfo also compares against
     * encryptMode to set the KeyInfo encrypt flag.
     */
    private static String encryptMode = "Encrypt";
    private static String decryptMode = "Decrypt";
    /**
     * replaceAll treats this as a regular expression, and since it has no special characters it
     * matches literally.
     */
    private static String cipherModeToken = "CIPHER_MODE";
    /**
     * Configuration map keys whose values are key table file name templates.
     */
    private static String serverFixedKeyTableName = "serverFixedKeyTable";
    private static String serverDynamicKeyTableName = "serverDynamicKeyTable";
    private static String clientFixedKeyTableName = "clientFixedKeyTable";
    private static String clientDynamicKeyTableName = "clientDynamicKeyTable";
    private static int blockSize = 16;
    private boolean initialized = false;
    /**
     * Filled by initKeyInfo and copied into the managers the select methods build. Each stays null
     * until then, or for good if the map lacks that table's key.
     */
    private KeyInfo serverEncryptFixedKeyInfo = null;
    private KeyInfo serverEncryptDynamicKeyInfo = null;
    private KeyInfo serverDecryptFixedKeyInfo = null;
    private KeyInfo serverDecryptDynamicKeyInfo = null;
    private KeyInfo clientEncryptFixedKeyInfo = null;
    private KeyInfo clientEncryptDynamicKeyInfo = null;
    private KeyInfo clientDecryptFixedKeyInfo = null;
    private KeyInfo clientDecryptDynamicKeyInfo = null;
    private byte[] keyBuffer;
    private byte[] ivBuffer;

    /**
     * Constructor - does nothing
     */
    public SecurityManagerFactory()
    {
        // Delegates to the private constructor, which leaves the factory uninitialized with all
        // KeyInfo fields null.
        this(false);
    }
    
    /**
     * Creates eight KeyInfo objects, one encrypt and one decrypt for each of the four tables. Call
     * order matters through KeyInfo's file name cache: the first call for a given file name
     * decides the object stored for it.
     */
    private void initKeyInfo(HashMap configMap) {
    	  //create KeyInfo objects.
        this.serverEncryptFixedKeyInfo = createKeyInfo( configMap, serverFixedKeyTableName, true, encryptMode);

        // The guard keeps the message, including the KeyInfo toString, from being built unless
        // fine logging is on; a null KeyInfo prints as "null".
        if (LoggingConfig.fineLoggable) 
        {
            logger.fine("SecurityManagerFactory.init server encrypt fixed key info:" + serverEncryptFixedKeyInfo);
        }
        this.serverEncryptDynamicKeyInfo = createKeyInfo(configMap, serverDynamicKeyTableName, false, encryptMode);
        if (LoggingConfig.fineLoggable) 
        {
            logger.fine("SecurityManagerFactory.init server encrypt dynamic key info:" + serverEncryptDynamicKeyInfo);
        }

        this.clientEncryptFixedKeyInfo = createKeyInfo(configMap, clientFixedKeyTableName, true, encryptMode);
        if (LoggingConfig.fineLoggable) 
        {
            logger.fine("SecurityManagerFactory.init client encrypt fixed key info:" + clientEncryptFixedKeyInfo);
        }
        this.clientEncryptDynamicKeyInfo = createKeyInfo(configMap, clientDynamicKeyTableName, false, encryptMode);
        if (LoggingConfig.fineLoggable) 
        {
            logger.fine("SecurityManagerFactory.init client encrypt dynamic  key info:" + clientEncryptDynamicKeyInfo);
        }
        
        //decryption keys.
        this.serverDecryptFixedKeyInfo = createKeyInfo( configMap, serverFixedKeyTableName, true, decryptMode);
        if (LoggingConfig.fineLoggable) 
        {
            logger.fine("SecurityManagerFactory.init server decrypt fixed key info:" + serverDecryptFixedKeyInfo);
        }
        this.serverDecryptDynamicKeyInfo = createKeyInfo(configMap, serverDynamicKeyTableName, false, decryptMode);
        if (LoggingConfig.fineLoggable) 
        {
            logger.fine("SecurityManagerFactory.init server decrypt dynamic key info:" + serverDecryptDynamicKeyInfo);
        }

        this.clientDecryptFixedKeyInfo = createKeyInfo(configMap, clientFixedKeyTableName, true, decryptMode);
        if (LoggingConfig.fineLoggable) 
        {
            logger.fine("SecurityManagerFactory.init client decrypt fixed key info:" + clientDecryptFixedKeyInfo);
        }

        this.clientDecryptDynamicKeyInfo = createKeyInfo(configMap, clientDynamicKeyTableName, false, decryptMode);
        if (LoggingConfig.fineLoggable) 
        {
            logger.fine("SecurityManagerFactory.init client decrypt dynamic  key info:" + clientDecryptDynamicKeyInfo);
        }

    }
    
    /**
     * Example: "keys/CIPHER_MODE.tbl" with "Encrypt" becomes "keys/Encrypt.tbl". Every occurrence
     * is replaced, a name without the token comes back unchanged, and a null name or mode gives
     * null.
     */
    private static String replaceCipherMode(String fileName, String mode)
    {
        String newName = null;
        if (fileName != null && mode != null)
        {
            newName = fileName.replaceAll(cipherModeToken, mode);
        }
        return newName;
    }
    
    /**
     * Returns null when the map has no entry for keyName, so the matching field stays null.
     */
    private KeyInfo createKeyInfo(HashMap configMap, String keyName, boolean isFixed, String mode)
    {
        KeyInfo keyInfo = null;
        if (configMap.containsKey(keyName))
        {
            // A template without CIPHER_MODE yields the same file name for both modes.
            // KeyInfo.getKeyInfo then returns the first KeyInfo cached under that name, carrying
            // that first call's encrypt flag.
            String keyFileName = replaceCipherMode((String) configMap.get(keyName), mode);
            byte[] keyBuffer = FileUtil.readBytes(keyFileName);
            // The encrypt flag is true only for the exact string "Encrypt".
            keyInfo = KeyInfo.getKeyInfo(keyBuffer, isFixed, keyFileName, mode.equals(encryptMode));
        }
        return keyInfo;
    }

    /**
     * Constructor - does nothing
     */
    private SecurityManagerFactory(boolean isManager)
    {
        this.initialized = false;
    }

    
    /**
     * Retrieves when the SecurityManagerFactory has been initialized.
     * @return Returns true if has been initialized.
     */
    private boolean isInitialized()
    {
        return this.initialized;
    }

    /**
     * Sets the SecurityManagerFactory to be initialized.
     */
    private void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    private static DefaultSecurityService sharedManager = null;

    /**
     * Retrieves the SecurityService that is shared by the factory.
     * @return the SecurityService that is shared by the factory.
     */
    private static SecurityService getSharedManager()
    {
        // Check, lock, check again: the second test stops two threads that both saw null from each
        // creating an instance.
        if (sharedManager == null)
        {
            synchronized (SecurityService.class)
            {
                if (sharedManager == null)
                {
                	sharedManager = new DefaultSecurityService(new SecurityManager());
                }
            }
        }

        return sharedManager;
    }

    private static volatile CryptoService sharedCipher = null;

    /**
     * Retrieves the CryptoService that is shared by the factory.
     * @return the CryptoService that is shared by the factory.
     */
    public static CryptoService getSharedCipher()
    {
        // The field is volatile, so a thread that skips the lock still sees a fully constructed
        // instance.
        if (sharedCipher == null)
        {
            synchronized (CryptoService.class)
            {
                if (sharedCipher == null)
                {
                    sharedCipher = new NativeCryptoService(new SecurityManager());
                }
            }
        }

        return sharedCipher;
    }

    private static volatile ServiceSecurityOperations sharedKeyManager = null;

    /**
     * Retrieves the ServiceSecurityOperations that is shared by the factory.
     * @return the ServiceSecurityOperations that is shared by the factory.
     */
    public static ServiceSecurityOperations getSharedKeyManager()
    {
        if (sharedKeyManager == null)
        {
            synchronized (ServiceSecurityOperations.class)
            {
                if (sharedKeyManager == null)
                {
                    sharedKeyManager = new NativeServiceManager(new SecurityManager());
                }
            }
        }

        return sharedKeyManager;
    }

    private static SecurityService serverManagerCache = null;

    /**
     * Retrieves the SecurityService that is shared by the factory.
     * @return the SecurityService that is shared by the factory.
     */
    private SecurityService getServerManager()
    {
        // The first call from any factory fixes the cached manager, so later factories, even with
        // other keys, receive that same object.
        if (serverManagerCache == null)
        {
            // While holding SecurityService.class, selectServerManager may take
            // SecurityManagerFactory.class, or re-enter SecurityService.class through
            // getSharedManager, which works because Java monitors are reentrant. Code that takes
            // both locks must take them in this order to avoid deadlock.
            synchronized (SecurityService.class)
            {
                if (serverManagerCache == null)
                {
                	serverManagerCache = selectServerManager(Version.VERSION_4_3_0);
                }
            }
        }

        return serverManagerCache;
    }
    
    private static ServerSecurityManager serverManagerImpl = null;
    
    private SecurityService selectServerManager(Version version)
    {
        // Versions before 4.3.0 get the shared SecurityService, which is built without any
        // KeyInfo.
        if ( version.isOlderThan(Version.VERSION_4_3_0)) {
        	return getSharedManager();
        }
    	
    	// The field is static, so every later caller gets the KeyInfo fields of whichever factory
    	// first reaches this point.
    	if ( serverManagerImpl == null )
        {
            synchronized (SecurityManagerFactory.class)
            {
                if ( serverManagerImpl == null )
                {
		    // These map keys must match the names ServerSecurityManager.loadKeyInfo reads. A null
		    // field is stored as a null value and read back as null.
		    HashMap config = new HashMap();
                    config.put("serverEncryptDynamicKeyInfo", serverEncryptDynamicKeyInfo);
                    config.put("serverEncryptFixedKeyInfo", serverEncryptFixedKeyInfo);
                    config.put("serverDecryptDynamicKeyInfo", serverDecryptDynamicKeyInfo);
                    config.put("serverDecryptFixedKeyInfo", serverDecryptFixedKeyInfo);
                    ServerSecurityManager sm = new ServerSecurityManager();
                    sm.loadKeyInfo(config);
                    // Assigned only after loadKeyInfo returns, so the field is set to a manager
                    // whose keys are already copied in.
                    serverManagerImpl = sm;                    
                }
            }
        }
        
        return serverManagerImpl;
    }

    private static ClientSecurityManager clientCipherImpl = null;
    
    private CryptoService selectClientCipher(Version version)
    {
        // Older versions get the shared CryptoService. Newer ones get a ClientSecurityManager
        // built once from the client KeyInfo fields.
        if ( version.isOlderThan(Version.VERSION_4_3_0)) {
            return getSharedCipher();
        }
        
        if ( clientCipherImpl == null )
        {
            synchronized (SecurityManagerFactory.class)
            {
                if ( clientCipherImpl == null )
                {
                    // Uses the same four client entries as selectClientKeyManager, but each
                    // manager gets its own map.
                    HashMap config = new HashMap();
                    config.put("clientEncryptDynamicKeyInfo", clientEncryptDynamicKeyInfo);
                    config.put("clientEncryptFixedKeyInfo", clientEncryptFixedKeyInfo);
                    config.put("clientDecryptDynamicKeyInfo", clientDecryptDynamicKeyInfo);
                    config.put("clientDecryptFixedKeyInfo", clientDecryptFixedKeyInfo);
                    ClientSecurityManager clientCipher = new ClientSecurityManager();
                    clientCipher.loadKeyInfo(config);
                    clientCipherImpl = clientCipher;
                }
            }
        }
        
        return clientCipherImpl;
    }

    private static ClientSecurityManager2 clientKeyManagerImpl = null;
    
    /**
     * Mirrors selectClientCipher but builds a ClientSecurityManager2 and caches it in a separate
     * static field.
     */
    private ServiceSecurityOperations selectClientKeyManager(Version version)
    {
        if ( version.isOlderThan(Version.VERSION_4_3_0)) {
        return getSharedKeyManager();
        }
        
        if ( clientKeyManagerImpl == null )
        {
            synchronized (SecurityManagerFactory.class)
            {
                if ( clientKeyManagerImpl == null )
                {
                    // These keys match the name fields declared in ClientSecurityManager2.
                    HashMap config = new HashMap();
                    config.put("clientEncryptDynamicKeyInfo", clientEncryptDynamicKeyInfo);
                    config.put("clientEncryptFixedKeyInfo", clientEncryptFixedKeyInfo);
                    config.put("clientDecryptDynamicKeyInfo", clientDecryptDynamicKeyInfo);
                    config.put("clientDecryptFixedKeyInfo", clientDecryptFixedKeyInfo);
                    ClientSecurityManager2 km = new ClientSecurityManager2();
                    km.loadKeyInfo(config);
                    clientKeyManagerImpl = km;
                }
            }
        }
        
        return clientKeyManagerImpl;
    }
}
