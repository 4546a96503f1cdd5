package com.pelrerix.cspm.client;

import com.pelrerix.cspm.common.ClientConstants;
import com.pelrerix.cspm.common.support.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Client Daemon Logger
 * Provides level based logging to:
 *   -console when enabled
 *   -local log file
 * in the form:
 *   -level: date method. message
 * level is in restricted to FINE, INFO, WARNING, SEVERE (displayed in all caps)
 *
 */
public final class Logger2
{
  /**
   * Thread local date format for the log messages
   */
  private static ThreadLocal dateFormat = new ThreadLocal()
  {
    // SimpleDateFormat is not thread-safe, so each thread gets its own instance.
    private SimpleDateFormat createFormat()
    {
      return new SimpleDateFormat("EEE MMMM dd HH:mm:ss.SSS z yyyy");
    }

    @Override
    public final Object initialValue()
    {
      return createFormat();
    }
  };

  /**
   * When true log messages are send to console
   */
  private static final boolean consoleLogging = Boolean.parseBoolean(SystemInfo.consoleLoggingEnabled);

  /**
   * Writer for the local log file.
   */
  private static final LogFileWriter logWriter = new LogFileWriter();

  /**
   * This is set to false if log file open fails for log persisting thread,
   * then queued log entries are discarded.
   */
  private static boolean persistEnabled = true;

  /**
   * The log persist thread handles reading messages out of queue and writing
   * them to a log file.
   */
  private static final LogPersistThread persistThread = new LogPersistThread();

  /**
   * Maximum number of message that can be posted to log file at same time
   * by the persistence thread.
   */
  private static final int maxBatchSize = 500;

  /**
   * Number of milliseconds to wait (ie. thread sleep) before attempting to
   * write next batch of log messages.
   */
  private static final int pollIntervalMs = 3000;

  /**
   * Log thread safe queue of pending log message to file by the
   * log persistence thread
   */
  private static final ConcurrentLinkedQueue pendingLogs = new ConcurrentLinkedQueue();

  /**
   * Levels are cumulative. FINE logs everything, INFO skips FINE, WARNING logs warnings and severe
   * messages, and SEVERE logs only severe ones. OFF or any other value logs nothing.
   */
  private static String fineLevel = "FINE";

  private static String infoLevel = "INFO";

  private static String warningLevel = "WARNING";

  private static String severeLevel = "SEVERE";

  private static String offLevel = "OFF";

  static
  {
    persistThread.setName("LogPersistThread");
    persistThread.setPriority(Thread.MIN_PRIORITY);
    // As a daemon thread it does not keep the JVM alive, so queued messages not yet written are
    // lost at exit.
    persistThread.setDaemon(true);
    persistThread.setContextClassLoader(null);
    persistThread.start();
  }

  /**
   * @param method
   * @param message
   */
  public static void logFine(final String method, final String message)
  {
    if (ClientConstants.logLevel.equalsIgnoreCase(fineLevel))
    {
      if (consoleLogging)
      {
        System.out.println("FINE: " + ((SimpleDateFormat) dateFormat.get()).format(new Date()) + " " + method + ". "
            + message);
      }
      // The timestamp is formatted a second time, so console and file lines for one message can
      // differ by a few milliseconds.
      String logMessage = "FINE: " + ((SimpleDateFormat) dateFormat.get()).format(new Date()) + " " + method + ". "
          + message;
      pendingLogs.add(logMessage);
    }
  }

  /**
   * @param method
   * @param message
   */
  public static void logInfo(final String method, final String message)
  {
    if (ClientConstants.logLevel.equalsIgnoreCase(infoLevel) || ClientConstants.logLevel.equalsIgnoreCase(fineLevel))
    {
      if (consoleLogging)
      {
        System.out.println("INFO: " + ((SimpleDateFormat) dateFormat.get()).format(new Date()) + " " + method + ". "
            + message);
      }

      String logMessage = "INFO: " + ((SimpleDateFormat) dateFormat.get()).format(new Date()) + " " + method + ". "
          + message;
      pendingLogs.add(logMessage);
    }
  }

  /**
   * @param method
   * @param message
   */
  public static void logWarning(final String method, final String message)
  {
    if (ClientConstants.logLevel.equalsIgnoreCase(warningLevel) || ClientConstants.logLevel.equalsIgnoreCase(infoLevel)
        || ClientConstants.logLevel.equalsIgnoreCase(fineLevel))
    {
      if (consoleLogging)
      {
        System.out.println("WARNING: " + ((SimpleDateFormat) dateFormat.get()).format(new Date()) + " " + method
            + ". " + message);
      }

      String logMessage = "WARNING: " + ((SimpleDateFormat) dateFormat.get()).format(new Date()) + " " + method
          + ". " + message;
      pendingLogs.add(logMessage);
    }
  }

  /**
   * @param method
   * @param message
   */
  public static void logSevere(final String method, final String message)
  {
    if (ClientConstants.logLevel.equalsIgnoreCase(severeLevel)
        || ClientConstants.logLevel.equalsIgnoreCase(warningLevel)
        || ClientConstants.logLevel.equalsIgnoreCase(infoLevel) || ClientConstants.logLevel.equalsIgnoreCase(fineLevel))
    {
      if (consoleLogging)
      {
        System.out.println("SEVERE: " + ((SimpleDateFormat) dateFormat.get()).format(new Date()) + " " + method + ". "
            + message);
      }

      String logMessage = "SEVERE: " + ((SimpleDateFormat) dateFormat.get()).format(new Date()) + " " + method + ". "
          + message;
      pendingLogs.add(logMessage);
    }
  }

  /**
   * Log thread safe queue of pending log message to file by the
   * log persistence thread. Enforces a batch size of 500 at a time to be
   * written then sleeps for 3 seconds before attempting to write more.
   */
  public static final class LogPersistThread extends Thread
  {
    @Override
    public final void run()
    {
      // initialize log file
      try
      {
        // Polls every 100 ms until configuration has loaded. Messages logged meanwhile accumulate
        // in the queue.
        while (!Configuration.configStatus)
        {
          Thread.sleep(100);
        }

        // In a script client, the file is opened only when script logging is set.
        if (!Configuration.scriptClientMode || SystemInfo.scriptLoggingEnabled != null)
        {
          logWriter.openWriter(ClientConstants.clientLogFileName, true);
          // The queue is FIFO, so messages queued during the wait come before this header line.
          pendingLogs.add("Client Daemon Event Log:");
        }
      }
      catch (Exception e)
      {
        // if my log file can't open, discard messages with no file writing
        persistEnabled = false;
      }

      final ArrayList messages = new ArrayList(maxBatchSize);

      String nextString;

      for (;;)
      {
        // clear the queue instead of persisting it
        if (Configuration.scriptClientMode && SystemInfo.scriptLoggingEnabled == null)
        {
          // In a script client, unless script logging is set, queued messages are dropped rather
          // than written.
          pendingLogs.clear();
        }
        else
        {
          // Each pass drains at most 500 messages. When persistence is disabled they are still
          // polled, then discarded.
          for (int i = 0; i < maxBatchSize; i++)
          {
            nextString = (String) pendingLogs.poll();
            if (nextString != null)
            {
              if (persistEnabled)
              {
                messages.add(nextString);
              }
            }
            else
            {
              break;
            }
          }
        }

        if (messages.size() > 0)
        {
          try
          {
            if (persistEnabled)
            {
              logWriter.writeLines(messages);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }

          messages.clear();
        }
        else
        {
          // The thread sleeps only when nothing was drained and the queue is empty. A pass that
          // wrote messages loops straight into the next one.
          if (pendingLogs.isEmpty())
          {
            try
            {
              Thread.sleep(pollIntervalMs);
            }
            catch (InterruptedException e)
            {
              // An interrupt during the sleep is the only way out of the loop. A final notice is
              // written, and then the thread ends.
              messages.add("LogPersistThread interrupted, stopping thread");
              try
              {
                if (persistEnabled)
                {
                  logWriter.writeLines(messages);
                }
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
              }
              messages.clear();
              return;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }
}
