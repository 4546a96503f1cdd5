package com.pelrerix.cspm.client;

import com.pelrerix.cspm.common.support.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class defines an Event Agent which communicates with CSPM server on a regular interval. It runs on its own thread.
 */
public class EventAgent extends HttpService implements Runnable {
    /**
     * Single-thread executor: submitted event lists are processed one at a time, in submission
     * order, off the polling thread, so a slow batch does not hold up the next poll.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The time between two poll operations in millisecond. Default to 2 minutes
     */
    private static int pollIntervalMs = 120000;
    /**
     * Created with this agent as its Runnable but not started here; the owner starts it through
     * getThread.
     */
    private Thread thread = new Thread(this);
    private static volatile EventAgent instance = null;
    // Guards access to the event ID file
    private static Object eventFileLock = new Object();

    /**
     * Returns the shared EventAgent, creating it on first use.
     *
     * @return the shared EventAgent
     */
    public static EventAgent getInstance() {
        // Lazy creation. The second null check inside the class lock keeps two racing callers from
        // each building an agent.
        if (instance == null) {
            synchronized (EventAgent.class) {
                if (instance == null) {
                    instance = new EventAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Gets the thread that runs this agent
     *
     * @return the thread that runs this agent
     */
    public final Thread getThread() {
        return thread;
    }

    /**
     * Validate if the event is valid to process if the event's sequence number is higher than the locally maintained sequence
     * number.
     *
     * @param event The event carries the sequence number
     * @return true if event is valid to process; otherwise false.
     */
    private static boolean isValidEvent(final ClientEvent event) {
        BufferedReader reader = null;
        String fileEventId = event.getEventId();
        // Holding eventFileLock keeps this read from interleaving with writeToEventFile truncating and
        // rewriting the same file.
        synchronized (eventFileLock) {
            // Any failure leaves the event valid: a missing file, an empty file (readLine returns
            // null, so trim throws), or non-numeric text. For example, event "12" against saved
            // "11" is valid, but "11" against "11" is not.
            boolean isValid = true; // Assume it's true until failure or proven false.
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(
                        Configuration.getEventIdFilePath()))));
                // The event is valid only if its ID is greater than the last saved event ID.
                String line = reader.readLine().trim();
                if (Integer.parseInt(fileEventId) > Integer.parseInt(line)) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            } catch (Exception fNf) {
                // The event ID file could not be read, so the event is treated as valid.
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    Logger2.logWarning("EventAgent::isValidEvent", "Exception: " + e.getLocalizedMessage());
                }
            }
            return isValid;
        }
    }

    /**
     * Persist the event to event file. If there is already a eventId string stored in the file, it will be replaced with new
     * event ID
     *
     * @param event The event to be processed.
     */
    private static void writeToEventFile(final ClientEvent event) {
        PrintStream out = null;
        String eventId = event.getEventId();
        synchronized (eventFileLock) {
            try {
                // Append is false, so the file is truncated and only the last written ID remains,
                // on the first line where isValidEvent reads it.
                out = new PrintStream(new FileOutputStream(Configuration.getEventIdFilePath(), false));
                out.println(eventId);
                out.flush();
            } catch (Exception e) {
                Logger2.logWarning("EventAgent::writeToEventFile", "Fail to write to file: "
                        + Configuration.getEventIdFilePath());
                // It's non-fatal so continue on.
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    Logger2.logWarning("EventAgent::writeToEventFile", "Exception: " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Polls the CSPM server at the configured interval.
     */
    public void run() {
        Logger2.logInfo("EventAgent::run", "Start thread");
        while (true) {
            try {
                // Sleeps before the first poll, so the first request goes out one interval after
                // start (120000 ms by default). Any exception, including an interrupt, is logged
                // and the loop goes on, so the thread never leaves this loop.
                Thread.sleep(pollIntervalMs);
                pollServer();
            } catch (Exception e) {
                Logger2.logWarning("EventAgent::run", "Got exception. Message: " + e.getMessage());
            }
        }
    }

    /**
     * This method is used for polling CSPM server
     *
     * @throws IOException if problem with operation.
     */
    private void pollServer() throws IOException {
        Logger2.logInfo("EventAgent::pollServer", "Polling now");
        InputStream inputStream = null;
        ArrayList httpsConnections = null;
        EventService eventService = new EventService();
        try {
            HashMap inputs = new HashMap();
            inputs.put("commandName", "getEventList");
            inputs.put("nodeid", eventService.getLocalServerFingerPrints());
            inputs.put("version", Configuration.clientVersion);
            EventService.addSystemProperties(inputs);
            // The first map supplies the parameters for opening the connections. It is cleared
            // only after that and refilled with just the command name and IP address for the read
            // step.
            httpsConnections = openHttpsConnections(Configuration.serverList, "cspm/servlet/cspm", inputs);

            inputs.clear();
            inputs.put("commandName", "getEventList");
            inputs.put("ipaddress", NetworkUtil.ipAddress);
            inputStream = getInputStreamFromConnections(httpsConnections, inputs, null, null);

            EventXmlParser xmlParser = new EventXmlParser(inputStream);
            xmlParser.parseStatusResponse();
            HashMap listOfResults = xmlParser.getResults();
            if (listOfResults == null) {
                Logger2.logWarning("EventAgent::pollServer", "Got null content from server. Skip...");
            } else {
                String statusCode = (String) listOfResults.get("statusCode");
                String errorCode = (String) listOfResults.get("errorCode");
                String errorMessage = (String) listOfResults.get("errorMessage");
                if (statusCode == null) {
                    Logger2.logWarning("EventAgent::pollServer", "Got statusCode=" + statusCode + ", errorCode="
                            + errorCode + ", errorMessage='" + errorMessage + "' from server. Skip...");
                } else if (statusCode.equals("401")) {
                    Logger2.logWarning("EventAgent::pollServer", "Got statusCode=" + statusCode + ", errorCode="
                            + errorCode + ", errorMessage='" + errorMessage
                            + "' from server. Flush cache and re-register to server...");
                    // On 401 the server's map is replaced by a single notifyDeleteRequestServer
                    // event. The processing thread then flushes the cache instead of handling
                    // server content.
                    resetToDeleteRequest(listOfResults);
                    executor.submit(new EventProcessingThread(listOfResults));
                } else if (statusCode.equals("400")) {
                    // 400 is the status whose map carries the event list under "content". An
                    // absent or empty list submits nothing.
                    ArrayList eventList = (ArrayList) listOfResults.get("content");
                    if (eventList == null || eventList.isEmpty()) {
                        Logger2.logInfo("EventAgent::pollServer", "Got statusCode=" + statusCode + ". Empty content list.");
                    } else {
                        Logger2.logInfo("EventAgent::pollServer", "Got statusCode=" + statusCode + ". Process "
                                + eventList.size() + " events now...");
                        executor.submit(new EventProcessingThread(listOfResults));
                    }
                } else {
                    // 500 or others, skip it.
                    Logger2.logWarning("EventAgent::pollServer", "Got statusCode=" + statusCode + ", errorCode="
                            + errorCode + ", errorMessage='" + errorMessage + "' from server. Skip...");
                }
            }
        } finally {
            // Runs on success and on exception, so connections are released even when parsing
            // throws. Both arguments may still be null here.
            closeConnections(inputStream, httpsConnections);
            Logger2.logFine("EventAgent::pollServer", "Polling finished");
        }
    }

    /**
     * Resets the HashMap to provide to the EventProcessingThread to use "notifyDeleteRequestServer" and a dummy event ID
     * <p/>
     * Removes any previous content that exists in the listOfHashmaps
     *
     * @param listOfHashmaps the HashMap to be manipulated
     */
    private static void resetToDeleteRequest(HashMap listOfHashmaps) {
        // Clearing drops statusCode, the error fields and any server content, so only the
        // synthetic entry is left.
        listOfHashmaps.clear();
        // Provide "notifyDeleteRequestServer" as the new event type so that the event processing thread flushes the cache
        ArrayList listOfResults = new ArrayList();
        HashMap result = new HashMap();
        result.put("eventType", "notifyDeleteRequestServer");
        result.put("eventId", "0000"); // This is a made up event ID. We don't need it.
        listOfResults.add(result);
        listOfHashmaps.put("content", listOfResults);
    }

    /**
     * Sets the polling interval time
     *
     * @param interval in seconds
     */
    public static void setPollInterval(String interval) {
        // Input is in seconds, so "30" gives 30000 ms. "0" keeps the current interval. Non-numeric
        // text throws NumberFormatException. Values above 2147483 seconds overflow int.
        int newInt = Integer.parseInt(interval);
        if (newInt == 0) {
            return;
        } else {
            pollIntervalMs = newInt * 1000;
        }
    }

    /**
     * Carries out one polled batch: builds each event of the batch's "content" list, skips an id
     * this client has already processed, dispatches the rest with a callback that posts the
     * result to the server, and records each processed id in the event id file. The merged
     * cleanupCache event is identified by the highest id it merges; the synthetic "0000" event of
     * a 401 answer is always carried out and not recorded.
     */
    static final class EventProcessingThread implements Runnable {
        private final HashMap results;

        EventProcessingThread(final HashMap results) {
            this.results = results;
        }

        public void run() {
            for (Object content : (ArrayList) results.get("content")) {
                final HashMap eventData = (HashMap) content;
                final ClientEvent event = ClientEventProcess.buildEvent(new ClientEvent(this), eventData);
                if (event == null) {
                    continue;
                }
                final boolean synthetic = "0000".equals(event.getEventId());
                if ("cleanupCache".equals(eventData.get("eventType"))) {
                    event.setEventId(highestId(event.getEventIds()));
                }
                if (!synthetic && !isValidEvent(event)) {
                    Logger2.logInfo("EventAgent::EventProcessingThread", "Skip event " + event.getEventId() + ", already processed");
                    continue;
                }
                final ClientEventProcess callback = new ClientEventProcess();
                callback.setNeedPostToServer(true);
                EventDispatcher2.getInstance().dispatchEventWithCallback(event, callback);
                Logger2.logInfo("EventAgent::EventProcessingThread", "Event " + event.getEventId() + " ("
                        + event.getEventName() + ") processed, status " + callback.getOperationStatus());
                if (!synthetic) {
                    writeToEventFile(event);
                }
            }
        }

        private static String highestId(final ArrayList eventIds) {
            long highest = -1;
            for (Object id : eventIds) {
                highest = Math.max(highest, Long.parseLong(((String) id).trim()));
            }
            return String.valueOf(highest);
        }
    }
}
