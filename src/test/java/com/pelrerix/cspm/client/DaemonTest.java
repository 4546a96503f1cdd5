/*
 * Runs one daemon process against an in-process HTTPS CredentialServer through a fixed sequence of
 * tests ordered by name. Each test relies on the state the earlier ones leave behind: the daemon
 * is unlocked in b_, dbadmin and webapp are cached, the server is restarted in ja_ and the daemon
 * in k_. Server-side effects are measured by counting lines in the server log, and daemon-side
 * effects by waiting for text in the client log. The in-test CSPMClient and the child processes
 * share one home, taken from CSPM_CLIENT_HOME.
 */
package com.pelrerix.cspm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelrerix.cspm.common.support.HexCodec;
import com.pelrerix.cspm.errors.StringCipher;
import com.sun.net.httpserver.HttpsServer;

import standin.CredentialServer;

/**
 * The daemon in mode cspm, started as the README starts it, against the stand-in server: login,
 * unlock, credentials for scripts and programs, the cache, pushed events and restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DaemonTest {

  /**
   * The server's directory holds its log, state.properties with the current key, the truststore
   * the child processes trust, and uploaded files such as clientlog.zip.
   */
  private static final File data = new File("target/test-server");
  private static final File home = new File(System.getenv("CSPM_CLIENT_HOME"));
  private static final File serverLog = new File(data, "server.log");
  /**
   * Port 28189 is the pushback port written into the config in start, not the shipped 28089.
   */
  private static final String pushUrl = "http://localhost:28189/RequestServer/CSPMService/event";
  /**
   * Both are static and reassigned mid-run (ja_ restarts the server, k_ and l_ replace the
   * daemon), so stop always acts on the latest instances.
   */
  private static HttpsServer server;
  private static Process daemon;

  @BeforeClass
  public static void start() throws Exception {
    server = Harness.startServer(data);
    Harness.makeHome(home, "config/cspm_client_config.xml", "<pushbackport>28089<", "<pushbackport>28189<",
        "</cspm_client_config>", "<requestscriptport>28190</requestscriptport>"
            + "<requestscriptaddress>127.0.0.1</requestscriptaddress></cspm_client_config>");
    // Returns once the daemon's log shows it has started its threads, so the first test can count
    // logins straight away.
    daemon = Harness.startDaemon(home, data);
  }

  @AfterClass
  public static void stop() throws Exception {
    // Harness.stop ignores null, which l_ relies on after stopping the daemon itself.
    Harness.stop(daemon);
    server.stop(0);
  }

  /**
   * Talks to the daemon's local port 28088 in-process. With bypass true the lookup goes to the
   * server even when the alias is cached, as d_ shows.
   */
  private static CSPMClient fetch(String alias, boolean bypass) {
    CSPMClient client = new CSPMClient("28088");
    client.retrieveCredentials(alias, bypass);
    return client;
  }

  private static String authenticate(String password) throws Exception {
    // The hash is SHA-512 of the password written twice. The authenticate command for automation
    // enters the empty password, so "" hashes an empty input and matches, while "x" hashes "xx"
    // and does not.
    byte[] hash = MessageDigest.getInstance("SHA-512").digest((password + password).getBytes());
    Files.write(new File(home, "cspmclient/config/auth.hash").toPath(), hash);
    return Harness.run(home, data, "com.pelrerix.cspm.client.ClientDaemonManager", "authenticate", "automation");
  }

  @Test
  public void a_loginFetchesTheKeyAndStartsTheServices() throws Exception {
    // Starting the daemon caused exactly one clientLogin on the server.
    assertEquals(1, Harness.count(serverLog, "GET clientLogin"));
    assertTrue(Harness.waitFor(Harness.log(home), "Client is ready"));
    // Login leaves the encrypted cache file on disk; k_ reads it back.
    assertTrue(new File(home, "cspmclient/config/data/.cspmclient.dat").isFile());
  }

  @Test
  public void b_daemonAnswersOnlyOnceUnlocked() throws Exception {
    // Before any unlock, the daemon refuses a lookup with 403.
    assertEquals("403", fetch("dbadmin", false).getStatusCode());
    // automation enters the empty password: refused against the hash of another one
    assertTrue(authenticate("x").contains("403, incorrect passsword!"));
    assertTrue(authenticate("").contains("400, Success!"));
    // already unlocked: the daemon answers 304, which the command reports as a failure
    assertTrue(authenticate("").contains("402, Failure!"));
  }

  @Test
  public void c_javaApiReturnsCredentialsOfTwoAliasesAndTheServersCodeForAnUnknownOne() {
    CSPMClient client = fetch("dbadmin", false);
    assertTrue(client.gotCredential());
    assertEquals("sa", client.getUserId());
    assertEquals("Secr3t!pw", client.getPassword());
    client = fetch("webapp", false);
    assertEquals("appuser", client.getUserId());
    assertEquals("w3b-pass", client.getPassword());
    // An unknown alias carries the server's own code 410, and the password comes back as the
    // string "null".
    client = fetch("nosuch", false);
    assertEquals("410", client.getStatusCode());
    assertEquals("null", client.getPassword());
  }

  @Test
  public void d_secondRequestIsServedFromTheCacheUnlessBypassed() throws Exception {
    // The baseline count is taken after c_ has already cached dbadmin. The plain fetch adds no
    // server lookup, and the bypassed one adds exactly one.
    long before = Harness.count(serverLog, "GET getAccount dbadmin");
    assertEquals("Secr3t!pw", fetch("dbadmin", false).getPassword());
    assertEquals(before, Harness.count(serverLog, "GET getAccount dbadmin"));
    assertEquals("Secr3t!pw", fetch("dbadmin", true).getPassword());
    assertEquals(before + 1, Harness.count(serverLog, "GET getAccount dbadmin"));
  }

  @Test
  public void e_commandLineClient() throws Exception {
    // The command-line client prints code, user and password separated by spaces; with no alias it
    // prints 407 and an error text.
    assertEquals("400 sa Secr3t!pw", Harness.run(home, data, "com.pelrerix.cspm.client.CSPMClient", "dbadmin").trim());
    assertEquals("407 null null invalid parameters", Harness.run(home, data, "com.pelrerix.cspm.client.CSPMClient").trim());
  }

  @Test
  public void f_remoteRequestReturnsTheCredential() throws Exception {
    // The query asks for the xml content type, so the reply is a requestresult element rather than
    // the space-separated form.
    URL url = new URL("http://127.0.0.1:28190/requestScript/retrieveCredentials?aliasName=webapp&bypassCache=false&contentType=xml");
    String reply = new String(url.openStream().readAllBytes()).trim();
    assertEquals("<requestresult><errorcode>400</errorcode><accountid>appuser</accountid><password>w3b-pass</password></requestresult>",
        reply);
  }

  @Test
  public void g_cleanupAndFlushEventsRemoveTheCachedCredential() throws Exception {
    // Makes sure dbadmin is cached before the counts are taken.
    fetch("dbadmin", false);
    long dbadmin = Harness.count(serverLog, "GET getAccount dbadmin");
    long webapp = Harness.count(serverLog, "GET getAccount webapp");
    // dbadmin's authorization id is 101
    assertTrue(CredentialServer.push(data, pushUrl, Arrays.asList("notifyAccountUpdateEvent", "40", "scriptAuthorizationID=101"))
        .startsWith("200"));
    fetch("dbadmin", false);
    fetch("webapp", false);
    // The update named authorization id 101, so only dbadmin's entry was dropped and webapp was
    // still served from the cache.
    assertEquals(dbadmin + 1, Harness.count(serverLog, "GET getAccount dbadmin"));
    assertEquals(webapp, Harness.count(serverLog, "GET getAccount webapp"));

    // Deleting the request server makes the daemon log in again (a second clientLogin) and flush
    // the whole cache, so webapp is fetched again.
    assertTrue(CredentialServer.push(data, pushUrl, Arrays.asList("notifyDeleteRequestServer", "41")).startsWith("200"));
    assertEquals(2, Harness.count(serverLog, "GET clientLogin"));
    assertEquals("w3b-pass", fetch("webapp", false).getPassword());
    assertEquals(webapp + 1, Harness.count(serverLog, "GET getAccount webapp"));
  }

  @Test
  public void h_keyUpdateChangesTheKeyAndTheCacheStillServes() throws Exception {
    fetch("webapp", false);
    long webapp = Harness.count(serverLog, "GET getAccount webapp");
    // A key update makes the daemon fetch the new key exactly once, and webapp is still answered
    // from the cache with no new server lookup.
    assertTrue(CredentialServer.push(data, pushUrl, Arrays.asList("updateRequestServerKey", "42")).startsWith("200"));
    assertEquals(1, Harness.count(serverLog, "GET getRequestServerKey"));
    assertEquals("w3b-pass", fetch("webapp", false).getPassword());
    assertEquals(webapp, Harness.count(serverLog, "GET getAccount webapp"));
    // and later pushes are signed with the new key
    assertTrue(CredentialServer.push(data, pushUrl, Arrays.asList("sendClientPing", "43")).startsWith("200"));
  }

  @Test
  public void i_eventWithABadDigestIsRefused() throws Exception {
    // The real key is read from the server's state, so the body decrypts correctly and only the
    // digest is wrong.
    Properties state = new Properties();
    state.load(Files.newInputStream(new File(data, "state.properties").toPath()));
    HttpURLConnection conn = (HttpURLConnection) new URL(pushUrl).openConnection();
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setRequestProperty("ipaddress", "127.0.0.1");
    conn.setRequestProperty("create_date", "2026-01-01 00:00:00");
    // The digest is the MAC of address plus date plus a wrong key, instead of plus the real key.
    conn.setRequestProperty("DIGEST", StringCipher.cbcMacFixed("127.0.0.1" + "2026-01-01 00:00:00" + "not the key"));
    try (OutputStream out = conn.getOutputStream()) {
      out.write(StringCipher.encryptDynamic("<event><eventType>notifyDeleteRequestServer</eventType><eventId>44</eventId></event>",
          state.getProperty("key")).getBytes());
    }
    // The bad digest is refused with HTTP 401.
    assertEquals(401, conn.getResponseCode());
    // the digest it should have carried is not logged
    assertTrue(Harness.waitFor(Harness.log(home), "Hashing string: 127.0.0.12026-01-01 00:00:00"));
    // The log shows the text that was hashed, but never the MAC computed with the real key.
    assertFalse(Files.readString(Harness.log(home).toPath())
        .contains(StringCipher.cbcMacFixed("127.0.0.1" + "2026-01-01 00:00:00" + state.getProperty("key"))));
  }

  @Test
  public void i_scriptRequestWithABadDigestIsRefusedAndTheRightOneIsNotLogged() throws Exception {
    String now = Long.toString(System.currentTimeMillis());
    HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:28088/RequestServer/ScriptService").openConnection();
    // The DIGEST is the MAC of the timestamp with "1" appended, so it does not match the timestamp
    // header.
    conn.setRequestProperty("DIGEST", StringCipher.cbcMacFixed(now + "1"));
    conn.setRequestProperty(Configuration.trustString, now);
    // The script service reports the refusal in its body as 401 with null fields, not as an HTTP
    // error.
    assertEquals("401 null null null", new String(conn.getInputStream().readAllBytes()).trim());
    assertTrue(Harness.waitFor(Harness.log(home), "Mismatch script digest: " + StringCipher.cbcMacFixed(now + "1")));
    // The mismatching digest received is logged, but not the MAC of the real timestamp.
    assertFalse(Files.readString(Harness.log(home).toPath()).contains(StringCipher.cbcMacFixed(now)));
  }

  @Test
  public void j_clientLogEventAnswersWithAZipOfTheLog() throws Exception {
    // The log-request event makes the daemon upload a zip containing its log file to the server.
    assertTrue(CredentialServer.push(data, pushUrl, Arrays.asList("notifyGetClientLog", "45")).startsWith("200"));
    try (ZipFile zip = new ZipFile(new File(data, "clientlog.zip"))) {
      assertTrue(zip.getEntry("cspm_client_log.txt") != null);
    }
  }

  @Test
  public void ja_eventsWhosePostToTheServerFailsAreAnsweredAsFailed() throws Exception {
    // With the server stopped, the daemon cannot post these events' results, and it answers the
    // push with 500.
    server.stop(0);
    try {
      assertTrue(CredentialServer.push(data, pushUrl, Arrays.asList("notifyScriptAddEvent", "46", "name=run.sh", "filePath=/tmp"))
          .startsWith("500"));
      assertTrue(CredentialServer.push(data, pushUrl, Arrays.asList("notifyGetFingerprintEvent", "47")).startsWith("500"));
    } finally {
      // The server is restarted in finally and stored back in the static field, so later tests and
      // stop use the new instance.
      server = CredentialServer.start(data, Harness.SERVER_PORT);
    }
  }

  @Test
  public void k_restartLoadsTheEncryptedCacheFileBeforeCallingTheServer() throws Exception {
    // The first line of the cache file holds the whole cache under the fixed key. The hex form of
    // the CURKEY entry appears only after decryption, never in the file as written.
    String cache = Files.readAllLines(new File(home, "cspmclient/config/data/.cspmclient.dat").toPath()).get(0);
    String keyEntry = new String(HexCodec.toHex("CURKEY".getBytes()));
    assertFalse(cache.contains(keyEntry));
    assertTrue(StringCipher.decryptFixed(cache).contains(keyEntry));
    long logins = Harness.count(serverLog, "GET clientLogin");

    // After a restart the daemon logs in from its cache file: no new clientLogin, and one
    // dynamic-key login that the server sees as using the current key.
    Harness.stop(daemon);
    daemon = Harness.startDaemon(home, data);
    assertTrue(Harness.waitFor(Harness.log(home), "Local login succeeded"));
    assertEquals(logins, Harness.count(serverLog, "GET clientLogin"));
    assertEquals(1, Harness.count(serverLog, "dynamicKeyClientLogin from 127.0.0.1: key current"));
  }

  @Test
  public void l_stoppedDaemonGivesTheConnectError() throws Exception {
    // daemon is set to null so stop does not stop it twice. With nothing listening on 28088, the
    // lookup reports 402.
    Harness.stop(daemon);
    daemon = null;
    assertEquals("402", fetch("dbadmin", false).getStatusCode());
  }
}
