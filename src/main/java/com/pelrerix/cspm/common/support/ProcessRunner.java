package com.pelrerix.cspm.common.support;

import com.pelrerix.cspm.client.EventXmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ProcessRunner is a wrapper around ProcessBuilder.
 *
 * Performs several tasks including:
 *     Starting the process inside a privileged action
 *     Reading the output from the process and logging it
 *     Logging the command and any non zero exit code
 */
public final class ProcessRunner {

    private static final Logger logger = LoggingConfig.getLogger();

    private ProcessRunner() {
    }

    /**
     * Reads the builder's environment inside a privileged action, so the permission check stops at
     * this class rather than the caller. The returned map is the builder's own, so changes to it
     * reach processes this builder starts later.
     */
    private static Map environment(final ProcessBuilder builder) {
        return (Map)AccessController.doPrivileged(
                new PrivilegedAction() {

                    private Map environment() {
                        return builder.environment();
                    }

                    public final Object run() {
                        return environment();
                    }
                });
    }

    /**
     * Run this command and ignore its output; a non zero exit code is only logged.
     *
     * @param builder
     * @throws Exception
     */
    private static void run(final ProcessBuilder builder) throws Exception {
        run(builder, null);
    }

    /**
     * Starts the command, logs each output line at FINER as it is read, then waits for it to exit.
     * A non-zero exit code is logged and returned, never thrown.
     */
    private static int run(final ProcessBuilder builder, final File inputFile) throws Exception {
        // Standard error is merged into standard output, so the single stream read below holds all
        // of the process output.
        builder.redirectErrorStream(true);
        logger.log(Level.INFO, EventXmlParser.joinList(builder.command(), " "));
        // Starting the process inside doPrivileged makes the permission check use this class's
        // permissions and not those of the code that called it.
        Process process = (Process)AccessController.doPrivileged(
                new PrivilegedExceptionAction() {

                    // Never set, so nothing is written to the process input
                    private File inputFile = null;

                    private Process startProcess() throws IOException {
                        Process process = builder.start();
                        if (inputFile != null) {
                            PrintWriter out = new PrintWriter(process.getOutputStream());
                            BufferedReader in = new BufferedReader(new FileReader(inputFile));
                            try {
                                String line = in.readLine();
                                for (; line != null; line = in.readLine()) {
                                    out.println(line);
                                }
                            } finally {
                                in.close();
                            }
                        }
                        return process;
                    }

                    public final Object run() throws IOException {
                        return startProcess();
                    }
                });
        try {
            process.getOutputStream().close();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            for (; line != null; line = in.readLine()) {
                // Every line is read even when FINER is off; only the logging depends on the flag.
                if (LoggingConfig.finerLoggable) {
                    logger.log(Level.FINER, line);
                }
            }
            in.close();
            int returnCode = process.waitFor();
            if (returnCode != 0) {
                logger.log(Level.INFO, "Command '" + builder.command().get(0) + "' returned " + returnCode);
            }
            return returnCode;
        } catch (InterruptedException ie) {
            // Restores the interrupt status before wrapping the exception, so callers further up
            // can still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new Exception(builder.toString(), ie);
        }
    }

    /**
     * Returns only the first line of standard output, or null when there is none. Standard error
     * is not merged here, so it never becomes the returned line; it is discarded.
     */
    private static String runForFirstLine(final ProcessBuilder builder) throws Exception {
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        logger.log(Level.INFO, EventXmlParser.joinList(builder.command(), " "));
        Process process = (Process)AccessController.doPrivileged(
                new PrivilegedExceptionAction() {

                    private Process startProcess() throws IOException {
                        return builder.start();
                    }

                    public final Object run() throws IOException {
                        return startProcess();
                    }
                });
        try {
            process.getOutputStream().close();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            // Only this one line is kept; any later output is read and dropped.
            if (line != null && LoggingConfig.finerLoggable) {
                logger.log(Level.FINER, line);
            }
            in.transferTo(Writer.nullWriter());
            in.close();
            // Waits after the first line has been read, so the returned value is whatever the
            // process printed first.
            int returnCode = process.waitFor();
            if (returnCode != 0) {
                logger.log(Level.INFO, "Command '" + builder.command().get(0) + "' returned " + returnCode);
            }
            return line;
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new Exception(builder.toString(), ie);
        }
    }
}
