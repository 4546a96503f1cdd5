/*
 * Tests the pure event rules without a daemon. Polled XML goes through EventXmlParser, and each
 * resulting map goes through ClientEventProcess.buildEvent to a named ClientEvent carrying its id
 * lists. UpdateCheckResponse handling of an empty element is checked too.
 */
package com.pelrerix.cspm.client;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * How polled events are read and merged, and which handler each server event reaches.
 */
public class EventRulesTest {

  static {
    // the event code's utilities wait until a configuration has loaded
    Configuration.configStatus = true;
  }

  /**
   * Escapes the event XML and wraps it as the text of a content element in a status reply. The
   * parser returns the events as a list of maps under the key "content".
   */
  private static ArrayList poll(String events) {
    String reply = "<response><statusCode>400</statusCode><content>"
        + events.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</content></response>";
    EventXmlParser parser = new EventXmlParser(new ByteArrayInputStream(reply.getBytes()));
    parser.parseStatusResponse();
    return (ArrayList) parser.getResults().get("content");
  }

  @Test
  public void cacheUpdateEventsAreMergedIntoOneCleanup() {
    ArrayList events = poll("<event><eventType>notifyAccountUpdateEvent</eventType><eventId>5</eventId>"
        + "<scriptAuthorizationID>4</scriptAuthorizationID></event>"
        + "<event><eventType>sendClientPing</eventType><eventId>6</eventId></event>"
        + "<event><eventType>notifyScriptAuthUpdateEvent</eventType><eventId>7</eventId>"
        + "<scriptAuthorizationID>9</scriptAuthorizationID></event>");
    // The three polled events come back as two: the ping stays first, and the two cache updates
    // become one entry at index 1.
    assertEquals(2, events.size());
    assertEquals("sendClientPing", ((HashMap) events.get(0)).get("eventType"));

    // The merged entry becomes a single cleanupCache event listing both authorization ids and both
    // event ids in polling order.
    ClientEvent merged = ClientEventProcess.buildEvent(new ClientEvent(this), (HashMap) events.get(1));
    assertEquals("cleanupCache", merged.getEventName());
    assertEquals(Arrays.asList("4", "9"), merged.getScriptAuthorizationIDs());
    assertEquals(Arrays.asList("5", "7"), merged.getEventIds());
  }

  @Test
  public void eachServerEventReachesItsHandler() {
    HashMap event = new HashMap();
    event.put("eventId", "8");
    event.put("eventType", "notifyTargetAliasUpdateEvent");
    // A comma-separated id list such as "4,9" is split into separate ids.
    event.put("scriptAuthorizationID", "4,9");
    event.put("accountNumericalID", "5001");
    ClientEvent cleanup = ClientEventProcess.buildEvent(new ClientEvent(this), event);
    assertEquals("cleanupCache", cleanup.getEventName());
    assertEquals(Arrays.asList("4", "9"), cleanup.getScriptAuthorizationIDs());
    assertEquals("5001", cleanup.getAccountNumId());

    // The same map is reused with a new type and a scriptID list added, which gives a per-script
    // cleanup.
    event.put("eventType", "notifyRemoveIndividualCacheEntry");
    event.put("scriptID", "11,12");
    ClientEvent individual = ClientEventProcess.buildEvent(new ClientEvent(this), event);
    assertEquals("cleanupCacheIndv", individual.getEventName());
    assertEquals(Arrays.asList("11", "12"), individual.getScriptIds());

    event.put("eventType", "notifyDeleteRequestServer");
    assertEquals("flushCache", ClientEventProcess.buildEvent(new ClientEvent(this), event).getEventName());
    event.put("eventType", "unknownEvent");
    // An event type with no handler yields null instead of an event.
    assertEquals(null, ClientEventProcess.buildEvent(new ClientEvent(this), event));
  }

  @Test
  public void versionCheckReplyWithAnEmptyElementIsRead() {
    HashMap values = new UpdateCheckResponse(new ByteArrayInputStream(
        "<response><statusCode>400</statusCode><version>1.1.0</version><scheduleDate></scheduleDate></response>".getBytes()))
        .getValues();
    assertEquals("1.1.0", values.get("version"));
    // An empty scheduleDate element reads as null, not as an empty string.
    assertEquals(null, values.get("scheduleDate"));
  }
}
