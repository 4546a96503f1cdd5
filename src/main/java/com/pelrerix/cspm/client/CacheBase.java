/*
 * Base for the client's account cache: one map of entries guarded by the static cacheLock, a
 * static wait flag that callers poll for up to 120 seconds, and a static key-update timestamp.
 * Helpers build a cache key from an account's target alias and script name, and compare names with
 * case folding only on Windows. Another helper re-encrypts an account's password and XML block
 * from a dynamic key to the fixed key before it is sent. executeCacheFunction calls a public
 * method by name through reflection, turning parameter type names into classes.
 */
package com.pelrerix.cspm.client;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.support.SystemInfo;

public class CacheBase
{
    /**
     * Static, so a wait begun through one instance is seen by waitTimeExpiredForCacheEntry on
     * every instance.
     */
    private static boolean waiting = false;

    private synchronized void beginWait()
    {
        waiting = true;
    }

    private synchronized void endWait()
    {
        waiting = false;
    }

    /**
     * Polls every 20 ms while waiting is set and returns true once the counted time reaches 120000
     * ms, which is 6000 sleeps. It returns false as soon as the flag clears, or at once if the
     * flag was never set. Time is counted by adding 20 per loop, not read from the clock, so time
     * spent outside the sleeps is not included.
     */
    public boolean waitTimeExpiredForCacheEntry()
    {
        boolean timeExpired = false;
        int retryTime = 0;
        while (waiting)
        {
            if ((retryTime / 1000) >= 120) // 120 sec
            {
                Logger2.logWarning("CacheBase::waitTimeExpiredForCacheEntry", "Wait time: 120 seconds expired");
                timeExpired = true;
                break;
            }
            try
            {
                Thread.sleep(20);
            }
            catch (Exception e)
            {
                // ignore it
            }
            retryTime += 20;
        }
        return timeExpired;
    }

    /**
     * Holds System.currentTimeMillis() as a decimal string; null until refreshKeyUpdateTime is
     * first called.
     */
    private static String keyUpdateTime = null;
    protected static String getKeyUpdateTime()
    {
        return keyUpdateTime;
    }

    protected static void refreshKeyUpdateTime()
    {
        keyUpdateTime = Long.toString(System.currentTimeMillis());
        Logger2.logFine("CacheBase::setKeyUpdateTime", "Setup cache key update time: " + keyUpdateTime);
    }

    /**
     * Looks up a public method of object's class by name and by fully qualified parameter type
     * names, then invokes it with parameterValues. Type names go through Class.forName, so
     * primitive names such as "int" fail there. Any failure is logged and returns null, the same
     * result as a method that returns null. When either array is null, the lookup is for a
     * no-argument method.
     */
    public Object executeCacheFunction(Object object, String methodName, String[] parameterTypes,
            Object[] parameterValues)
    {
        Object result = null;
        int argsArrayLength = 0;
        Class[] args = null;

        if (parameterTypes != null && parameterValues != null)
        {
            // The counts must match only when both arrays are given; a mismatch returns null
            // before any lookup.
            if (parameterTypes.length != parameterValues.length)
            {
                Logger2.logWarning("CacheBase::executeCacheFunction", "Number of argument type mis-match argument value");
                return null;
            }
        }

        try
        {
            Class c = object.getClass();
            if (parameterTypes != null && parameterValues != null)
            {
                argsArrayLength = parameterTypes.length;
                args = new Class[argsArrayLength];
            }
            for (int i = 0; i < argsArrayLength; i++)
            {
                args[i] = Class.forName(parameterTypes[i]);
            }

            // Get method and invoke
            Method theMethod = c.getMethod(methodName, args);
            result = theMethod.invoke(object, parameterValues);
        }
        catch (Exception e)
        {
            Logger2.logWarning("CacheBase::executeCacheFunction", "Failed to execute function: " + methodName + ". Error message: "
                    + e.getMessage());
        }

        Logger2.logFine("CacheBase::executeCacheFunction", "End of execution of Cache function: " + methodName);
        return result;
    }

    public void resetCacheHashMap()
    {

        // Clearing under cacheLock means readers that also take the lock never see a partly
        // cleared map.
        synchronized (cacheLock)
        {
            cacheContents.clear();
        }
    }

    /**
     * Changes the given account in place and returns that same object. The password is opened
     * with dynamicKey (encryptDynamicKey), and that result is passed through encryptFixedKey. If a step fails,
     * the error code is set to "406" and the fields are set to the string "null". An exception is
     * only logged, so the account can come back partly changed.
     */
    protected static Account prepareAccountToSend(Account account, String dynamicKey, boolean includeXml)
    {
        try
        {
            // getFipsInstance is called before each CryptoManager step, and its return value is
            // not used.
            CryptoManager.getFipsInstance();
            // decrypt passed in password using passed in dynamic key
            String encryptedPassword = CryptoManager.encryptDynamicKey(account.getPassword(), dynamicKey);
            // The string "null" counts as a failure alongside a real null; it is the same marker
            // written into the fields on failure.
            if (encryptedPassword == null || encryptedPassword.equals("null"))
            {
                Logger2.logWarning("CacheBase::prepareAccountToSendNoSynch", "Failed to decrypt password");
                account.setErrorCode("406");
                account.setPassword("null");
                return account;
            }
            CryptoManager.getFipsInstance();
            account.setPassword(CryptoManager.encryptFixedKey(encryptedPassword));

            // decrypt XMLField (can generate XML associated with the password)
            // using dynamic key
            if (includeXml == false)
            {
                // When the XML field is not asked for, the XML block is always replaced by the "null"
                // marker.
                account.setXMLField("null");
                Logger2.logFine("CacheBase::prepareAccountToSendNoSynch", "Set XML block to null");
            }
            else
            {
                // Only a non-empty XML block that is not the "null" marker is re-encrypted;
                // anything else becomes "null".
                if ((account.getXMLField() != null) && (account.getXMLField().length() > 0) && !(account.getXMLField().equals("null")))
                {
                    CryptoManager.getFipsInstance();
                    String encryptedXML = CryptoManager.encryptDynamicKey(account.getXMLField(), dynamicKey);
                    // An XML failure also replaces the already converted password, so on this path
                    // neither field keeps a converted value.
                    if (encryptedXML == null || encryptedXML.equals("null"))
                    {
                        Logger2.logWarning("CacheBase::prepareAccountToSendNoSynch", "Failed to decrypt XMLField");
                        account.setErrorCode("406");
                        account.setPassword("null");
                        account.setXMLField("null");
                        return account;
                    }
                    CryptoManager.getFipsInstance();
                    account.setXMLField(CryptoManager.encryptFixedKey(encryptedXML));
                }
                else
                {
                    account.setXMLField("null");
                }
            }
        }
        catch (Exception e)
        {
            Logger2.logWarning("CacheBase::prepareAccountToSendNoSynch", "Exception :" + e.getMessage());
        }
        return account;
    }

    /**
     * Returns the map itself rather than a copy, so changes made through it affect the cache
     * directly.
     */
    public HashMap getCacheContents()
    {
        return cacheContents;
    }

    /**
     * Reads the token under cacheLock and turns a missing entry into an empty string.
     */
    public String getClientToken()
    {
        String clientToken = null;
        synchronized (cacheLock)
        {
            clientToken = (String) cacheContents.get(clientTokenField);
        }
        if (clientToken == null)
            clientToken = "";
        return clientToken;
    }

    public String getFingerPrintsFromCache()
    {
        Object fingerPrints = cacheContents.get(fingerprintsField);
        return ((String) fingerPrints);
    }

    /**
     * The key is the alias, "+", then the script name, with the script name lower-cased on
     * Windows. For example, alias "db1" and script "Reset.SH" give "db1+reset.sh" on Windows and
     * "db1+Reset.SH" elsewhere. Returns null if either part is null.
     */
    protected static String genKey(Account account)
    {
        if ((account.getTargetAlias() != null) && (account.getScriptName() != null))
        {
            if (SystemInfo.isWindows)
                return (account.getTargetAlias() + "+" + account.getScriptName().toLowerCase());
            else
                return (account.getTargetAlias() + "+" + account.getScriptName());
        }
        else
        {
            Logger2.logWarning("CacheBase::genKey", "Null key components");
            return null;
        }
    }

    /**
     * A null on either side never matches, even when both are null; case is ignored only on
     * Windows.
     */
    public static boolean matchTwoStringsByPlatform(String one, String two)
    {
        if ((one == null) || (two == null))
            return false;
        if (one.equals(two))
            return true;
        if (SystemInfo.isWindows)
        {
            if (one.equalsIgnoreCase(two))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * two is split on commas and each part is trimmed before comparing, so "a, B" matches "b" on
     * Windows but only "a" or "B" elsewhere.
     */
    protected static boolean matchesCommaList(String one, String two)
    {
        StringTokenizer tokens = new StringTokenizer(two, ",");
        while (tokens.hasMoreTokens())
        {
            String sourceToken = tokens.nextToken().trim();
            if (matchTwoStringsByPlatform(one, sourceToken))
                return true;
        }
        return false;
    }

    /**
     * Public and static, so one lock covers the map of every instance.
     */
    public static Object cacheLock = new Object();
    //
    // Cache entries
    //
    protected HashMap cacheContents = null;

    // Fixed set of keys
    private static String currentKeyField = "CURKEY";
    private static String previousKeyField = "PREVKEY";
    /**
     * Map keys under which the fingerprints and the client token are stored.
     */
    private static String fingerprintsField = "FINGERPRINTS";
    private static String clientTokenField = "CLIENT_TOKEN";
}
