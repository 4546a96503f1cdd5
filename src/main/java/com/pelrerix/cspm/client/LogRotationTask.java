/*
 * Rotates the client log through LogFileWriter while holding its LOCK, reopening the shared writer
 * whenever the file was renamed. For the "cspm" application type it then rotates the second log
 * through plain LogFileManager, whose renames retry but take no lock. The size limit, copy count
 * and paths are read from Configuration once at construction, so later changes need a new task.
 */
package com.pelrerix.cspm.client;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

/**
 * Timer task that rotates the log at clientLogFile and, when Configuration.getApplicationType() equals "cspm" ignoring
 * case, the log at cClientLogFile as well. With forceRotate set, both are rotated whatever their size.
 */
public final class LogRotationTask extends TimerTask {
  private String cClientLogFile = null;
  private String clientLogFile = null;

  private int sizeLimit;
  private int historicFileCount;

  /**
   * Set equal to the originals and used for the second log.
   */
  private int sizeLimitCopy;
  private int historicFileCountCopy;

  private boolean forceRotate = false;

  public LogRotationTask(final boolean force) {
    this.forceRotate = force;
    this.sizeLimit = Configuration.getLogRotationUpperLimit();
    this.sizeLimitCopy = this.sizeLimit;

    this.historicFileCount = Configuration.getLogRotationNumberOfHistoricFile();
    this.historicFileCountCopy = this.historicFileCount;

    this.cClientLogFile = Configuration.cClientLogFileName;
    this.clientLogFile = Configuration.clientLogFileName;

  }

  private void reset(final boolean force) {
    this.forceRotate = force;
    this.sizeLimit = Configuration.getLogRotationUpperLimit();
    this.sizeLimitCopy = this.sizeLimit;

    this.historicFileCount = Configuration.getLogRotationNumberOfHistoricFile();
    this.historicFileCountCopy = this.historicFileCount;

    cClientLogFile = Configuration.cClientLogFileName;
    clientLogFile = Configuration.clientLogFileName;
  }

  @Override
  public final void run() {
    try {
      final LogFileWriter writeRotator = new LogFileWriter();
      // Holding LOCK across rotation and reopen keeps writeLines from running while the writer is
      // null.
      synchronized (LogFileWriter.LOCK) {
        if (this.forceRotate) {
          writeRotator.rotateNow(this.clientLogFile, this.historicFileCount);
          // rotateNow always closes the writer, so it is always reopened here.
          writeRotator.openWriter(this.clientLogFile, true);
        } else {
          // The writer stays open when the file was not renamed, so it is reopened only after a
          // rotation.
          if (writeRotator.rotateIfOversized(this.clientLogFile, this.sizeLimit, this.historicFileCount)) {
            writeRotator.openWriter(this.clientLogFile, true);
          }
        }
      }
      // The cClientLogFile rotation below runs only when Configuration.getApplicationType() equals "cspm", ignoring case.
      if(Configuration.getApplicationType().compareToIgnoreCase("cspm") != 0)
        return;

      
      // Runs outside the lock; a failed rename here is retried up to ten times, one second apart.
      final LogFileManager fileMgr = new LogFileManager();
      if (!this.forceRotate) {
        fileMgr.rotateIfOversized(this.cClientLogFile, this.sizeLimitCopy, this.historicFileCountCopy);
      } else {
        fileMgr.rotateNow(this.cClientLogFile, this.historicFileCountCopy);
      }

    } catch (Exception uex) {
      // An exception escaping a TimerTask's run would end its Timer's thread and cancel all later
      // runs.
      uex.printStackTrace();
    }
  }

  /**
   * Size-checked rotation of both files, with neither the forceRotate check nor the
   * Configuration.getApplicationType() check made in run.
   */
  private void rotateNow() throws FileNotFoundException, UnsupportedEncodingException {
    final LogFileManager fileMgr = new LogFileManager();
    final LogFileWriter writeRotator = new LogFileWriter();
    synchronized (LogFileWriter.LOCK) {
      if (writeRotator.rotateIfOversized(this.clientLogFile, this.sizeLimit, this.historicFileCount)) {
        writeRotator.openWriter(this.clientLogFile, true);
      }
    }
    fileMgr.rotateIfOversized(this.cClientLogFile, this.sizeLimitCopy, this.historicFileCountCopy);

  }
}
