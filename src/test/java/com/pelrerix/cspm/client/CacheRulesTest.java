/*
 * Exercises AccountCache through its public calls. Each test starts from an emptied cache that
 * holds only the content key, inserts records shaped like server replies, and checks lookups,
 * expiry, cleanup, the passwords each thread gets through NonJniScriptService, and the round trip
 * through the cache file. setUp turns on configuration and file saving once and creates the data
 * directory the cache file goes in.
 */
package com.pelrerix.cspm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.errors.StringCipher;

/**
 * The credential cache: what it keeps, what a lookup matches, what a cleanup removes, and the
 * cache file.
 */
public class CacheRulesTest {

  /**
   * Records carry their password sealed under this key; emptyCache hands the key to the cache
   * sealed with the fixed key.
   */
  private static final String KEY = "content-key-1";
  private static AccountCache cache;

  @BeforeClass
  public static void setUp() throws Exception {
    Configuration.configStatus = true;
    Configuration.setApplicationType("cspm");
    Configuration.setSaveCacheToFileInd("true");
    new File(System.getenv("CSPM_CLIENT_HOME"), "cspmclient/config/data").mkdirs();
    cache = AccountCache.getInstance();
  }

  @Before
  public void emptyCache() throws Exception {
    // Resetting drops the records and the content key, so the key is inserted again before each
    // test.
    cache.resetCacheHashMap();
    assertTrue(cache.insertContentKey(StringCipher.encryptFixed(KEY)));
  }

  private static String inMinutes(int minutes) {
    // Formats a time that many minutes from now at second precision, the expiry form the records
    // use.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
  }

  /** A record as the server sends it: the password under the content key. */
  private static Account record(String executionId, String authorizationId, String password, String expiry) throws Exception {
    Account account = request(executionId);
    account.setAccountID("sa");
    // The password is sealed under the content key, yet passwordOf reads cached passwords with the
    // fixed key; getting "pw" back shows that the cache hands it out under the fixed key.
    account.setPassword(StringCipher.encryptDynamic(password, KEY));
    account.setXMLField("null");
    account.setErrorCode("400");
    account.setCacheAllow("true");
    account.setExpiryDateTime(expiry);
    account.setScriptAuthorizationID(authorizationId);
    account.setReserve2Field("5001");
    return account;
  }

  private static Account request(String executionId) {
    return new Account(executionId, "dbadmin", "getAccount", "/opt/scripts", "backup.sh", "/opt/scripts", "hash-1", "10:1");
  }

  private static String passwordOf(Account account) {
    return CryptoManager.decryptFixedKey(account.getPassword());
  }

  @Test
  public void expiredRecordsAreNotKept() throws Exception {
    // An expiry already in the past makes insertRecord return false and keep nothing.
    assertFalse(cache.insertRecord(record("root", "101", "pw", inMinutes(-1))));
    assertNull(cache.getAccount(request("root"), true, ""));

    // Second precision truncates the +1000 ms expiry to between 0 and 1 s ahead, so sleeping 2100
    // ms makes sure it has passed.
    assertTrue(cache.insertRecord(record("root", "101", "pw", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        .format(new Date(System.currentTimeMillis() + 1000)))));
    Thread.sleep(2100);
    assertNull(cache.getAccount(request("root"), true, ""));
  }

  @Test
  public void lookupMatchesExecutionIdPathAndHash() throws Exception {
    // The execution id list "admin, root" matches a request for root but not one for guest.
    Account cached = record("admin, root", "101", "pw", inMinutes(10));
    assertTrue(cache.insertRecord(cached));

    Account hit = cache.getAccount(request("root"), true, "");
    assertNotNull(hit);
    assertEquals("pw", passwordOf(hit));
    assertNull(cache.getAccount(request("guest"), true, ""));

    // Script path and hash must both match; if either differs, the lookup finds nothing.
    Account otherPath = request("root");
    otherPath.setScriptPath("/tmp");
    assertNull(cache.getAccount(otherPath, true, ""));

    Account otherHash = request("root");
    otherHash.setScriptHash("hash-2");
    assertNull(cache.getAccount(otherHash, true, ""));

    // a different location only makes it a partial match, which is still served
    Account otherLocation = request("root");
    otherLocation.setScriptLocation("/srv");
    assertNotNull(cache.getAccount(otherLocation, true, ""));
  }

  @Test
  public void cleanupRemovesOnlyTheRecordsOfItsAuthorizationIds() throws Exception {
    assertTrue(cache.insertRecord(record("root", "101", "pw-root", inMinutes(10))));
    assertTrue(cache.insertRecord(record("admin", "102", "pw-admin", inMinutes(10))));

    // merged events can repeat an id
    assertTrue(cache.removeRecordsByIds(new ArrayList(Arrays.asList("101", "101")), null, null));
    assertNull(cache.getAccount(request("root"), true, ""));
    assertEquals("pw-admin", passwordOf(cache.getAccount(request("admin"), true, "")));

    // with an account number, only records of that number go
    assertTrue(cache.removeRecordsByIds(new ArrayList(Arrays.asList("102")), "9999", null));
    assertNotNull(cache.getAccount(request("admin"), true, ""));
  }

  @Test
  public void nonJniRequestsOnTwoThreadsEachGetThePasswordUnderTheirOwnTimestamp() throws Exception {
    assertTrue(cache.insertRecord(record("root", "101", "pw", inMinutes(10))));
    NonJniScriptService service = new NonJniScriptService();
    // Timestamps 2 s and 1 s in the past are different, and each request carries the CBC-MAC of
    // its own timestamp.
    String first = Long.toString(System.currentTimeMillis() - 2000);
    String second = Long.toString(System.currentTimeMillis() - 1000);
    // the first request is checked, then a second one is served in full on another thread
    assertTrue(service.authenticateLocalUser(CryptoTest.request(StringCipher.cbcMacFixed(first), first)));
    Account[] served = new Account[1];
    HttpServletRequest secondRequest = CryptoTest.request(StringCipher.cbcMacFixed(second), second);
    // join() puts the second thread's authenticate and lookup between the main thread's own, so
    // the last assertion holds only if each thread keeps its own timestamp.
    Thread other = new Thread(() -> {
      service.authenticateLocalUser(secondRequest);
      served[0] = service.lookup(request("root"), "false", "", true);
    });
    other.start();
    other.join();
    // The served password, passed through encryptDynamicKey with that thread's timestamp, must
    // give back pw.
    assertEquals("pw", CryptoManager.encryptDynamicKey(served[0].getPassword(), second));
    assertEquals("pw", CryptoManager.encryptDynamicKey(service.lookup(request("root"), "false", "", true).getPassword(), first));
  }

  @Test
  public void savedCacheLoadsBackWithItsKeyAndRecords() throws Exception {
    assertTrue(cache.insertRecord(record("root", "101", "pw", inMinutes(10))));
    // The reset clears the key, so loading from the file must bring back both the key and the
    // record.
    cache.saveCacheToFile(false);
    cache.resetCacheHashMap();
    assertNull(cache.getCurrentKey());

    assertTrue(cache.loadCacheFromFile());
    assertEquals(KEY, cache.getCurrentKey());
    assertEquals("pw", passwordOf(cache.getAccount(request("root"), true, "")));
  }
}
