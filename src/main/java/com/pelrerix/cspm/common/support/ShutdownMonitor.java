package com.pelrerix.cspm.common.support;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Determines if the JVM is shutting down.
 *
 * To call: ShutdownMonitor.shuttingDown == true
 *
 */
public final class ShutdownMonitor {

    /**
     * Threads are created and started when this class is initialized, so the first access to
     * ShutdownMonitor starts them.
     */
    private static final Logger logger = LoggingConfig.getLogger();

    /**
     * Usage: if(!ShutdownMonitor.shuttingDown) { ... } For example, you may wish to interrupt threads
     */
    public static volatile boolean shuttingDown = false;
    private static final Thread keepAliveThread = new KeepAliveThread();
    private static final Thread shutdownWatchThread = new ShutdownWatchThread();

    static {
        keepAliveThread.setName("ShutdownMonitorNonDaemonThread");
        keepAliveThread.setPriority(Thread.MIN_PRIORITY);
        keepAliveThread.setDaemon(true);
        // A new thread inherits the creating thread's context class loader. Setting it to null
        // keeps these long-lived threads from holding the loader of whoever triggered class
        // initialization.
        keepAliveThread.setContextClassLoader(null);

        keepAliveThread.start();
        shutdownWatchThread.setName("ShutdownMonitorDaemonThread");
        shutdownWatchThread.setPriority(Thread.MIN_PRIORITY);
        // A daemon thread too, so its loop does not keep the JVM running once the application's
        // own non-daemon threads have ended.
        shutdownWatchThread.setDaemon(true);
        shutdownWatchThread.setContextClassLoader(null);
        shutdownWatchThread.start();
    }   // end static

    public static final class KeepAliveThread extends Thread {

        public KeepAliveThread() {
            super();
        }

        @Override
        public final void run() {
            // Sleeps forever; its death signals that the JVM is shutting down
            do {
                try {

                    // An interrupt is logged at FINE and sleeping resumes, so interrupting this
                    // thread never ends it.
                    Thread.sleep(Long.MAX_VALUE);

                } catch (Exception e) {
                    // Ignore
                    LoggingConfig.getLogger().log(Level.FINE, "ThreadUtil.daemonThread exception: ", e);
                }
            } while (true);
        }

    }   // end KeepAliveThread

    /**
     * Watch threads and detect JVM shutdown
     */
    public static final class ShutdownWatchThread extends Thread {

        public ShutdownWatchThread() {
            super();
        }

        @Override
        public final void run() {
            try {
                // The first check comes after 3 s, then one every second. The flag is therefore
                // set about a second at most after keepAliveThread ends.
                Thread.sleep(3000);
            } catch (Exception e) {
                // Ignore
            }
            do {
                if (!keepAliveThread.isAlive()) {
                    // VM must be shutting down
                    shuttingDown = true;
                    // The flag is set once, to true, and never reset; the loop ends here.
                    logger.log(Level.WARNING, "ThreadUtil.nonDaemonThread Detected JVM shutdown in progress");
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        logger.log(Level.FINE, "ThreadUtil.nonDaemonThread exception: ", e);
                    }
                }
            } while (true);
        }
    }   // end ShutdownWatchThread

}
