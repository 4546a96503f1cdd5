/*
 * Runs a daemon that has no push port, so events reach it only by polling CredentialServer every
 * second. Events are queued by calling CredentialServer.main in-process, lookups run the
 * command-line client as a separate process, and results are read from the server log and the
 * client's data files. The tests are ordered by name and share one daemon, so b_ relies on the
 * event id stored in a_.
 */
package com.pelrerix.cspm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpsServer;

import standin.CredentialServer;

/**
 * The daemon with its push port off (1): it polls the stand-in for events, carries them out,
 * posts the results back and skips ids it has seen; a version check event applies a patch.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PollTest {

  /**
   * These directories are separate from DaemonTest's, so the two daemons share no server state or
   * cache.
   */
  private static final File data = new File("target/test-server-poll");
  private static final File home = new File("target/test-home-poll");
  private static final File serverLog = new File(data, "server.log");
  private static HttpsServer server;
  private static Process daemon;

  @BeforeClass
  public static void start() throws Exception {
    server = Harness.startServer(data);
    // Sets the pushback port to 1, the poll interval to 1 and preservecache to false.
    Harness.makeHome(home, "config/cspm_client_config.xml", "<pushbackport>28089<", "<pushbackport>1<",
        "<pollinterval>120<", "<pollinterval>1<", "<preservecache>true<", "<preservecache>false<");
    daemon = Harness.startDaemon(home, data);
  }

  @AfterClass
  public static void stop() throws Exception {
    Harness.stop(daemon);
    server.stop(0);
  }

  /**
   * Runs the command-line client in its own process and returns its trimmed "code user password"
   * line.
   */
  private static String fetch(String alias) throws Exception {
    return Harness.run(home, data, "com.pelrerix.cspm.client.CSPMClient", alias).trim();
  }

  /**
   * Builds the argument list "queue", the data directory, then the event's type, id and key=value
   * fields.
   */
  private static void queue(String... event) throws Exception {
    String[] args = new String[event.length + 2];
    args[0] = "queue";
    args[1] = data.getPath();
    System.arraycopy(event, 0, args, 2, event.length);
    CredentialServer.main(args);
  }

  @Test
  public void a_queuedCleanupEventsAreCarriedOutOnceAndPostedBack() throws Exception {
    assertEquals("400 sa Secr3t!pw", fetch("dbadmin"));
    assertEquals("400 appuser w3b-pass", fetch("webapp"));
    fetch("dbadmin");
    // The third fetch was served from the cache, so dbadmin reached the server only once.
    assertEquals(1, Harness.count(serverLog, "GET getAccount dbadmin"));

    queue("notifyScriptAuthDeleteEvent", "20", "scriptAuthorizationID=101");
    queue("notifyAccountUpdateEvent", "21", "scriptAuthorizationID=102");
    assertTrue(Harness.waitFor(serverLog, "POST httpsPostFroCleanupCache digest ok, body: <status>complete</status>"));
    // the two events were merged into one cleanup, posted once
    assertEquals(1, Harness.count(serverLog, "POST httpsPostFroCleanupCache"));
    // the event id is written after the post
    assertTrue(Harness.waitFor(new File(home, "cspmclient/config/data/.event.dat"), "21"));
    // After posting, the daemon stores the last processed event id, 21, in .event.dat.
    assertEquals("21", Files.readString(new File(home, "cspmclient/config/data/.event.dat").toPath()).trim());

    fetch("dbadmin");
    fetch("webapp");
    // Both cached entries were cleaned up by authorization ids 101 and 102, so each alias goes to
    // the server a second time.
    assertEquals(2, Harness.count(serverLog, "GET getAccount dbadmin"));
    assertEquals(2, Harness.count(serverLog, "GET getAccount webapp"));
  }

  @Test
  public void b_eventIdAlreadySeenIsSkipped() throws Exception {
    // Id 19 is lower than the stored 21, so the event is skipped and dbadmin's entry stays cached;
    // the count stays at 2.
    queue("notifyAccountUpdateEvent", "19", "scriptAuthorizationID=101");
    assertTrue(Harness.waitFor(Harness.log(home), "Skip event 19, already processed"));
    fetch("dbadmin");
    assertEquals(2, Harness.count(serverLog, "GET getAccount dbadmin"));
  }

  @Test
  public void c_versionCheckAppliesANewerPatchAndPostsItsStatus() throws Exception {
    // Files under patch/files/lib are installed under the client's lib directory. The patch
    // version 1.1.0 is newer than the 1.0.0 that makeHome wrote.
    File patch = new File(data, "patch/files/lib");
    patch.mkdirs();
    Files.writeString(new File(patch, "patch-note.txt").toPath(), "patched\n");
    Files.writeString(new File(data, "patch/version").toPath(), "1.1.0\n");

    queue("notifyCheckVersionEvent", "30");
    assertTrue(Harness.waitFor(serverLog, "POST postPatchStatus digest ok, body: complete"));
    assertEquals("1.1.0", Files.readString(new File(home, "cspmclient/version").toPath()).trim());
    // The client's version file and the patched file are both updated once the patch status has
    // been posted.
    assertEquals("patched\n", Files.readString(new File(home, "cspmclient/lib/patch-note.txt").toPath()));

    // the same version again: nothing newer, nothing downloaded
    queue("notifyCheckVersionEvent", "31");
    // With the client already at 1.1.0, the check finds no newer patch, and getPatchFile is still
    // called only once in total.
    assertTrue(Harness.waitFor(serverLog, "GET checkVersion from client 1.1.0"));
    assertTrue(Harness.waitFor(Harness.log(home), "client version: 1.1.0, new patch: false"));
    assertEquals(1, Harness.count(serverLog, "GET getPatchFile"));
  }
}
