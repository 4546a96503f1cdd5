/*
 * Receives events that a server posts over HTTP, checks who sent them, and then either runs the
 * event or streams back a zip of the client's log directory. doPost parses the request body into a
 * ClientEventProcess. It checks a digest with a dynamic key once Configuration reports the system
 * ready, or with a fixed key before that, and it hands the same ready flag, negated, to the event
 * processor. After that check, getClientLog goes to sendClientLogFile and any other event goes to
 * processEvent, whose boolean result and message writeResponse turns into the status and body.
 * Failures are logged and answered with status 500, except a rejected dynamic-key digest, which
 * gets 401.
 */
package com.pelrerix.cspm.client;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.pelrerix.cspm.common.support.NetworkUtil;

public class CSPMService extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /**
     * GET requests are accepted but this method sets no status and writes no body.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        // Stays "UNKNOWN" until an event is parsed, so warnings written before that point,
        // including the one in the catch block, still name something.
        String eventName = "UNKNOWN";
        try
        {
            ServletInputStream servletInputStream = request.getInputStream();

            // The second argument is true only while the system is not yet ready, the same
            // condition that selects fixed-key authentication below.
            ClientEventProcess eventProcess = new ClientEventProcess(servletInputStream, !Configuration.getSystemReadyInd());
           
            ClientEvent event = eventProcess.getEvent();

            // A null event means the body could not be turned into an event; the warning then
            // still reads "UNKNOWN".
            if (event == null)
            {
                Logger2.logWarning("CSPMService::doPost", "Failed to process event: " + eventName);
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
            
            // The event is parsed before the digest check because its name is needed for logging
            // and routing; processEvent and the log upload run only after the check passes.
            eventName = event.getEventName();
            if (Configuration.getSystemReadyInd())
            {

                if (CspmClientUtil.authenticateCSPMServer(request) == false)
                {
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    Logger2.logWarning("CSPMService::doPost", "Rejected dynamic key digest authentication for server event: " + eventName);
                    return;
                }

                Logger2.logInfo("CSPMService::doPost", "Accepted dynamic key digest authentication for server event: " + eventName);
            }
            else
            {
                // Before the system is ready only the fixed key is checked, and a failure here is
                // answered with 500 rather than the 401 used in the dynamic-key branch.
                if (CspmClientUtil.authenticateCSPMServerFixedKey(request) == false)
                {
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    Logger2.logWarning("CSPMService::doPost", "Rejected fixed key digest authentication for server event: " + eventName);
                    return;
                }
                Logger2.logInfo("CSPMService::doPost", "Accepted fixed key digest authentication for server event: " + eventName);
            }
            
            // The log request is served here instead of by the event processor, and it returns
            // without calling writeResponse because the zip stream already owns the response body.
            if (eventName.equalsIgnoreCase("getClientLog"))
            {
                sendClientLogFile(response);
                return;
            }

            // The boolean decides the status in writeResponse: true gives 200, false gives 500.
            boolean result = eventProcess.processEvent();
            String message = eventProcess.getEventProcessMessage();

            writeResponse(response, result, message);
        }
        catch (Exception e)
        {
            // Any exception, whether from reading the body, authenticating or processing, ends in
            // 500 with its message logged and nothing written to the body.
            Logger2.logWarning("CSPMService::doPost", "Failed to process event: " + eventName + ", exception: " + e.getMessage());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Sets the status from result and writes message as the whole body; a null message leaves the
     * body empty, but the writer is still flushed and closed.
     */
    private static void writeResponse(HttpServletResponse response, boolean result, String message)
    {
        if (result)
        {
            response.setStatus(HttpServletResponse.SC_OK);
        }
        else
        {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        PrintWriter printWriter = null;
        try
        {
            printWriter = response.getWriter();

            if (message != null)
            {
                // Set before any text is written, since headers can no longer change once the
                // response is committed.
                response.setContentLength(message.length());
                printWriter.write(message, 0, message.length());
            }
        }
        catch (Exception e)
        {
            // Write errors reach only the fine log; the status chosen above stays as it was set.
            Logger2.logFine("CSPMService::sendResponse", "Exception message: " + e.getMessage());
        }
        finally
        {
            // Running in finally flushes and closes the writer even when writing threw, as long as
            // the writer was obtained.
            if (printWriter != null)
            {
                printWriter.flush();
                printWriter.close();
            }
        }
    }

    /**
     * Zips the regular files in the directory that holds the configured log file and streams them
     * as the response body, stopping new entries and reads once the running byte count reaches
     * Configuration.getLogFileUploadLimit().
     */
    private static void sendClientLogFile(HttpServletResponse response)
    {
        ZipOutputStream zipOutputStream = null;
        File logFile = null;
        File logDir = null;
        String logFileName = null;
        BufferedInputStream bufInputStream = null;
        FileInputStream finput = null;

        int logFileUploadLimit = Configuration.getLogFileUploadLimit();

        try
        {
            // 200 is set before the zip stream wraps the output, so an early return for a missing
            // name, file or directory still answers 200, and the finally block then closes the
            // stream.
            response.setStatus(HttpServletResponse.SC_OK);
            zipOutputStream = new ZipOutputStream(response.getOutputStream());
            zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
            // The zip comment carries this host's name and address as given by NetworkUtil.
            String comment = "Client logfile: host " + NetworkUtil.HOST_NAME + ", ip " + NetworkUtil.HOST_ADDRESS + " ";
            zipOutputStream.setComment(comment);
            logFileName = Configuration.getLogFileName();
            if (logFileName == null)
            {
                Logger2.logWarning("CSPMService::sendLogFileInResponse", "client log name is null");
                return;
            }
            logFile = new File(logFileName);
            if (!logFile.exists())
            {
                Logger2.logWarning("CSPMService::sendLogFileInResponse", "client log file not found");
                return;
            }
            // Only the directory is used from here on, so every regular file in it can be added,
            // not just the configured log, up to the limit.
            logDir = logFile.getParentFile();
            if (logDir == null)
            {
                Logger2.logWarning("CSPMService::sendLogFileInResponse", "client log directory is null");
                return;
            }

            int zipEntriesCreated = 0;
            int totalBytes = 0;
            // File.list returns null when the directory cannot be listed; the loop then throws and
            // the outer catch sets 500.
            String[] files = logDir.list();
            for (String file : files)
            {
                logFile = new File(logDir, file);
                // The limit is checked only before a file starts and after each read. Example with
                // a limit of 10000: a 9000-byte file is copied as 8192 then 808 bytes, and the
                // closing -1 read leaves the total at 8999. The next file still starts, writes one
                // 8192-byte block to reach 17191, and its next read ends the entry without
                // writing; after that no further file is opened.
                if (logFile.isFile() && (totalBytes < logFileUploadLimit))
                {
                    // Counted before any data is written, so a file whose copy fails still counts
                    // and still lets finish run below.
                    zipEntriesCreated++;
                    try
                    {
                        // Entries use the bare file name, so the archive has no folders.
                        ZipEntry zipEntry = new ZipEntry(file);
                        zipOutputStream.putNextEntry(zipEntry);
                        finput = new FileInputStream(logFile);
                        bufInputStream = new BufferedInputStream(finput);
                        int bufSizeToRead = 8192;
                        byte[] byteData = new byte[bufSizeToRead];
                        boolean endOfFile = false;
                        while (!endOfFile)
                        {
                            int numBytesRead = bufInputStream.read(byteData);
                            if (numBytesRead != -1 && (totalBytes < logFileUploadLimit))
                            {
                                zipOutputStream.write(byteData, 0, numBytesRead);
                            }
                            else
                            {
                                endOfFile = true;
                            }
                            totalBytes = totalBytes + numBytesRead;
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure on one file is logged and the loop moves on to the next file;
                        // the entry is still closed in finally.
                        Logger2.logFine("CSPMService::sendLogFileInResponse", "exception reading file" + file + ": " + e.getLocalizedMessage());
                    }
                    finally
                    {

                        if (bufInputStream != null)
                        {
                            try
                            {
                                bufInputStream.close();
                            }
                            catch (Exception e)
                            {
                                // ignore it
                                Logger2.logFine("CSPMService::sendLogFileInResponse", "exception closing buffered input file " + file + ": " + e.getLocalizedMessage());
                            }
                        }
                        if (finput != null)
                        {
                            try
                            {
                                finput.close();
                            }
                            catch (Exception e)
                            {
                                // ignore it
                                Logger2.logFine("CSPMService::sendLogFileInResponse", "exception closing input file " + file + ": " + e.getLocalizedMessage());
                            }
                        }
                        try
                        {
                            // closeEntry runs for every opened entry, even after a failed copy, so
                            // the next putNextEntry starts a fresh entry.
                            zipOutputStream.closeEntry();
                        }
                        catch (Exception e)
                        {
                            // ignore it
                            Logger2.logFine("CSPMService::sendLogFileInResponse", "exception closing zip entry " + file + ": " + e.getLocalizedMessage());
                        }
                    }
                }
            }

            if (zipEntriesCreated > 0)
            {
                // if an entry was created, finish the zip
                zipOutputStream.finish();
            }
        }
        catch (Exception e)
        {
            // An error outside the per-file handling, such as failing to get the output stream,
            // switches the status to 500; if bytes were already sent, the servlet container
            // ignores the change.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            Logger2.logFine("CSPMService::sendLogFileInResponse", "Exception message: " + e.getMessage());
        }
        finally
        {
            // Closing the zip stream also closes the servlet output stream it wraps.
            if (zipOutputStream != null)
            {
                try
                {
                    zipOutputStream.close();
                }
                catch (Exception e)
                {
                    // ignore it
                    Logger2.logFine("CSPMService::sendLogFileInResponse error closing servlet output stream", "Exception message: " + e.getMessage());
                }
            }
        }
    }
}
