/*
 * Adds one shared, lock-guarded UTF-8 stream for the live log to the rotation helpers. writeLines
 * and renames synchronize on LOCK. The rotation overrides close and null the stream before
 * renaming, so a caller must call openWriter afterwards before writing again.
 */
package com.pelrerix.cspm.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public final class LogFileWriter extends LogFileManager {
  /**
   * LogRotationTask also takes this lock around a rotation and reopen. Java monitors are
   * reentrant, so renameWithTimestamp can take it again inside that block.
   */
  public static volatile Object LOCK = new Object();
  
  private static volatile PrintStream writer = null;  
  
  
  public static void openWriter(String logPath, boolean append) throws FileNotFoundException, UnsupportedEncodingException {
    synchronized(LOCK) {
      // Always opens in append mode with no autoflush; writeLines flushes after each batch.
      writer = new PrintStream(new FileOutputStream(logPath, true), false, "UTF-8");
    }
  }
  
  @Override
  public final boolean rotateIfOversized(final String logFilePath, final int sizeThreshold, final int backupCopies){
    boolean hasFileRolled = false;
    if(isLargerThan(logFilePath, sizeThreshold)){
      
      if(writer != null) {
        writer.flush();
        writer.close();
        writer = null;
      }
      
      // Makes one rename attempt only, unlike the base class. A failure is printed, pruning still
      // runs, and true is still returned.
      if(! renameWithTimestamp(logFilePath)){
        System.out.println("Unable to rename file, ignore");
      }
      deleteOldLogs(logFilePath, backupCopies);
      hasFileRolled = true;
    }
    
    return hasFileRolled;
  }
  
  @Override
  public final void rotateNow(final String logFilePath,final int backupCopies) {
    if(writer != null) {
      writer.flush();
      writer.close();
      writer = null;
    }
    
    if(! renameWithTimestamp(logFilePath)){
      System.out.println("Unable to rename file, ignore");
    }
    deleteOldLogs(logFilePath, backupCopies);
  }
  
  public static void writeLines(List<String> lines) {
    synchronized(LOCK) {
      for(String line : lines) {
        // Needs a prior openWriter, since after a rotation the writer is null until reopened.
        writer.println(line);
      }
      writer.flush();
    }
  }

  /**
   * Renames the file with a timestamp suffix while holding the writer lock.
   */
  @Override
  public final boolean renameWithTimestamp(final String fileName) {
    boolean result = true;

    synchronized (LOCK) {
      final File logFile = new File(fileName);

      final String timestamp = formatTimestamp("yyyy-MM-dd_HH-mm-ss");
      final String newName = fileName + "." + timestamp;
      final File newLogFileDest = new File(newName);
      result = logFile.renameTo(newLogFileDest);

    }
    return result;
  }
}
