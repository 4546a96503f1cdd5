package com.pelrerix.cspm.client;

/** CSPM Daemon client service.
 * Logs in to the CSPM server and handles the events it sends.
 */
public final class ClientService extends HttpService
    implements ClientListener {

    private EventDispatcher2 eventDispatcher =
        EventDispatcher2.getInstance();

    /**
     * Static, so pause and resume on any instance affect all of them.
     */
    public static boolean suspended = false;

    /** Create and initialize a ClientService and log in to the CSPM server.
     */

    public ClientService() {

        super((byte) 0);
        eventDispatcher.addListener(this);
        PatchUpgrader.init(Configuration.tmpDirectory);
        // The constructor does not return until login succeeds or the thread is interrupted.
        loginToCSPMServer();

    }

    //TODO: need to set timeout......
    private void loginToCSPMServer() {
        ClientLog.log("ClientService::loginToCSPMServer", "start");
        KeyService ks = new KeyService();
        // Retries once a second with no limit until interrupted. The failure message is printed
        // only while the shared loginAttempted flag is still false.
        while (!ks.login(this)) {
            ClientLog.log("ClientService::loginToCSPMServer", "!ks.login(this)");
            if (!Configuration.getLoginAttempted()) {
                ClientLog.log("ClientService::loginToCSPMServer", "Failed to perform CSPM Server login");
                System.out.println("ClientService::loginToCSPMServer. Failed to perform CSPM Server login");
                Configuration.setLoginAttempted(true);
            }

            try {
                // An interrupt ends the retries and is kept on the thread for its owner.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ClientLog.log("ClientService::loginToCSPMServer", "done");
    }

    /**
     * A single relogin attempt with no retry. False means the daemon stays logged out.
     */
    public boolean reLoginToCSPMServer() {
        KeyService ks = new KeyService();
        if (!ks.reLogin(this)) {
            ClientLog.log("ClientService::reLoginToCSPMServer", "Failed to perform CSPM Server login");
            System.out.println("ClientService::reLoginToCSPMServer. Failed to perform CSPM Server relogin. The daemon may be useless");
            return false;
        }

         return true;
    }

    // Remove all cached credentials through the event service
    public static void cleanupAllCacheCredentials(ClientEvent event, EventInterface ei) {
        EventService.flushCache(ei);
    }


    // Wait while the service is paused (as during a login), then pause and resume it
    public synchronized void startPolling() {
        // When waitForHttpEntry returns true, finishOperation is skipped.
        if(EventService.waitForHttpEntry())
            return;
        EventService.finishOperation(this);
    }

    /* update key if needed, unless a login is in progress
     */
    public synchronized void updateKey(EventInterface ei) {
        KeyService ks = new KeyService();
        // A key update requested during login is dropped, not queued.
        if (KeyService.isLoginInProgress()) {
            return;
        }
        ks.processUpdateKeyNotif(this, ei);
    }

    /* Generate Fingerprint of binary script
     * @param cmd: execution command
     *
     */
    public synchronized void handleScriptEvent(ClientEvent cmd, EventInterface ei) {
            AccountService as = new AccountService();
            Account act = new Account();

            AccountCache cache = AccountCache.getInstance();
            String key = cache.getCurrentKey();
            // Without a current key the event is silently ignored, and ei is not notified here.
            if(key == null)
                return;

            act.setContentKey(key);
            act.setScriptName(cmd.getScriptName());
            act.setScriptLocation(cmd.getScriptLocation());
            // The event id becomes the account ID.
            act.setAccountID(cmd.getEventId());
            act.setScriptId(cmd.getScriptId());

            as.generateScriptHash(act, this, ei);
  }



    /** Post this node's fingerprints to the CSPM server
     *
     */
    public synchronized void postFingerprints(EventInterface ei) {
        AccountCache cache = AccountCache.getInstance();
        String key = cache.getCurrentKey();
        if(key == null)
            return;
        EventService es = new EventService();
        es.processRetrieveFingerPrintNotif(key, this, ei);
    }

    /* Post cleanup cache confirm message to the server
     * cmd: event information
     * ei:  Event Interface of return event
     */
    public synchronized void cleanupCache(ClientEvent cmd, EventInterface ei) {
        AccountCache cache = AccountCache.getInstance();
        String key = cache.getCurrentKey();
        // Unlike postFingerprints, a null key is passed on without a check.
        cmd.setContentKey(key);
        EventService es = new EventService();
        es.cleanupAccount(this, cmd, ei);
    }


    /* fetch credentials from account provider
     * cmd: input event informaton
     * return: the retrieved account
     */
    public synchronized Account fetchAccount(ClientEvent cmd, String executionId) {
          AccountService as = new AccountService();
          return as.retrieveAccount(cmd, this, executionId);
    }


    //***interface of event dispatcher
    /* Handle a "flush" event from the CSPM Server by logging in again
     *
     * cmd: event data
     */
    public void flushCache(ClientEvent cmd, EventInterface ei) {
        EventService.processFlushCacheEvent(this, ei);
    }


    /* Event Message from CSPM Server
     * CSPM Server ask Daemon to remove individual entries from account cache
     */
    public void cleanupCacheByIndividualId(ClientEvent cmd, EventInterface ei) {
        EventService.processCleanupCacheByIndividualId(cmd, ei);
    }


    /*  Check for a pending patch and apply it if there is one
     */
     public synchronized void upgradePatch() {
         PatchUpgrader pu = new PatchUpgrader();
         pu.checkVersion();
         // Applies a patch only if checkVersion has just found a newer one.
         if (PatchUpgrader.isNewPatchAvailable())
             pu.getPatchFile();
     }

     public static void checkVersion() {
        PatchUpgrader pu = new PatchUpgrader();
        pu.checkVersion();
     }


     public static void getPatchFile() {
         PatchUpgrader pu = new PatchUpgrader();
         // Applies without checking first, unlike upgradePatch.
         pu.getPatchFile();
     }

    public void onStart() {
    }

    public void onStop() {
    }
    public synchronized void pause() {
        suspended = true;
    }

    public synchronized void resume() {
        suspended = false;
    }
}
