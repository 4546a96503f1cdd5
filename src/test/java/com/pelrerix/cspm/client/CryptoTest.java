/*
 * Exercises the string encryption three ways: through ClientDaemonManager.main with its printed
 * output captured, through StringCipher directly, and through CryptoManager's dynamic-key pair. It
 * also checks that the fixed-key CBC MAC is deterministic, and runs two local-caller checks on
 * fake requests. Those requests answer only the DIGEST header and the header named by
 * Configuration.trustString. A caller passes only when DIGEST is the MAC of its own timestamp and
 * that timestamp is neither stale nor ahead of the clock.
 */
package com.pelrerix.cspm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.errors.CspmException;
import com.pelrerix.cspm.errors.StringCipher;

/**
 * The daemon's encrypt, decrypt and authagent commands, the cipher's rules and the digest check
 * of local callers.
 */
public class CryptoTest {

  /**
   * Swaps System.out for a buffer, so whatever the command prints is returned trimmed. Restoring
   * the stream in finally keeps later test output visible even if main throws.
   */
  private static String daemonCommand(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ClientDaemonManager.main(args);
    } finally {
      System.setOut(out);
    }
    return printed.toString().trim();
  }

  @Test
  public void encryptThenDecryptGivesTheTextBack() {
    String cipherText = daemonCommand("encrypt", "secret1");
    assertFalse(cipherText.contains("secret1"));
    assertEquals("secret1", daemonCommand("decrypt", cipherText));
    // A space and a non-ASCII letter also survive the round trip through the printed cipher text.
    assertEquals("p@ss wörd", daemonCommand("decrypt", daemonCommand("encrypt", "p@ss wörd")));
    // a garbled text is reported and prints no plain text
    assertEquals("", daemonCommand("decrypt", cipherText.substring(0, cipherText.length() - 2) + "00"));
  }

  @Test
  public void authagentSucceeds() {
    assertEquals("Success!", daemonCommand("authagent"));
  }

  @Test
  public void cipherRoundTripsAndRefusesAWrongKey() throws Exception {
    String sealed = StringCipher.encryptFixed("pw 1");
    // The sealed text is lowercase hex, and sealing the same text twice gives two different
    // results, so cipher texts cannot be compared to test equality of the plain texts.
    assertTrue(sealed.matches("[0-9a-f]+"));
    assertNotEquals(sealed, StringCipher.encryptFixed("pw 1"));
    assertEquals("pw 1", StringCipher.decryptFixed(sealed));
    assertEquals("pw 1", StringCipher.decryptDynamic(StringCipher.encryptDynamic("pw 1", "k1"), "k1"));
    assertEquals("pw 1", StringCipher.decryptWithKey(StringCipher.encryptWithKey("pw 1", "k1"), "k1"));
    // A null plain text gives null back instead of an exception.
    assertNull(StringCipher.encryptFixed(null));
    try {
      // Opening with k2 what was sealed with k1 must throw CspmException; fail is reached only if
      // it returns.
      StringCipher.decryptDynamic(StringCipher.encryptDynamic("pw 1", "k1"), "k2");
      fail("decrypted under a wrong key");
    } catch (CspmException expected) {
    }
    try {
      StringCipher.decryptFixed("not hex");
      fail("decrypted a garbled text");
    } catch (CspmException expected) {
    }
    // the daemon's dynamic-key pair: decryptDynamicKey makes what encryptDynamicKey opens
    assertEquals("pw 1", CryptoManager.encryptDynamicKey(CryptoManager.decryptDynamicKey("pw 1", "k1"), "k1"));
    // Unlike StringCipher, this pair reports a wrong key by returning null rather than throwing.
    assertNull(CryptoManager.encryptDynamicKey(CryptoManager.decryptDynamicKey("pw 1", "k1"), "k2"));
  }

  @Test
  public void macIsDeterministicAndDependsOnTheText() throws Exception {
    assertEquals(StringCipher.cbcMacFixed("127.0.0.1 2026-12-17"), StringCipher.cbcMacFixed("127.0.0.1 2026-12-17"));
    assertNotEquals(StringCipher.cbcMacFixed("127.0.0.1 2026-12-17"), StringCipher.cbcMacFixed("127.0.0.1 2026-12-18"));
    // Even an empty input yields a 32-character MAC, so the digest length does not depend on the
    // text.
    assertEquals(32, StringCipher.cbcMacFixed("").length());
  }

  /**
   * Builds an HttpServletRequest through a dynamic proxy. Only getHeader answers, from the map;
   * every other method returns null.
   */
  static HttpServletRequest request(String digest, String timestamp) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("DIGEST", digest);
    headers.put(Configuration.trustString, timestamp);
    return (HttpServletRequest) Proxy.newProxyInstance(CryptoTest.class.getClassLoader(),
        new Class[] { HttpServletRequest.class },
        (proxy, method, args) -> method.getName().equals("getHeader") ? headers.get(args[0]) : null);
  }

  @Test
  public void localCallerNeedsAFreshDigestOfItsTimestamp() throws Exception {
    // authenticateLocalUser runs here without a Configuration being constructed, so the loaded
    // flag is set by hand first.
    Configuration.configStatus = true;
    String now = Long.toString(System.currentTimeMillis());
    assertTrue(CspmClientUtil.authenticateLocalUser(request(StringCipher.cbcMacFixed(now), now)));

    // A timestamp 121000 ms (just over two minutes) in the past, with a correct digest, is refused
    // as stale.
    String old = Long.toString(System.currentTimeMillis() - 121000);
    assertFalse(CspmClientUtil.authenticateLocalUser(request(StringCipher.cbcMacFixed(old), old)));
    // The digest covers a different text from the timestamp header, so it does not match.
    assertFalse(CspmClientUtil.authenticateLocalUser(request(StringCipher.cbcMacFixed(now + "1"), now)));
    // A request with no DIGEST header is refused rather than failing.
    assertFalse(CspmClientUtil.authenticateLocalUser(request(null, now)));

    // a digest of a time ahead of the clock would stay fresh until that time and after
    String ahead = Long.toString(System.currentTimeMillis() + 600000);
    // A timestamp 600000 ms (ten minutes) ahead is refused even though its digest is correct.
    assertFalse(CspmClientUtil.authenticateLocalUser(request(StringCipher.cbcMacFixed(ahead), ahead)));
    // NonJniScriptService applies the same rules: a fresh digest passes and one ahead of the clock
    // fails.
    NonJniScriptService nonJni = new NonJniScriptService();
    assertTrue(nonJni.authenticateLocalUser(request(StringCipher.cbcMacFixed(now), now)));
    assertFalse(nonJni.authenticateLocalUser(request(StringCipher.cbcMacFixed(ahead), ahead)));
  }
}
