package com.pelrerix.cspm.client;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.security.NativeCryptoService;
import com.pelrerix.cspm.common.security.SecurityManagerFactory;
import com.pelrerix.cspm.common.support.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/**
 * Handles client login and key management with the CSPM server.
 *
 */
public final class KeyService extends EventService
{
    private AccountCache accountCache;
    /** When it's true, a rejected dynamic login falls back to a fixed key login */
    private boolean fallbackEnabled = false;

    /*************************
     * Constructor to initialize key fields
     */
    public KeyService()
    {
        this.accountCache = AccountCache.getInstance();
    }

    /**
     * True while a login holds the client service paused.
     */
    public static boolean isLoginInProgress()
    {
        return ClientService.suspended;
    }

    /**************************
     * The method to do a client login: a local login followed by a dynamic login to get
     * an updated key, or a fixed key login.
     *
     * @param client    The socket service
     * @return          Return true if SSL login is successful in the end
     */
    public final boolean login(Object client)
    {
        // The cast happens before the pause, so a wrong client type fails without leaving the
        // connection paused.
        ClientService conn = (ClientService) client;

        // Block other requests on the connection while logging in
        conn.pause();

        boolean loginResult = false;

        // Log in with existing key fetched from local db
        if (doLocalLogin())
        {
            // The system-ready flag is set here after a successful dynamic login. InitAgent waits
            // on that flag before starting services. A fixed-key login sets it only through a
            // successful AccountCache.insertContentKey. The fallback runs only after a 401
            // response has turned fallbackEnabled on.
            if ((loginResult = clientDynamicKeyLogin(client)) == true)
            {
                // Now, we have to flag system ready since it's the way to tell everything has been
                // started up in platform
                Configuration.setSystemReadyInd(true);
            }
            else if (fallbackEnabled == true)
            {
                // Key login not proceeded for success, make a fixed key login
                loginResult = clientFixedKeyLogin(client);
            }
        }
        else
        {
            /*
             * The following login tries fetch a key from login server such that SSL connection can
             * be established.
             */
            loginResult = clientFixedKeyLogin(client);
        }

        if (loginResult == true)
        {
            Logger2.logInfo("KeyService::login", "Login succeeded");
        }
        // Resume and unlock connection for others to proceed.
        conn.resume();
        return loginResult;
    }

    /**
     * Reconnect to the server, refreshes the systemReady flag just in case we recover from a server
     * failure
     * 
     * @param client
     *            The socket service
     * @return true if the login succeeded
     */
    public final boolean reLogin(Object client)
    {
        // Set systemReadyInd as false temporarily so that heartbeat won't keep doing reconnection.
        Configuration.setSystemReadyInd(false);
        boolean loginResult = false;

        // A re-login always takes the fixed-key path. The ready flag becomes true again only
        // through a successful AccountCache.insertContentKey in that login, not in this method.
        loginResult = clientFixedKeyLogin(client);
        if (loginResult == true)
        {
            Logger2.logInfo("KeyService::login", "reLogin succeeded");
        }
        return loginResult;
    }

    /************************
     * Retrieve client configuration from Server when it's available.
     *
     * @param client
     */
    private boolean retrieveConfigurationFromServer(Object client)
    {
        ClientService conn = (ClientService) client;
        InputStream serverResponseStream = null;
        ArrayList connectParams = null;

        HashMap nameValuePairs = null;

        try
        {
            // Every server call here has two steps. First connect sends the full identification
            // map. Then the same map is cleared and reused for the request, which carries only the
            // command name and host address.
            nameValuePairs = buildRequestParams("getConfiguration", Configuration.pushbackServerPort, "java");

            // Establish SSL connection to Server
            connectParams = conn.openHttpsConnections(Configuration.serverList, "cspm/servlet/cspm", nameValuePairs);

            // Establish connection and read out the configuration
            nameValuePairs.clear();
            nameValuePairs.put("commandName", "getConfiguration");
            nameValuePairs.put("ipaddress", NetworkUtil.HOST_ADDRESS);

            serverResponseStream = conn.getInputStreamFromConnections(connectParams, nameValuePairs, null, null);

            // The response stream is handed to LogFileManager before the finally block closes it.
            new LogFileManager(serverResponseStream);
        }
        catch (Exception e)
        {
            Logger2.logWarning(
                    "KeyService::retrieveConfigurationFromServer",
                    "HTTPS operation did not complete successfully. Exception message: " + e.getMessage());
        }
        finally
        {
            closeConnections(serverResponseStream, connectParams);
        }

        Logger2.logInfo("KeyService::retrieveConfigurationFromServer", "End of configuration retrieval");
        // This returns true on every path, including after a failed HTTPS exchange.
        return true;
    }

    /***********************
     * The simple login. Retrieve fixed key from Server and store to local db record,
     * no dynamic keys are supported.
     *
     * @return true if the login succeeded or the daemon should stay online
     */
    private boolean clientFixedKeyLogin(Object client)
    {
        ClientService conn = (ClientService) client;
        InputStream serverResponseStream = null;
        HashMap serverResponseVals = null;
        String serverMessage = null;
        ArrayList connectParams = null;

        // For content client, platform is java
        String clientPlatform = "java";
        String serverPort = Configuration.pushbackServerPort;

        HashMap nameValuePairs = null;

        try
        {
            // Tell Server who I am
            nameValuePairs = buildRequestParams("clientLogin", serverPort, clientPlatform);

            // Pass the client token to server side for client specific key generation
            String clientToken = getClientToken();
            // The token is read before the account cache is reset below, so the value sent
            // is the one held before the reset.
            nameValuePairs.put("clientToken", clientToken);

            // Reset the account cache
            accountCache.resetCacheHashMap();

            // Establish SSL connection to Server
            connectParams = conn.openHttpsConnections(Configuration.serverList, "cspm/servlet/cspm", nameValuePairs);

            // Establish connection and read out the return codes and potential key
            nameValuePairs.clear();
            nameValuePairs.put("commandName", "clientLogin");
            nameValuePairs.put("ipaddress", NetworkUtil.HOST_ADDRESS);
            serverResponseStream = conn.getInputStreamFromConnections(connectParams, nameValuePairs, null, null);

            serverResponseVals = parseXmlStream(serverResponseStream);
        }
        catch (Exception e)
        {
            Logger2.logWarning("KeyService::clientFixedKeyLogin", "HTTPS operation did not complete successfully: "
                    + e.getMessage() + ". Server message: " + serverMessage);
            // A network or parse failure returns false here. The dynamic login instead keeps the
            // daemon online on such failures.
            return false;
        }
        finally
        {
            closeConnections(serverResponseStream, connectParams);
        }

        // Get return code as 400/401.
        String loginResult = (String) serverResponseVals.get("errorCode");
        // Outcomes: "400" with a key stores the key and returns true if the insert succeeds. "400"
        // without a key returns true. Any code other than 400 or 401 returns true. "401", a
        // missing code, or a failed insert returns false.
        if (loginResult != null && loginResult.equals("400"))
        {
            String contentKey = (String) serverResponseVals.get("contentKey");
            if (contentKey != null)
            {
                if (CryptoManager.getFipsInstance().isFipsAvailable() == true)
                {
                    // Hook up point for fips mode.
                }
            }

            if (contentKey == null)
            {
                Logger2.logWarning("KeyService::clientFixedKeyLogin", "No key value detected");
                return true;
            }
            else
            {
                // The key-ready flag is set before the insert below, so it stays true even when
                // insertContentKey fails and false is returned. The new token is saved only after
                // a successful insert.
                Logger2.logFine("KeyService::clientFixedKeyLogin", "Error code: " + loginResult + ", Key: "
                        + "[hidden]");

                // Succeed. Get the new client token
                String newClientToken = (String) serverResponseVals.get("clientToken");

                // Set the flag to be true
                Configuration.setKeyReadyInd(true);

                // Set key into AccountCache and flush key into db file
                if (accountCache.insertContentKey(contentKey))
                {
                    // Save new token
                    accountCache.updateClientToken(newClientToken);
                    return true;
                }

            }
        }
        else if (loginResult != null && !loginResult.equals("401"))
        {
            String errorMessage = (String) serverResponseVals.get("errorMessage");
            Logger2.logWarning("KeyService::clientFixedKeyLogin", "Server message: " + errorMessage + ". Key is empty");
            return true;
        }

        return false;
    }

    /**************************
     * Do a client login again based on old key and server nodeID. The old key and client ID should
     * be already in cache
     *
     * @return false if the server rejected the login
     */
    private boolean clientDynamicKeyLogin(Object client)
    {
        ClientService conn = (ClientService) client;
        InputStream serverResponseStream = null;
        HashMap serverResponseVals = null;
        String contentKey = null;
        // This starts true, and only a 401 response turns it false.
        boolean loginSuccAlive = true;
        ArrayList connectParams = null;

        try
        {
            // Tell server who I am: dynamic login phase
            HashMap nameValuePairs = buildRequestParams("dynamicKeyClientLogin",
                    Configuration.pushbackServerPort,
                    "java");

            // Establish SSL connection to Server
            connectParams = conn.openHttpsConnections(Configuration.serverList, "cspm/servlet/cspm", nameValuePairs);

            // Read out return vals from server
            nameValuePairs.clear();
            nameValuePairs.put("commandName", "dynamicKeyClientLogin");
            nameValuePairs.put("ipaddress", NetworkUtil.HOST_ADDRESS);
            serverResponseStream = conn.getInputStreamFromConnections(connectParams, nameValuePairs, null, null);
            serverResponseVals = parseXmlStream(serverResponseStream);
        }
        catch (Exception e)
        {
            Logger2.logWarning("KeyService::clientDynamicKeyLogin", "HTTPS operation did not complete successfully, "
                    + "exception: " + e.getMessage() + ". Keep daemon online");
            // A failed exchange returns true to keep the daemon online. login then treats this as
            // success and sets the system-ready flag.
            return true;
        }
        finally
        {
            closeConnections(serverResponseStream, connectParams);
        }

        String loginResult = (String) serverResponseVals.get("errorCode");
        // The token is saved below for every parsed response, including 401 and unknown codes. It
        // may be null if the response holds none.
        String clientToken = (String) serverResponseVals.get("clientToken");

        // On 400 the stored key changes only when a non-empty key arrives. A zero-length key keeps
        // the current one.
        if ("400".equals(loginResult))
        {
            // Refresh the contents and flush to db file
            contentKey = (String) serverResponseVals.get("contentKey");
            // Dynamic key value could be zero length.
            if (contentKey != null && contentKey.length() != 0)
            {
                if (CryptoManager.getFipsInstance().isFipsAvailable() == true)
                {
                    // Hook up point for fips mode.
                }

                accountCache.updateContentKey(contentKey);
            }
        }
        else if ("401".equals(loginResult))
        {
            Logger2.logWarning(
                    "KeyService::clientDynamicKeyLogin",
                    "Server rejected client login with errorCode 401. "
                            + "Possible cause: db file, .cspmclient.dat is out of synch with the Server");

            // This enables the fixed-key fallback in login for this instance. Nothing in this
            // class sets it back to false.
            fallbackEnabled = true;
            loginSuccAlive = false;
        }

        // Save new token
        accountCache.updateClientToken(clientToken);

        Logger2.logFine("KeyService::clientDynamicKeyLogin", "Error code: " + loginResult + ", Key: "
                + (contentKey != null ? "[hidden]" : null));

        return loginSuccAlive;
    }

    /****************************
     * Client local login with a cached key and client Id. This operation
     * won't trigger any network activity.
     *
     * @return false if problem
     */
    private boolean doLocalLogin()
    {
        try
        {
            // Local login needs both a loadable cache file and matching fingerprints. Any
            // exception, including a null fingerprint string, counts as failure.
            if (accountCache.loadCacheFromFile() == true)
            {
                if (Configuration.cacheEnabled)
                {
                    // The result is discarded; only the call itself matters before the cache
                    // contents are read and the wait is ended.
                    CacheAgent.getInstance();
                    accountCache.getCacheContents();

                    // We have loaded stored headers, end the wait.
                    CacheAgent.cancelSave();
                }

                // The key-ready flag is set as soon as the file loads and before the fingerprint
                // check. It therefore stays true even when the fingerprints mismatch and false is
                // returned.
                Configuration.setKeyReadyInd(true);

                // The login succeeds only if the fingerprints of this machine match the stored ones.
                NativeCryptoService cryptoMgr = (NativeCryptoService) SecurityManagerFactory.getSharedCipher();
                String newLocalMachineFingerPrints = cryptoMgr.getNodeIdXml("");
                String storedLocalMachineFingerPrints = accountCache.getFingerPrintsFromCache();

                // This is exact string equality, so any difference in the generated XML counts as
                // a mismatch.
                if (newLocalMachineFingerPrints.equals(storedLocalMachineFingerPrints))
                {
                    Logger2.logInfo("KeyService::doLocalLogin", "Local login succeeded");
                    return true;
                }
                else
                {
                    Logger2.logWarning("KeyService::doLocalLogin", "Fingerprints mismatch");
                }
            }
        }
        catch (Exception e)
        {
            Logger2.logWarning("KeyService::doLocalLogin", "Exception message: " + e.getMessage());
        }

        Logger2.logInfo("KeyService::doLocalLogin", "Local login not succeeded");
        return false;

    }

    /********************
     * Client login method for initial login
     * @return boolean
     */
    public final boolean clientLogin()
    {
        // Unlike the other logins, this one opens its own HttpService and uses the agent port. It
        // passes no platform, so no clientType is sent.
        HttpService conn = new HttpService();
        InputStream serverResponseStream = null;
        ArrayList connectParams = null;
        try
        {
            // Tell server who I am at client login phase
            HashMap nameValuePairs = buildRequestParams("clientLogin", Configuration.cspmAgentPort, null);
            // Establish SSL connection to Server
            connectParams = conn.openHttpsConnections(Configuration.serverList, "cspm/servlet/cspm", nameValuePairs);

            // Establish connection and read out the return codes and potential key
            nameValuePairs.clear();
            nameValuePairs.put("commandName", "clientLogin");
            nameValuePairs.put("ipaddress", NetworkUtil.HOST_ADDRESS);
            serverResponseStream = conn.getInputStreamFromConnections(connectParams, nameValuePairs, null, null);

            EventXmlParser eventXmlParser = new EventXmlParser(serverResponseStream);
            eventXmlParser.parseEvent();

            HashMap serverResponseVals = eventXmlParser.getResults();
            String loginResult = (String) serverResponseVals.get("errorCode");

            // Get return code as 400/401.
            if ("400".equals(loginResult))
            {
                // Correct login, use received key value
                AccountCache accountCache = AccountCache.getInstance();

                String contentKey = (String) serverResponseVals.get("contentKey");

                if (contentKey != null)
                {
                    if (CryptoManager.getFipsInstance().isFipsAvailable() == true)
                    {
                        // Hook up point for fips mode
                    }
                }
                // The insert result is not checked, so true is returned whenever the code is 400.
                accountCache.insertContentKey(contentKey);
                Logger2.logInfo("KeyService::login", "Login succeeded");
                return true;
            }
            else
            {
                String errorMessage = (String) serverResponseVals.get("errorMessage");
                Logger2.logSevere("KeyService::login", "Failed to proceed server login, message: " + errorMessage
                        + ", error code: " + loginResult);
            }
        }
        catch (Exception e)
        {
            Logger2.logSevere("KeyService::login", "Failed to proceed the operation: " + e.getMessage());
            return false;
        }
        finally
        {
            closeConnections(serverResponseStream, connectParams);
        }

        return false;
    }

    /*************************
     * Build parameters for key related servers handler to a http request
     * @param action
     * @param serverPort
     * @param platform
     * @return built parameters
     */
    private HashMap buildRequestParams(String action, String serverPort, String platform)
    {
        // The keys sent are commandName, port, nodeid, version, enablefips and the system
        // properties. clientType is added only when a platform is given.
        HashMap nameValuePairs = new HashMap<>();

        // Tell Server who I am
        nameValuePairs.put("commandName", action);
        nameValuePairs.put("port", serverPort);
        nameValuePairs.put("nodeid", getLocalServerFingerPrints());
        nameValuePairs.put("version", Configuration.clientVersion);

        nameValuePairs.put("enablefips", isFipsEnabled());

        // Get system properties
        addSystemProperties(nameValuePairs);

        if (platform != null)
        {
            nameValuePairs.put("clientType", platform);
        }
        else
        {
            // The map is new, so addSystemProperties is the only earlier step that could have put
            // a clientToken entry in it.
            nameValuePairs.remove("clientToken");
        }
        return nameValuePairs;
    }

    /**
     * @param in
     * @return
     * @throws IOException
     * @throws SAXException
     */
    private static HashMap parseXmlStream(InputStream in)
            throws IOException, SAXException
    {
        SAXParser parser = new SaxParserHolder().getParser();
        // A fresh handler per call keeps response values from one parse out of the next.
        XmlStreamHandlerForKeyMgm handler = new XmlStreamHandlerForKeyMgm();
        parser.parse(in, handler);
        return handler.getResponseValues();
    }

    /**
     * @param in
     * @return
     */
    private static HashMap parseXmlString(String in)
            throws IOException, SAXException
    {
        SAXParser parser = new SaxParserHolder().getParser();
        XmlStreamHandlerForKeyMgm handler = new XmlStreamHandlerForKeyMgm();
        parser.parse(in, handler);
        return handler.getResponseValues();
    }

    /****************************
     * Compare the versions between local db file extracted version and that from configuration
     *
     * @param configVers
     * @return
     */
    private boolean isVersionNewer(String configVers)
    {
        // This is a lexicographic String comparison, not a numeric one. For example, "10.0"
        // compares below "9.0", so it is not treated as newer. Equal versions return false.
        if (configVers.compareTo(AccountCache.getStoredVersion()) > 0)
        {
            return true;
        }

        return false;
    }

    /***********************
     * Agent service to request account based on target and alias
     * update cache from inputs of server response, and return the Account object to EEM
     *
     * @param client
     * @param request Received account object
     * @param executionId The request's execution id
     * @return The request account object with new contentKey, or null if failed
     */
    public synchronized final Account updateCacheFromAccountRetrieval(Object client, Account request, String executionId)
    {
        // Check whether I can update cache

        if (accountCache.waitTimeExpiredForCacheEntry())
        {
            Logger2.logWarning("KeyService::updateCacheFromAccountRetrieval",
                    "Wait time for cache entry expired, Cache is not updated for account Id: " + request.getAccountID()
                            + " Target alias: " + request.getTargetAlias());
            return null;
        }

        // The method is synchronized, so on one instance the expiry check, key update, cache
        // insert and re-encryption never interleave.
        ClientService conn = (ClientService) client;
        boolean connectionPaused = false;
        Account cachedAccount = null;

        // empty value check
        if (request.getContentKey() != null && request.getContentKey().length() > 0)
        {
            // Block new service requests on the connection
            conn.pause();

            // This records that pause was called, so the resume at the end runs only when it
            // was.
            connectionPaused = true;
            Logger2.logInfo("KeyService::updateCacheFromAccountRetrieval", "About to update key");
            if (accountCache.updateContentKey(request.getContentKey()) == true)
            {
                // Notify CSPM server for key update
                notifyCSPMServerForKeyUpdate(conn, "complete");

                Logger2.logInfo("KeyService::updateCacheFromAccountRetrieval", "Update key completed");
            }
            else
            {
                // After a failed key update the server is told "error" and the connection is
                // resumed before returning null, so it is not left suspended.
                notifyCSPMServerForKeyUpdate(conn, "error");
                conn.resume();

                return null;
            }
        }

        // The cache insert depends on getAllowCaching, but the re-encryption below runs either
        // way.
        if (Configuration.getAllowCaching())
        {
            Logger2.logInfo("KeyService::updateCacheFromAccountRetrieval", "About to insert account record into cache");
            // Update account within cache
            accountCache.insertRecord(request);

        }

        // Re-encipher transient credential fields from account in cache using new key
        cachedAccount = reEncryptPasswd(request, executionId);

        if (connectionPaused)
        {
            // Unlock the connection
            conn.resume();
        }

        return cachedAccount;
    }

    /**
     * The connection stays suspended from before the key fetch until after the cache update. The
     * event status becomes true only when the new key is stored; otherwise it is left unchanged.
     */
    public final void processUpdateKeyNotif(Object client, EventInterface event)
    {
        ClientService conn = (ClientService) client;
        // Block new service requests on the connection
        conn.pause();
        HashMap serverResponseVals = new HashMap<>();
        ArrayList connectParams = null;

        InputStream serverResponseStream = null;
        try
        {

            // Request the server key
            HashMap nameValuePairs = buildRequestParams("getRequestServerKey",
                    Configuration.pushbackServerPort,
                    "java");

            // Establish SSL connection to Server
            connectParams = conn.openHttpsConnections(Configuration.serverList, "cspm/servlet/cspm", nameValuePairs);

            // Read out return vals from server
            nameValuePairs.clear();
            nameValuePairs.put("commandName", "getRequestServerKey");
            nameValuePairs.put("ipaddress", NetworkUtil.HOST_ADDRESS);
            serverResponseStream = conn.getInputStreamFromConnections(connectParams, nameValuePairs, null, null);

            serverResponseVals = parseXmlStream(serverResponseStream);
        }
        catch (Exception e)
        {
            Logger2.logSevere("KeyService::processUpdateKeyNotif", "HTTPS operation did not complete successfully "
                    + e.getMessage());
            // The early return skips the resume at the end, so it is done here. The finally block
            // only closes the stream and connection.
            conn.resume();
            return;
        }
        finally
        {
            closeConnections(serverResponseStream, connectParams);
        }

        String loginResult = (String) serverResponseVals.get("errorCode");
        if ("400".equals(loginResult))
        {
            String newKey = (String) serverResponseVals.get("contentKey");
            if (updateCacheFromKeyChangeNotif(newKey) == true)
            {
                event.setOperationStatus(true);
                Logger2.logInfo("KeyService::processUpdateKeyNotif", "New key update succeeded");
            }
            Logger2.logFine("KeyService::processUpdateKeyNotif", "Error code: " + loginResult + ", Key: "
                    + (newKey != null ? "[hidden]" : null));
        }
        else
        {
            Logger2.logWarning("KeyService::processUpdateKeyNotif",
                    "Got error code from Server: " + loginResult + ", no key is updated");
        }

        // Resume and unlock connection for others to proceed.
        conn.resume();
    }

    /********************
     * Request the new key from Server
     * @return String
     */
    public final String requestServerKey()
    {
        // This uses its own HttpService rather than the caller's connection, so nothing is
        // suspended. It reports "complete" only when updateContentKeyForAgent succeeds, and
        // "failed" otherwise.
        HttpService conn = new HttpService();
        HashMap serverResponseVals = new HashMap<>();
        ArrayList connectParams = null;

        InputStream serverResponseStream = null;
        try
        {
            // Request the server key
            HashMap nameValuePairs = buildRequestParams("getRequestServerKey",
                    Configuration.pushbackServerPort,
                    "java");

            // Establish SSL connection to Server
            connectParams = conn.openHttpsConnections(Configuration.serverList, "cspm/servlet/cspm", nameValuePairs);

            // Read out return vals from server
            nameValuePairs.clear();
            nameValuePairs.put("commandName", "getRequestServerKey");
            nameValuePairs.put("ipaddress", NetworkUtil.HOST_ADDRESS);
            serverResponseStream = conn.getInputStreamFromConnections(connectParams, nameValuePairs, null, null);

            serverResponseVals = parseXmlStream(serverResponseStream);
        }
        catch (Exception e)
        {
            Logger2.logSevere("KeyService::processUpdateKeyNotif", "HTTPS operation did not complete successfully "
                    + e.getMessage());
            return "failed";
        }
        finally
        {
            closeConnections(serverResponseStream, connectParams);
        }

        String loginResult = (String) serverResponseVals.get("errorCode");
        if ("400".equals(loginResult))
        {
            String newKey = (String) serverResponseVals.get("contentKey");
            if (accountCache.updateContentKeyForAgent(newKey) == true)
            {
                Logger2.logInfo("KeyService::processUpdateKeyNotif", "New key update successfully");
                return "complete";
            }
        }
        else
        {
            Logger2.logWarning("KeyService::processUpdateKeyNotif", "Got error code from Server: " + loginResult
                    + ", key is not updated");
        }
        return "failed";
    }

    /************************
     * Effectuate the stored key update in local db file given the new key
     * @param newKey
     * @return
     */
    private boolean updateCacheFromKeyChangeNotif(String newKey)
    {
        if (accountCache.updateContentKey(newKey) == false)
        {
            return false;
        }

        Logger2.logInfo("KeyService::updateCacheFromKeyChangeNotif", "Update key in Cache completed");
        return true;
    }

    /***********************
     * Send key acknowledge to CSPM server
     */
    private void notifyCSPMServerForKeyUpdate(ClientService conn, String status)
    {
        HashMap serverResponseVals = new HashMap<>();
        ArrayList connectParams = null;

        try
        {

            // Tell server who I am: acknowledge key arrival
            HashMap nameValuePairs = buildRequestParams("acknowledgeKey", Configuration.pushbackServerPort, "java");

            // Pass the client token to server side for client specific key generation
            String clientToken = getClientToken();
            // The token and status go in the connect parameters, and the status is also passed to
            // post.
            nameValuePairs.put("clientToken", clientToken);
            nameValuePairs.put("status", status);

            // Establish SSL connection to Server
            connectParams = conn.openHttpsConnections(Configuration.serverList, "cspm/servlet/cspm", nameValuePairs);

            nameValuePairs.clear();
            nameValuePairs.put("commandName", "acknowledgeKey");
            nameValuePairs.put("ipaddress", NetworkUtil.HOST_ADDRESS);

            conn.postToConnections(connectParams, nameValuePairs, status, null, null, "httpsPostForKeyUpdate", null);

            Logger2.logInfo("KeyService::notifyCSPMServerForKeyUpdate", "Complete HTTPS POST operation");
        }
        catch (Exception e)
        {
            Logger2.logSevere("KeyService::notifyCSPMServerForKeyUpdate",
                    "HTTPS operation did not complete successfully, message " + e.getMessage());
        }
        finally
        {
            // No response stream is opened in this method, so only the connection parameters are
            // closed.
            closeConnections(null, connectParams);
        }
    }

    /*****************************
     * Re-format the password value with the most recent key before return back to the application
     * layer.
     *
     * @param account
     * @param executionId
     * @return
     */
    private Account reEncryptPasswd(Account account, String executionId)
    {
        // The caller gets whatever getAccountWithCurrentKey returns, which may be a different
        // object from the one passed in.
        account = accountCache.getAccountWithCurrentKey(account, executionId);

        Logger2.logInfo("KeyService::reEncryptPasswdToSend", "Re-encrypt passwd completed");
        return account;
    }

    /***************************
     * Get a time stamp for log information
     *
     * @return current time in milliseconds
     */
    private static String getMilliSecTimeStamp()
    {
        String milliSecTime = Long.toString(System.currentTimeMillis());
        Logger2.logFine("KeyService::getMilliSecTimeStamp", "The time stamp: " + milliSecTime);
        return milliSecTime;
    }
}
