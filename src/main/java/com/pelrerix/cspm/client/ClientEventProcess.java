/*
 * Turns one server event message into a ClientEvent and hands it to the event dispatcher. The
 * constructor reads the whole stream and runs the text through CryptoManager, choosing the method
 * by the legacyDecrypt flag. It then parses the result as XML and copies known tag values into a
 * map, and buildEvent maps the server event type to a handler name and fills the event.
 * processEvent passes the event to EventDispatcher2 with this object as the EventInterface, whose
 * setters let the receiving side record the outcome for the caller to read. An instance serves one
 * message, since the stream is read to its end and closed.
 */
package com.pelrerix.cspm.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import lombok.SneakyThrows;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Parse the recevied events XML message. Setup ClientEvent and processEvent()

public final class ClientEventProcess implements EventInterface {
    /**
     * Consumed once by getDaemonEvent, which reads it to end of stream and closes it, so the
     * stream cannot be reused afterward.
     */
    private InputStream contentStream;
    private boolean operationStatus; // tells if the event was successfully processed
    private ClientEvent event;
    private boolean legacyDecrypt = false; // use the fixed-key decryption for the event contents
    /**
     * Outcome fields are filled through the setters below by whoever handles the event, and both
     * start unset for each instance.
     */
    private boolean needPostToServer = false;
    private String eventProcessMessage = null;

    private static final CryptoManager cipher = CryptoManager.getFipsInstance();
    private static final EventDispatcher2 eventDispatcher = EventDispatcher2.getInstance();
    private static final AccountCache accountCache = AccountCache.getInstance();

    /* map CSPM server event name to client event name */
    private static final HashMap eventHandlerNames = new HashMap();
    static {
        eventHandlerNames.put("updateRequestServerKey","getRequestServerKey");
        eventHandlerNames.put("notifyScriptAddEvent","notifyScriptAddEvent");
        eventHandlerNames.put("notifyGetFingerprintEvent", "notifyGetFingerprintEvent");

        eventHandlerNames.put("notifyCheckVersionEvent","upgradePatch");

        eventHandlerNames.put("notifyAccountUpdateEvent","cleanupCache");
        eventHandlerNames.put("notifyTargetAliasUpdateEvent","cleanupCache");
        eventHandlerNames.put("notifyDeleteTargetAlias","cleanupCache");
        eventHandlerNames.put("notifyScriptAuthDeleteEvent","cleanupCache");
        eventHandlerNames.put("notifyScriptAuthUpdateEvent","cleanupCache");
        eventHandlerNames.put("notifyScriptUpdateEvent","cleanupCache");
        eventHandlerNames.put("notifyDeleteRequestScript","cleanupCache");
        eventHandlerNames.put("notifyTargetServerUpdateEvent","cleanupCache");
        eventHandlerNames.put("notifyTargetApplicationUpdateEvent","cleanupCache");
        // The identity entry lets a batched cleanupCache event pass the lookup and reach the list
        // branch in buildEvent.
        eventHandlerNames.put("cleanupCache", "cleanupCache");

        eventHandlerNames.put("notifyDeleteRequestServer","flushCache");
        eventHandlerNames.put("notifyRemoveIndividualCacheEntry","cleanupCacheIndv");
        eventHandlerNames.put("notifyCleanupAllCacheCredentials","cleanupAllCacheCredentials");
        eventHandlerNames.put("sendClientPing","sendClientPing");
        eventHandlerNames.put("notifyGetClientLog", "getClientLog");
    }

    // Reads and parses the event from the given InputStream
    @SneakyThrows
    public ClientEventProcess(InputStream stream, boolean legacyDecrypt) {
        // get ClientEvent object; use this object to extract
        // all the fields necessary (name, method, etc.)
        this.contentStream = stream;
        // This must be assigned before getDaemonEvent runs, because that method reads the flag to
        // pick the crypto path.
        this.legacyDecrypt = legacyDecrypt;
        operationStatus = false;
        event = getDaemonEvent();  //Parse Xml Msg
        // A null result covers a missing type or id, an unmapped type, a cleanupCache event
        // without an authorization id, and a null crypto result. SneakyThrows lets the checked
        // Exception leave the constructor without a throws clause.
        if (event == null) {
            ClientLog.log("ClientEventProcess::init", "Faided to retrieve event contents");
            throw new Exception("Got null event contents from Server");
        }
            // These two events start out marked successful before processEvent runs. Every other
            // event stays false unless setOperationStatus(true) is called during dispatch.
            if (event.getEventName().equals("upgradePatch")
                || event.getEventName().equals("sendClientPing"))
                setOperationStatus(true);

    }
    // Empty instance without stream or event
    public ClientEventProcess() {
        // With no event, processEvent would dereference null, so an instance built this way is
        // only usable through its setters and getters.
        this.contentStream = null;
        this.legacyDecrypt = false;
        this.operationStatus = false;
        this.event = null;
    }

    //Process the Event .
    public boolean processEvent() {
            // This needs a non-null event, which the stream constructor guarantees by throwing
            // otherwise.
            ClientLog.trace("ClientEventProcess::processEvent", "The Event name: "
                 + event.getEventName() + " and Event id: " + event.getEventId());
            //The real work is done by EventDispatcher2
            eventDispatcher.dispatchEventWithCallback(event,this);
            // The returned value is whatever status was set by the time dispatchEventWithCallback
            // returns.
            return operationStatus;
    }

    //Parse Xml Msg to setup ClientEvent
    @SneakyThrows
    private ClientEvent getDaemonEvent() {

        // Built with this instance as its owner before parsing, then filled or discarded by
        // buildEvent.
        ClientEvent event = new ClientEvent(this);
        char buf[] = new char[1024];

        // read from stream
        InputStreamReader isr = new InputStreamReader(contentStream);
        // This is only an initial capacity; the builder grows for messages longer than 1024 chars.
        StringBuilder sb = new StringBuilder(1024); // buffer up to 1k
        int i;
         // keep reading from stream until EOF
        while((i = isr.read(buf, 0, 1024)) >= 0) {
                sb.append(buf, 0, i);
        }
        isr.close();
        String eventContents = sb.toString();

        ClientLog.trace("ClientEventProcess::getDaemonEvent", "Server contents read: " + eventContents);

        if (eventContents == null) {
            return null;
        }

        // need to decrypt first
        if (this.legacyDecrypt) {
             // The legacy path goes through the fixed-key method, and a null result ends parsing
             // with no event.
             eventContents = CryptoManager.decryptFixedKey(eventContents);
            if (eventContents == null) {
                ClientLog.log("ClientEventProcess::getDaemonEvent", "null event contents after decrypt from category #1");
                return null;
            }
        } else {
            // Otherwise the contents go through CryptoManager with the current key from
            // AccountCache, and a null result again ends parsing.
            eventContents = CryptoManager.encryptDynamicKey(eventContents, accountCache.getCurrentKey());
            if (eventContents == null) {
                ClientLog.log("ClientEventProcess::getDaemonEvent", "null event contents after decrypt");
                return null;
            }
        }

        ByteArrayInputStream istream = new ByteArrayInputStream(eventContents.getBytes());
        HashMap hm  = new HashMap();
        Document d = XmlDomParser.parseDocument(istream);

        // get the error code from the event
        NodeList nl = d.getElementsByTagName("errorCode");
        // Each tag below is read the same way: item(0) is the first matching element in document
        // order, or null when none exists. Only its first child's node value is kept, so an
        // element with no child is skipped and its key stays absent from the map.
        Node n = (Node)nl.item(0);
        if ((n != null) && (n.getFirstChild() != null)) {
            hm.put("errorCode", n.getFirstChild().getNodeValue());
        }

        // get the error message from the line
        nl = d.getElementsByTagName("errorMessage");
        n = (Node)nl.item(0);
        if ((n != null) && (n.getFirstChild() != null)) {
                hm.put("errorMessage", n.getFirstChild().getNodeValue());
        }

        // get the command name
        nl = d.getElementsByTagName("commandName");
        n = (Node)nl.item(0);
        if ((n != null) && (n.getFirstChild() != null)) {
            hm.put("commandName", n.getFirstChild().getNodeValue());
        }

        // get the event ID
            nl = d.getElementsByTagName("eventId");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("eventId", n.getFirstChild().getNodeValue());
            }

        // get the event type
            nl = d.getElementsByTagName("eventType");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("eventType", n.getFirstChild().getNodeValue());
            }

        // get the content key
            nl = d.getElementsByTagName("contentKey");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("contentKey", n.getFirstChild().getNodeValue());
            }
            //get account id
            nl = d.getElementsByTagName("accountid");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("accountid", n.getFirstChild().getNodeValue());
            }
            //get password
            nl = d.getElementsByTagName("password");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("password", n.getFirstChild().getNodeValue());
            }
            //get executionUID
            nl = d.getElementsByTagName("executionUID");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("executionUID", n.getFirstChild().getNodeValue());
            }
            //get script authorization ID
            nl = d.getElementsByTagName("scriptAuthorizationID");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("scriptAuthorizationID", n.getFirstChild().getNodeValue());
            }
            //get script name
            nl = d.getElementsByTagName("name");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    // The element named name is stored under the map key scriptName, so buildEvent
                    // looks it up by that key.
                    hm.put("scriptName", n.getFirstChild().getNodeValue());
            }
            //get script location
            nl = d.getElementsByTagName("filePath");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("scriptFilePath", n.getFirstChild().getNodeValue());
            }

            //get script ID
            nl = d.getElementsByTagName("ID");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    // The ID tag is stored as scriptID, but a scriptID tag read further down
                    // overwrites it when present.
                    hm.put("scriptID", n.getFirstChild().getNodeValue());
            }

            //polling indicator and account numerical ID
            nl = d.getElementsByTagName("pollServer");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("pollServer", n.getFirstChild().getNodeValue());
            }
            nl = d.getElementsByTagName("accountNumericalID");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("accountNumericalID", n.getFirstChild().getNodeValue());
            }
            nl = d.getElementsByTagName("scriptID");
            n = (Node)nl.item(0);
            if ((n != null) && (n.getFirstChild() != null)) {
                    hm.put("scriptID", n.getFirstChild().getNodeValue());
            }


        // set fields for event object
        return buildEvent(event,hm);
    }

    /**
     * Fills evt from hm and returns it, or null when eventType or eventId is missing, the type is
     * unmapped, or a cleanupCache handler lacks an authorization id.
     */
    public static ClientEvent buildEvent(ClientEvent evt, HashMap hm) {
        // Both the type and the id must be present; for example, a message with eventType
        // notifyAccountUpdateEvent but no eventId yields null.
        String eventType = (String)hm.get("eventType");
        String eventId = (String)hm.get("eventId");
        ClientLog.trace("ClientEventProcess::getDaemonEvent", "Event type: " + eventType +
             ". eventId: " + eventId);

        if ((eventType == null) || (eventId == null)) {
            ClientLog.log("ClientEventProcess::getDaemonEvent", "Null event type or id");
            return null;
        } else {
                String scriptAuthId = (String)hm.get("scriptAuthorizationID");
                String scriptName = (String)hm.get("scriptName");
                String location = (String)hm.get("scriptFilePath");
                String scriptID = (String)hm.get("scriptID");
                String accountNumId = (String)hm.get("accountNumericalID");

            //map the server event type to the client handler name
            String handlerName = (String)eventHandlerNames.get(eventType);
            // A type missing from eventHandlerNames is logged and rejected. Name and id are set on
            // evt only after this check passes.
            if(handlerName == null) {
                ClientLog.log("ClientEventProcess::getDaemonEvent", "Not supported event type: " + eventType);
                return null;
            }

            evt.setEventName(handlerName);
            evt.setEventId(eventId);

               // evt already has its name and id here, but the caller gets null, so that partly
               // filled object is dropped.
               if (handlerName.equals("cleanupCache") && (scriptAuthId == null)) {
                   ClientLog.log("ClientEventProcess::getDaemonEvent", "Null Script Authorization Id");
                   return null;
               }
                evt.setScriptAuthorizationID(scriptAuthId);
                // This covers the nine individual notify types mapped to cleanupCache. For
                // example, type notifyAccountUpdateEvent with id 7 and authorization id 12,15
                // gives the ids from splitTokens("12,15", ",") and an event-id list of just 7.
                if (!(eventType.equals("cleanupCache")) && handlerName.equals("cleanupCache")) {
                  //coming from individual event handler with one authid
                  ArrayList authIds = CspmClientUtil.splitTokens(scriptAuthId, ",");
                  evt.setScriptAuthorizationIDs(authIds);
                  ArrayList eventIds = new ArrayList(1);
                  eventIds.add(eventId);
                  evt.setEventIds(eventIds);
                }
                else if (eventType.equals("cleanupCache")) {
                  // getDaemonEvent never puts these two list keys, so along that path both setters
                  // receive null. Any other caller of buildEvent must put the lists in hm itself.
                  ArrayList aidList = (ArrayList)hm.get("scriptAuthorizationIDList");
                  evt.setScriptAuthorizationIDs(aidList);
                  ArrayList eventIdList = (ArrayList)hm.get("eventIdList");
                  evt.setEventIds(eventIdList);
                }
                else if (eventType.equals("notifyRemoveIndividualCacheEntry")) {
                    //remove individual cache entries
                  ArrayList scriptIds = CspmClientUtil.splitTokens(scriptID, ",");
                  evt.setScriptIds(scriptIds);
                  ArrayList accountNumIds = CspmClientUtil.splitTokens(accountNumId, ",");
                  evt.setAccountNumIds(accountNumIds);
                  evt.setScriptAuthorizationID(scriptAuthId);
                }

            if (scriptName != null) {
                evt.setScriptName(scriptName);
                ClientLog.trace("ClientEventProcess::getDaemonEvent", "script name: " + scriptName);
            }

            if (location != null) {
                evt.setScriptLocation(location);
                ClientLog.trace("ClientEventProcess::getDaemonEvent", "script loc: " + location);
            }

            // A script ID of -1 is treated as none and left unset; for example, -1 skips the
            // setter while 42 sets it.
            if (scriptID != null && !scriptID.equals("-1")) {
                evt.setScriptId(scriptID);
                ClientLog.trace("ClientEventProcess::getDaemonEvent", "script ID: " + scriptID);
            }
                // The numerical account ID is set unconditionally, so it may be null.
                evt.setAccountNumId(accountNumId);
                return evt;
        }
    }

    public void setOperationStatus(boolean opStatus) {
        this.operationStatus = opStatus;
    }

    public String getEventId() {
        return null;
    }

    public void setEventId(String eventId) {
    }

    public void setNeedPostToServer(boolean needPostToServer) {
        this.needPostToServer = needPostToServer;
    }

    public boolean getNeedPostToServerFlag() {
        return this.needPostToServer;
    }

    public void setEventProcessMessage(String msg) {
        this.eventProcessMessage = msg;
    }

    public String getEventProcessMessage() {
        return this.eventProcessMessage;
    }

    public boolean getOperationStatus() {
        return operationStatus;
    }

    public ClientEvent getEvent() {
        return this.event;
    }
}
