package com.pelrerix.cspm.client;

/**
 * Service log: log writes at INFO and trace at FINE, both through Logger2.
 */
public final class ClientLog {

  private ClientLog() {
  }

  public static void log(final String method, final String message) {
    Logger2.logInfo(method, message);
  }

  public static void trace(final String method, final String message) {
    Logger2.logFine(method, message);
  }
}
