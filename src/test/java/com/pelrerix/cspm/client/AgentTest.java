/*
 * Drives the agent end to end. start() launches the credential server, prepares an agent home with
 * a rewritten port, a Windows host model file and an auth hash, then starts CSPMAgentServer. The
 * tests run in name order and share that state: the password set in c, ReportSvc started in d and
 * the lines appended in j all stay for the later tests. Events go through
 * CredentialServer.pushAgent, and the tests read the model file to check what the agent changed.
 */
package com.pelrerix.cspm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelrerix.cspm.common.support.HexCodec;
import com.sun.net.httpserver.HttpsServer;

import standin.CredentialServer;

/**
 * The agent (mode cspm_agent) logged into the stand-in server, unlocked with the agent password,
 * serving the server's events on the stand-in Windows host.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentTest {

  private static final File data = new File("target/test-server-agent");
  /**
   * new File throws NullPointerException when CPA_AGENT_HOME is unset, which fails class
   * initialization.
   */
  private static final File home = new File(System.getenv("CPA_AGENT_HOME"));
  private static final File host = new File(home, "windows-host.txt");
  /**
   * Port 28177 is the one start() writes into the agent config in place of 27077.
   */
  private static final String url = "http://localhost:28177/CSPMAgent/CSPMAgentServlet/event";
  private static HttpsServer server;

  @BeforeClass
  public static void start() throws Exception {
    System.setProperty("cpa.agent.app", "1");
    server = Harness.startServer(data);
    System.setProperty("javax.net.ssl.trustStore", new File(data, "truststore.p12").getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    // Rewrites the agent port in the copied config so that the agent listens where url points.
    Harness.makeHome(home, "config/cspm_agent_config.xml", "<agentport>27077<", "<agentport>28177<");
    // Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException if the model file is
    // already in home.
    Files.copy(new File("stubs/windowshost/windows-host.txt").toPath(), host.toPath());
    // The hash is SHA-512 over the password written twice; mask() reads bytes 3, 17 and 51 of
    // these 64 bytes.
    Files.write(new File(home, "cspmclient/config/auth.hash").toPath(),
        MessageDigest.getInstance("SHA-512").digest("agent-passagent-pass".getBytes()));
    new CSPMAgentServer().start();
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  private static String event(String... args) throws Exception {
    // A reply only counts if it starts with "200 "; its body carries the XML the tests search.
    String reply = CredentialServer.pushAgent(data, url, Arrays.asList(args));
    assertTrue(reply, reply.startsWith("200 "));
    return reply;
  }

  /**
   * Returns only the status code; a null authData sends the GET with no AgentAuthData header.
   */
  private static int get(String authData) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    if (authData != null) {
      conn.setRequestProperty("AgentAuthData", authData);
    }
    return conn.getResponseCode();
  }

  /** The agent password masked as the agent authenticator masks it. */
  private static String mask(String password) throws Exception {
    // Each password byte is XORed with the one value hash[3]^hash[17]^hash[51] and then
    // hex-encoded, so "agent-pass" (10 bytes) becomes 20 hex digits.
    byte[] hash = Files.readAllBytes(new File(home, "cspmclient/config/auth.hash").toPath());
    byte[] masked = password.getBytes();
    for (int i = 0; i < masked.length; i++) {
      masked[i] = (byte) (masked[i] ^ hash[3] ^ hash[17] ^ hash[51]);
    }
    return new String(HexCodec.toHex(masked));
  }

  @Test
  public void a_agentServesOnlyOnceUnlocked() throws Exception {
    HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
    post.setRequestMethod("POST");
    post.setDoOutput(true);
    post.getOutputStream().write("x".getBytes());
    // A POST made before the agent is unlocked is refused with 401.
    assertEquals(401, post.getResponseCode());

    // The codes trace the unlock: no header gives 204, text that is not hex 406, the right masked
    // password 200, and the same header again 304.
    assertEquals(204, get(null));
    assertEquals(406, get("not hex"));
    assertEquals(200, get(mask("agent-pass")));
    assertEquals(304, get(mask("agent-pass")));
  }

  @Test
  public void b_verifyPassword() throws Exception {
    // Status 400 with 0-NERR_Success is the success form; a wrong password gives 440 with the
    // Windows error text.
    assertTrue(event("verifyCredentials", "1", "server=localhost", "accountId=svcuser", "password=Svc-pass1")
        .contains("<statusCode>400</statusCode><errorMessage>0-NERR_Success</errorMessage>"));
    assertTrue(event("verifyCredentials", "2", "server=remotehost", "accountId=svcuser", "password=wrong")
        .contains("<statusCode>440</statusCode><errorMessage>86-ERROR_INVALID_PASSWORD</errorMessage>"));
  }

  @Test
  public void c_updatePasswordAndTheServicesRunningAsTheAccount() throws Exception {
    // Needs b to have left Svc-pass1 as the current password; both services named by
    // serviceToUpdate must take the new one.
    assertTrue(event("updateCredentials", "3", "server=remotehost", "accountId=svcuser", "loginAccountId=svcuser",
        "oldPassword=Svc-pass1", "password=New-pass2", "serviceToUpdate=AppPoolSvc", "serviceToUpdate=ReportSvc")
        .contains("<statusCode>400</statusCode>"));
    // The model file holds pipe-separated lines, so these checks show that the account and a
    // service were rewritten.
    String model = Files.readString(host.toPath());
    assertTrue(model.contains("account|svcuser|New-pass2|true"));
    assertTrue(model.contains("service|AppPoolSvc|.\\svcuser|SERVICE_RUNNING|New-pass2"));
    assertTrue(event("verifyCredentials", "4", "server=localhost", "accountId=svcuser", "password=New-pass2")
        .contains("0-NERR_Success"));
  }

  @Test
  public void d_serviceStatusAndStart() throws Exception {
    // ReportSvc starts out stopped; after restartService it reports running, and it stays so for
    // the later tests.
    assertTrue(event("getServiceStatus", "5", "service=ReportSvc").contains("<serviceStatus>SERVICE_STOPPED</serviceStatus>"));
    assertTrue(event("restartService", "6", "service=ReportSvc").contains("<statusCode>400</statusCode>"));
    assertTrue(event("getServiceStatus", "7", "service=ReportSvc").contains("<serviceStatus>SERVICE_RUNNING</serviceStatus>"));
    assertTrue(event("getServiceStatus", "8").contains("<errorMessage>no_service_specified</errorMessage>"));
  }

  @Test
  public void e_listServicesAndTasksOfAnAccount() throws Exception {
    // Only services and tasks that run as the account asked for appear, so Spooler and
    // ReportRefresh are left out.
    String services = event("listService", "9", "server=localhost", "accountId=svcuser");
    assertTrue(services.contains("<serviceName>AppPoolSvc</serviceName>") && services.contains("<serviceName>ReportSvc</serviceName>"));
    assertFalse(services.contains("Spooler"));
    String tasks = event("listScheduledTask", "10", "server=localhost", "accountId=backupop");
    assertTrue(tasks.contains("<taskName>NightlyBackup</taskName><taskAccountId>AGENT-HOST\\backupop</taskAccountId>"));
    assertFalse(tasks.contains("ReportRefresh"));
  }

  @Test
  public void f_accountFilterFollowsTheDomain() throws Exception {
    // a domain keeps only its own account form (or a parent domain's), no domain keeps any form
    String domain = event("listService", "11", "server=localhost", "accountId=svcuser", "domain=AGENT-HOST");
    // With domain AGENT-HOST, or its parent domain, AppPoolSvc, which runs as .\svcuser, drops out
    // while ReportSvc stays.
    assertTrue(domain.contains("ReportSvc") && !domain.contains("AppPoolSvc"));
    String parent = event("listService", "12", "server=localhost", "accountId=svcuser", "domain=agent-host.corp.example");
    assertTrue(parent.contains("ReportSvc") && !parent.contains("AppPoolSvc"));
    String system = event("listService", "13", "server=localhost", "accountId=LocalSystem");
    assertTrue(system.contains("Spooler") && !system.contains("svcuser"));
  }

  @Test
  public void g_updateScheduledTaskPassword() throws Exception {
    // The model line shows the task now runs as .\backupop with the new password, stored under a
    // name with a leading backslash.
    assertTrue(event("updateTaskCredentials", "14", "accountId=backupop", "password=B4ckup-pass", "task=ReportRefresh")
        .contains("<statusCode>400</statusCode>"));
    assertTrue(Files.readString(host.toPath()).contains("task|\\ReportRefresh|.\\backupop|Disabled|B4ckup-pass"));
    assertTrue(event("updateTaskCredentials", "15", "accountId=backupop", "password=B4ckup-pass")
        .contains("<errorMessage>no_task_specified</errorMessage>"));
  }

  @Test
  public void h_listAccountsWithTheirServicesAndTasks() throws Exception {
    // The search flags add services and tasks under each account; an account with neither, such as
    // Guest, still gets an empty element.
    String accounts = event("listAccount", "16", "server=localhost", "searchService=true", "searchTask=true");
    assertTrue(accounts.contains("<account name=\"svcuser\"><services>"));
    assertTrue(accounts.contains("<account name=\"backupop\"><tasks>"));
    assertTrue(accounts.contains("<account name=\"Guest\"></account>"));
  }

  @Test
  public void i_requestWithoutServerGetsTheErrorBlock() throws Exception {
    assertTrue(event("listService", "17").contains("<statusCode>440</statusCode><errorMessage>no server specified</errorMessage>"));
    assertTrue(event("listAccount", "18").contains("<statusCode>440</statusCode><errorMessage>no server specified</errorMessage>"));
  }

  @Test
  public void j_namesAreEscapedInTheLists() throws Exception {
    // Appends names holding &, < and >; these lines stay in the model for the later tests.
    Files.writeString(host.toPath(), "account|R&D|Rd-pass1|true\nservice|R&D <Sync>|.\\R&D|SERVICE_STOPPED|Rd-pass1\n",
        StandardOpenOption.APPEND);
    // The reply must escape these characters in attributes and element text alike.
    assertTrue(event("listAccount", "19", "server=localhost", "searchService=true").contains("<account name=\"R&amp;D\"><services>"
        + "<service><serviceName>R&amp;D &lt;Sync&gt;</serviceName><serviceAccountId>.\\R&amp;D</serviceAccountId>"));
  }

  @Test
  public void k_fingerprintsTheServerDidNotGetAreReportedAsFailed() throws Exception {
    // With the server down, the fingerprint event reports 440 failed; the finally block restarts
    // the server so that stop() has a live one to stop.
    server.stop(0);
    try {
      assertTrue(event("notifyGetFingerprintEvent", "20").contains("<statusCode>440</statusCode><errorMessage>failed</errorMessage>"));
    } finally {
      server = CredentialServer.start(data, Harness.SERVER_PORT);
    }
  }
}
