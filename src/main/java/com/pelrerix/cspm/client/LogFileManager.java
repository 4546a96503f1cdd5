/*
 * Rotates log files by size or on demand. A rotation renames the live file to its name plus a
 * second-resolution timestamp suffix, retrying a failed rename up to ten times one second apart.
 * It then prunes the oldest renamed copies down to a given count. The static helpers keep no
 * state, so subclasses reuse them directly. A separate constructor copies two settings from an XML
 * stream into Configuration.
 */
package com.pelrerix.cspm.client;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LogFileManager {

  /**
   * The pattern has no dots, so the last-dot split in deleteOldLogs removes the whole suffix. Its
   * fixed width and year-first order make text order match time order.
   */
  private static String timestampPattern = "yyyy-MM-dd_HH-mm-ss";

  public LogFileManager() {
  }

  /**
   * If the file is larger than the threshold, renames it with a timestamp suffix (retrying up to 10 times)
   * and deletes the oldest rotated copies beyond the number of backups to keep.
   * @return true if the file was rotated
   */
  public boolean rotateIfOversized(final String fileName, final int threshold, final int backupCopies) {
    boolean hasFileRolled = false;

    int timeOutCounter = 0;
    boolean renameSucceed = false;

    // File.length gives 0 for a missing file, so a missing log is never rotated and false is
    // returned.
    if (isLargerThan(fileName, threshold)) {

      while (timeOutCounter < 10) {
        renameSucceed = renameWithTimestamp(fileName);

        if (renameSucceed) {
          break;
        } else {
          timeOutCounter++;
          try {
            Thread.sleep(1000);
          } catch (Exception e) {
            Logger2.logFine("LogCFileManager::timeToRotateLogFile", "Exception: " + e.getLocalizedMessage());
            Thread.currentThread().interrupt();
          }
        }
      }

      // The counter reaches 10 only when all ten attempts failed. Old copies are pruned only after
      // a successful rename.
      if (timeOutCounter == 10) {
        Logger2.logWarning("LogCFileManager::timeToRotateLogFile", "Unable to rename file: " + fileName);
      } else {
        deleteOldLogs(fileName, backupCopies);
        hasFileRolled = true;
      }
    }

    return hasFileRolled;
  }
  
  public void rotateNow(final String fileName, final int backupCopies) {
    int timeOutCounter = 0;
    boolean renameSucceed = false;

    while (timeOutCounter < 10) {
      renameSucceed = renameWithTimestamp(fileName);

      if (renameSucceed) {
        break;
      } else {
        timeOutCounter++;
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
          Logger2.logFine("LogCFileManager::rotateLogFileNow", "Exception: " + e.getLocalizedMessage());
          Thread.currentThread().interrupt();
        }
      }
    }

    // Same retry and pruning as rotateIfOversized, but without the size check and with no result.
    if (timeOutCounter == 10) {
      Logger2.logWarning("LogCFileManager::timeToRotateLogFile", "Unable to rename file: " + fileName);
    } else {
      deleteOldLogs(fileName, backupCopies);
    }

    return;
  }
  
  /**
   * Renames the file to its name followed by a timestamp suffix.
   */
  public boolean renameWithTimestamp(final String fileName) {
    final File logFile = new File(fileName);
    final String timestamp = formatTimestamp(timestampPattern);
    // For example "client.log" becomes "client.log.yyyy-MM-dd_HH-mm-ss" with the current local
    // time filled in, so two renames within one second aim at the same name.
    final String newName = fileName + "." + timestamp;
    final File newLogFileDest = new File(newName);
    // renameTo reports failure as false rather than throwing, which the retry loops above depend
    // on.
    return logFile.renameTo(newLogFileDest);
  }

  
  public static void deleteOldLogs(final String filePath, final int backupCopies) {
    final File fileObj = new File(filePath);
    final String baseDirStr = fileObj.getParent();
    final File baseDir = new File(baseDirStr);
    final File[] allLogs = baseDir.listFiles();
    final List<File> historicFiles = new ArrayList<File>();

    String fileName = null;
    final String baseFileName = fileObj.getName();

    for (int i = 0; i < allLogs.length; i++) {
      if (allLogs[i].isFile()) {
        fileName = allLogs[i].getName();
        
        final int indx = fileName.lastIndexOf('.');

        // For the live file "client.log", a copy "client.log.<timestamp>" matches. The live file
        // itself reduces to "client" and is left out.
        if (indx != -1) {
          final String nameWithoutSuffix = fileName.substring(0 , indx);
          if(baseFileName.equals(nameWithoutSuffix)){
            historicFiles.add(allLogs[i]);    
          }
          
        }
      }
    }

    // File compares by path text, so with the timestamp suffix the oldest copies come first.
    Collections.sort(historicFiles);

    // Example: seven copies with backupCopies 5 give 2, deleting the two oldest. A zero or
    // negative count deletes nothing.
    int numberOfFilestoDelete = historicFiles.size() - backupCopies;

    File fileToDelete = null;
    for (int i = 0; i < numberOfFilestoDelete; i++) {
      fileToDelete = historicFiles.get(i);
      if (!fileToDelete.delete()) {
        System.out.println("Unable to delete file: " + fileToDelete.getName());
      }
    }
  }

  private static boolean isRotatedName(final String fileName) {
    if (fileName.length() != 13) {
      return false;
    }
    final char[] f = fileName.toCharArray();
    for (int i = 0; i < f.length; i++) {
      if (!Character.isDigit(f[i])) {
        return false;
      }
    }
    return true;
  }

  public static boolean isLargerThan(final String logFileName, final int fileSizeInBytes) {
    boolean isLargerThan = false;
    final File logFile = new File(logFileName);
    if (logFile.length() > fileSizeInBytes) {
      isLargerThan = true;
    }
    return isLargerThan;
  }
  
  public static String formatTimestamp(final String pattern) {
    String result = null;
    try {
      final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
      final Date nowDate = new Date();
      result = sdf.format(nowDate);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
  private static String getFileName(final String fileName) {
    final File base = new File(fileName);
    return base.getName();
  }

  public LogFileManager(final InputStream xmlFileStream) {
    // Reads only the first cachetodisk and first pollServer element. An element that is absent or
    // has no child node leaves its Configuration value unchanged.
    final Document doc = XmlDomParser.parse(xmlFileStream);

    final NodeList nl1 = doc.getElementsByTagName("cachetodisk");
    final Node e1 = nl1.item(0);
    if (e1 != null && e1.getFirstChild() != null) {
      Configuration.setSaveCacheToFileInd(e1.getFirstChild().getNodeValue());
    }

    final NodeList nl2 = doc.getElementsByTagName("pollServer");
    final Node e2 = nl2.item(0);
    if (e2 != null && e2.getFirstChild() != null) {
      Configuration.setPollServerForEvent(e2.getFirstChild().getNodeValue());
    }

    Logger2.logInfo("XMLJDomParserForConfigFromServer::parseXML", "Configuration info from CSPM Server is loaded");
  }
}
