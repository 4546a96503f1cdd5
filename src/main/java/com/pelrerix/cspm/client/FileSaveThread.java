package com.pelrerix.cspm.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import com.pelrerix.cspm.client.crypto.CryptoManager;

/**
 * Writes the cache file. save encrypts the serialized cache with the fixed key and hands the line
 * to the running thread, then waits until it is written; without a running thread (in a user
 * process) it writes the line itself. The file holds that one line, which
 * AccountCache.loadCacheFromFile reads back.
 */
public final class FileSaveThread extends Thread {

  private static final Object lock = new Object();
  private static FileSaveThread writer = null;
  private static String pending = null;

  public FileSaveThread() {
    writer = this;
  }

  public static void save(final String serializedCache) {
    final String line = CryptoManager.encryptFixedKey(serializedCache);
    synchronized (lock) {
      if (writer == null || !writer.isAlive()) {
        write(line);
        return;
      }
      pending = line;
      lock.notifyAll();
      while (pending != null) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  @Override
  public final void run() {
    synchronized (lock) {
      for (;;) {
        try {
          while (pending == null) {
            lock.wait();
          }
        } catch (InterruptedException e) {
          return;
        }
        write(pending);
        pending = null;
        lock.notifyAll();
      }
    }
  }

  private static void write(final String line) {
    final File cacheFile = new File(AccountCache.getCacheFilePath());
    cacheFile.getParentFile().mkdirs();
    try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(cacheFile), "UTF-8"))) {
      out.println(line);
    } catch (Exception e) {
      Logger2.logSevere("FileSaveThread::write", "Failed to write cache file " + cacheFile + ": " + e.getMessage());
    }
  }
}
