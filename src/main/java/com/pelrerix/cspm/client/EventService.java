package com.pelrerix.cspm.client;

import com.pelrerix.cspm.common.ClientConstants;
import com.pelrerix.cspm.common.security.NativeCryptoService;
import com.pelrerix.cspm.common.security.SecurityManagerFactory;
import com.pelrerix.cspm.common.support.NetworkUtil;
import com.pelrerix.cspm.common.support.SystemInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Client-side handling of server events: cache cleanup, fingerprint reporting, re-login, and
 * posting results back to the CSPM server.
 */
public class EventService {

    /**
     * Node fingerprints, built once per process by getLocalServerFingerPrints and shared by every
     * instance.
     */
    private static String fingerprints = null;
    private static String statusComplete = "complete";
    private static String statusFailed = "failed";
    private static String statusCompleteXml = "<status>" + statusComplete + "</status>";
    private static String statusFailedXml = "<status>" + statusFailed + "</status>";
    private static String osNameWindows = "Windows";

    private static boolean flag;

    private static final AccountCache clientCacheManager = AccountCache.getInstance();

    // Handling security processing for CSPM service message
    private NativeCryptoService securityHandler;

    /**
     * Maps an event name to the command name posted back to the server. An event name not listed
     * here gives a null command name.
     */
    private static final HashMap methodNames = new HashMap();

    static {
        methodNames.put("cleanupCache", "httpsPostFroCleanupCache");
        methodNames.put("notifyScriptAddEvent", "httpsPostForGetScriptHashEvent");
        methodNames.put("getRequestServerKey", "httpsPostForKeyUpdate");
        methodNames.put("notifyGetFingerprintEvent", "httpsPostForGetFingerprint");
        methodNames.put("upgradePatch", "httpsPostForPatch");
    }

    /**
     * Add system specific info of the platform that client run the program on. System property looks like
     * ----------------------------------osname = Windows 2003
     * ----------------------------------osversion = 5.2
     * ----------------------------------osarch = x86
     * ----------------------------------clientToken = &lt;client token&gt;
     * ----------------------------------enablefips = true
     *
     * @param inputs The HashMap to add system properties
     */
    public static void addSystemProperties(HashMap inputs) {
        inputs.put("osname", SystemInfo.osName);
        inputs.put("osversion", SystemInfo.osVersion);
        inputs.put("osarch", SystemInfo.osArch);
        inputs.put("clientToken", clientCacheManager.getClientToken());
        // Added as the String "true" or "false", not a Boolean.
        inputs.put("enablefips", isFipsEnabled());
    }

    /**
     * Pauses and then resumes the ClientService.
     *
     * @param ref Parent that pauses and resumes the ClientService thread
     */
    public static void finishOperation(Object ref) {
        // ref must be a ClientService; any other type throws ClassCastException before the pause.
        final ClientService service = (ClientService) ref;
        service.pause();
        service.resume();
    }

    /**
     * This method retrieves the node fingerprints from local server and push to CSPM server. The result of the service is
     * indicated in the ei interface.
     *
     * @param contentKey    The current content key, which the post is made with
     * @param ref           Parent that spawned this thread
     * @param ei            Event interface to update about the status of this event
     */
    public final void processRetrieveFingerPrintNotif(final String contentKey, final Object ref, final EventInterface ei) {
        final ClientService clientService = (ClientService) ref;
        final HashMap inputs = new HashMap();
        ArrayList connections = null;
        securityHandler = (NativeCryptoService) SecurityManagerFactory.getSharedCipher();
        String fingerprints = getLocalServerFingerPrints();
        // The literal string "null" is rejected as well as a null reference.
        if ((fingerprints != null) && (!fingerprints.equals("null"))) {
            try {
                // Define the operation type for the set of URL that we are about to invoke
                inputs.put("commandName", "notifyGetFingerprintEvent");
                inputs.put("fingerprint", fingerprints);
                inputs.put("enablefips", isFipsEnabled());

                // Create https connections
                connections = clientService.openHttpsConnections(ClientConstants.serverList, "cspm/servlet/cspm", inputs);

                // Post to the URLs
                inputs.clear();
                inputs.put("commandName", "notifyGetFingerprintEvent");
                inputs.put("ipaddress", NetworkUtil.ipAddress);
                inputs.put("fingerprint", fingerprints);
                clientService.postToConnections(connections, inputs, null, contentKey, null, "httpsPostForGetFingerprint", null);

                Logger2.logInfo("EventService::processRetrieveFingerPrintNotif", "Complete HTTPS POST operation");
            } catch (Exception e) {
                Logger2.logSevere("EventService::processRetrieveFingerPrintNotif",
                        "HTTPS operation did not complete successfully");
                return;
            } finally {
                closeConnections(null, connections);
            }
        } else {
            Logger2.logWarning("EventService::processRetrieveFingerPrintNotif",
                    "Failed to retrieve node finger prints");
            return;
        }
        // Reached only when the POST succeeded. A failed POST or missing fingerprints leave the
        // status untouched.
        ei.setOperationStatus(true);
    }

    /**
     * This method retrieves the node fingerprints from local server and push to CSPM service. The result of the service is
     * indicated in the returned string.
     *
     * @param contentKey    The current content key, which the post is made with
     * @return String of service result
     */
    public final String retrieveFingerPrintNotifResult(String contentKey) {
        final HttpService httpService = new HttpService();
        final HashMap inputs = new HashMap();
        ArrayList connections = null;
        securityHandler = (NativeCryptoService) SecurityManagerFactory.getSharedCipher();
        String fingerprints = getLocalServerFingerPrints();
        if ((fingerprints != null) && (!fingerprints.equals("null"))) {
            try {
                // Define the operation type for the set of URL that we are about to invoke
                inputs.put("commandName", "notifyGetFingerprintEvent");
                inputs.put("fingerprint", fingerprints);
                inputs.put("enablefips", isFipsEnabled());

                // Create https connections
                connections = httpService.openHttpsConnections(ClientConstants.serverList, "cspm/servlet/cspm",
                        inputs);

                // Post to the URLs
                inputs.clear();
                inputs.put("commandName", "notifyGetFingerprintEvent");
                inputs.put("ipaddress", NetworkUtil.ipAddress);
                inputs.put("fingerprint", fingerprints);
                httpService.postToConnections(connections, inputs, null, contentKey, null, "httpsPostForGetFingerprint",
                        null);
                Logger2.logInfo("EventService::processRetrieveFingerPrintNotif", "Complete HTTPS POST operation");
            } catch (Exception e) {
                Logger2.logSevere("EventService::processRetrieveFingerPrintNotif",
                        "HTTPS operation did not complete successfully");
                return statusFailed;
            } finally {
                closeConnections(null, connections);
            }
        } else {
            Logger2.logWarning("EventService::processRetrieveFingerPrintNotif", "Failed to retrieve node finger prints");
            // statusFailed is also returned when the HTTPS operation fails.
            return statusFailed;
        }
        return statusComplete;
    }

    /**
     * Clean up just the accountId obtained from the EventProcessingThread.
     *
     * @param clientService The ClientService that spawned the calling thread
     * @param event        The clientEvent that contains the cached updates
     * @param ei           The EventInterface object
     */
    public final void cleanupAccount(Object clientService, ClientEvent event, EventInterface ei) {
        ArrayList scriptAuthIds = event.getScriptAuthorizationIDs();
        String accountNumId = event.getAccountNumId();
        String scriptId = event.getScriptId();
        // An empty script ID is passed to removeRecordsByIds as null.
        if (scriptId != null) {
            if (scriptId.isEmpty()) {
                scriptId = null;
            }
        }

        // Expects at least one entry in getEventIds; get(0) throws on an empty list before anything
        // is removed.
        Logger2.logInfo("EventService::cleanupAccount with caller.", "Event: " + event.getEventIds().get(0)
                + " About to cleanup scriptAuthIds=" + EventXmlParser.joinList(scriptAuthIds, ",")
                + " accountNumId=" + accountNumId + " scriptId=" + scriptId);
        clientCacheManager.removeRecordsByIds(scriptAuthIds, accountNumId, scriptId);

        // Posts the result back only when the caller asked for it; otherwise the message is set to
        // empty.
        if (ei.getNeedPostToServerFlag()) {
            // Notify server with result
            notifyCSPMServerForEventOperation((ClientService) clientService, event, statusCompleteXml);
        } else {
            ei.setEventProcessMessage("");
        }
        ei.setOperationStatus(true);
    }

    /**
     * Removes all the credential for all the account from the cache
     *
     * @param ei The EventInterface caller that called this object
     */
    public static void flushCache(EventInterface ei) {
        clientCacheManager.removeAllCredentials();
        ei.setEventProcessMessage("");
        ei.setOperationStatus(true);
    }

    /**
     * Handles a flush cache event by logging in to the CSPM server again
     *
     * @param ref Parent that pauses and resumes the ClientService thread
     * @param ei  The EventInterface caller that called this object
     */
    public static void processFlushCacheEvent(Object ref, EventInterface ei) {
        final ClientService clientService = (ClientService) ref;
        boolean successFlag = false;
        Logger2.logInfo("EventService::processFlushCacheEvent with caller.", "About to flush cache completely");
        KeyService keyService = new KeyService();
        // The re-login result alone decides the status. A failure is also printed to standard
        // output so it shows without the log.
        boolean result = keyService.reLogin(clientService);
        if (!result) {
            Logger2.logWarning("ClientService::reLoginToCSPMServer", "Failed to perform CSPM Server login");
            System.out.println("ClientService::reLoginToCSPMServer. Failed to perform CSPM Server relogin." +
                    " The daemon may be useless");
        } else {
            successFlag = true;
        }
        ei.setEventProcessMessage("");
        ei.setOperationStatus(successFlag);
    }

    /**
     * Removes the cached records of the event's script IDs and reserve fields for its script authorization ID.
     *
     * @param event The event that names the records to remove
     * @param ei    The EventInterface caller that called this object
     */
    public static void processCleanupCacheByIndividualId(ClientEvent event, EventInterface ei) {
        Account account = new Account();
        boolean returnVal = true;
        account.setScriptAuthorizationID(event.getScriptAuthorizationID());
        account.setReserve2Field(null);
        // Two passes over one Account: first by script ID with reserve2 null, then by reserve2
        // value with script ID null, each alongside the same script authorization ID. One failed
        // removal makes the status false, but the remaining removals still run.
        for (String scriptID : (ArrayList<String>) event.getScriptIds()) {
            account.setScriptId(scriptID);
            if (!clientCacheManager.removeRecordsByIndividualIds(account)) {
                returnVal = false;
            }
        }
        account.setScriptId(null);
        for (String accountNumId : (ArrayList<String>) event.getAccountNumIds()) {
            account.setReserve2Field(accountNumId);
            if (!clientCacheManager.removeRecordsByIndividualIds(account)) {
                returnVal = false;
            }
        }
        ei.setOperationStatus(returnVal);
        Logger2.logInfo("EventService::processCleanupCacheByIndividualId with caller.", "Event: "
                + event.getEventId() + " End of operation, status: " + returnVal);
    }

    /**
     * Waits up to 120 seconds while the ClientService is suspended.
     *
     * @return true if the wait time expired; otherwise false
     */
    public static boolean waitForHttpEntry() {
        // Counts only sleep time: 120 s is 6000 sleeps of 20 ms. Interrupts are swallowed and the
        // wait continues.
        int waitTime = 0;
        while (ClientService.suspended) {
            // Returns true on timeout, and false as soon as suspended is false, at once if it
            // already is.
            if (((waitTime / 1000) >= 120)) {
                Logger2.logWarning("EventService::waitTimeExpiredForHttpEntry", "Wait time for http entry expired");
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                // nothing
            }
            waitTime += 20;
        }
        return false;
    }

    /**
     * This method returns the node finger prints of the local server, with the application type added inside the
     * &lt;nodeid&gt; element.
     *
     * @return String The node finger prints
     */
    public final String getLocalServerFingerPrints() {
        if (fingerprints == null) {
            synchronized (EventService.class) {
                if (fingerprints == null) {
                    // Built once. If getNodeIdXml throws, the empty buffer is cached. If
                    // "</nodeid>" is absent, lastIndexOf gives -1 and insert throws, leaving the
                    // node XML cached without the application type. Either way fingerprints is
                    // non-null afterwards and is never rebuilt.
                    final StringBuilder fpbuffer = new StringBuilder(1024);
                    securityHandler = (NativeCryptoService) SecurityManagerFactory.getSharedCipher();

                    try {
                        String applicationType = "<applicationtype>" + ClientConstants.productName + "</applicationtype>";
                        fpbuffer.append(securityHandler.getNodeIdXml(""));
                        int fpIndex = fpbuffer.lastIndexOf("</nodeid>");
                        fpbuffer.insert(fpIndex, applicationType);
                    } catch (Exception e) {
                        Logger2.logWarning("EventService::getLocalServerFingerPrints", "Problem: " + e.getMessage());
                    }
                    if (ClientConstants.restartRequired) {
                        // Let's keep this log entry here so that at least one entry showing the finger prints
                        Logger2.logFine("EventService::getLocalServerFingerPrints", "Fingerprints: " + fpbuffer.toString());
                    }
                    fingerprints = fpbuffer.toString();
                }
            }
        }
        return fingerprints;
    }

    /**
     * Gets the clientToken associated to this object
     *
     * @return String clientToken
     */
    public static String getClientToken() {
        return clientCacheManager.getClientToken();
    }

    /**
     * This method is called to issue HTTPS POST to the CSPM server after an event is processed successfully.
     *
     * @param clientService Parent which spawned the calling thread
     * @param event         Specific request event
     * @param statusXml     Status to post to the server
     */
    private void notifyCSPMServerForEventOperation(final ClientService clientService, final ClientEvent event,
                                                   String statusXml) {
        final HashMap inputs = new HashMap();
        ArrayList connections = null;
        try {
            // Define the operation type for the set of URL that we are about to invoke
            inputs.put("commandName", methodNames.get(event.getEventName()));
            inputs.put("version", Configuration.clientVersion);
            inputs.put("nodeid", getLocalServerFingerPrints());
            inputs.put("clientToken", clientCacheManager.getClientToken());
            inputs.put("enablefips", isFipsEnabled());

            // Create https connections
            connections = clientService.openHttpsConnections(ClientConstants.serverList, "cspm/servlet/cspm",
                    inputs);

            // Post to the URLs
            inputs.clear();
            inputs.put("commandName", methodNames.get(event.getEventName()));
            inputs.put("ipaddress", NetworkUtil.ipAddress);
            clientService.postToConnections(connections, inputs, statusXml, event.getContentKey(), null,
                    (String) methodNames.get(event.getEventName()), null);

            Logger2.logInfo("EventService::notifyCSPMServerForEventOperation", "Complete HTTPS POST operation");
        } catch (Exception e) {
            Logger2.logSevere("EventService::notifyCSPMServerForEventOperation", "Event: " + event.getEventId() +
                    " HTTPS operation did not complete successfully, message " + e.getMessage());
        } finally {
            closeConnections(null, connections);
        }
    }

    /**
     * Checks to see if the Fips crypto type is in use
     *
     * @return a String value expressing whether FIPS compliant crypto type is in use
     */
    protected static String isFipsEnabled() {
        String cryptoType = Configuration.getCryptoType();
        // A missing crypto type counts as FIPS.
        if ((cryptoType == null) || (cryptoType.equals("CRYPTO_TYPE_FIPS"))) {
            return Boolean.toString(true);
        }
        return Boolean.toString(false);
    }

    /**
     * Closes the inputStream and turns off any pending InputStream connections
     *
     * @param inputStream   The InputStream that connection needs to be closed for
     * @param httpsUrlConns The https connection list that needs to be disconnected
     */
    protected static void closeConnections(InputStream inputStream, ArrayList httpsUrlConns) {
        // Close failures are ignored. The disconnect loop stops at the first failure, and the
        // caller's list is cleared either way.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
        }
        if (httpsUrlConns != null) {
            try {
                for (Object httpsUrlConn : httpsUrlConns) {
                    // Every element must be an HttpsURLConnection. Any other type throws
                    // ClassCastException, which ends the loop.
                    HttpsURLConnection httpsConn = (HttpsURLConnection) httpsUrlConn;
                    httpsConn.disconnect();
                }
            } catch (Exception e) {

            }
            httpsUrlConns.clear();
        }
    }
}
