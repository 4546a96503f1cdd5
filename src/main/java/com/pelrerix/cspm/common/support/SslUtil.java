package com.pelrerix.cspm.common.support;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * This class provides methods to deal with ssl certificate issues.  For example, you can install a default socket factory for a given protocol and set the default hostname verifier.
 */
public final class SslUtil {

  private static SSLContext sslContext = null;
  private static SSLSocketFactory socketFactory = null;

  /**
   * Installs a default HTTPS socket factory that validates certificates with the platform's default trust managers.
   * @param protocol the SSLContext protocol name
   */
  public static void initSslContext(String protocol) {
    SecureRandom secureRandom = new SecureRandom();

    try {
      sslContext = SSLContext.getInstance(protocol);
      sslContext.init(null, trustManagers, secureRandom);

      socketFactory = sslContext.getSocketFactory();
      HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Makes defaultHostnameVerifier, captured when this class was initialized, the default verifier
   * for HttpsURLConnection instances created afterwards.
   */
  public static void restoreDefaultHostnameVerifier() {

    try {
      HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Trust managers for the SSLContext; null selects the platform's default trust managers
   */
  private static TrustManager[] trustManagers = null;

  //  The platform's default hostname verifier
  private static HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

}
