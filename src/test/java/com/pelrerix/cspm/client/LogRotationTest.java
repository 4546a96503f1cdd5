/*
 * Builds a directory with three old rotated copies and a live log one byte over 1024*1024. It sets
 * the rotation size to "1" and the number of old copies to keep to 2, then runs one
 * LogRotationTask directly.
 */
package com.pelrerix.cspm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Size-based rotation as the rotation timer runs it: an oversized log is renamed and only the
 * configured number of old copies is kept.
 */
public class LogRotationTest {

  @Test
  public void oversizedLogIsRotatedKeepingTheConfiguredCopies() throws Exception {
    File dir = new File("target/test-rotation");
    Harness.deleteTree(dir);
    dir.mkdirs();
    File log = new File(dir, "cspm_client_log.txt");
    for (String day : new String[] { "11", "12", "13" }) {
      Files.writeString(new File(dir, "cspm_client_log.txt.2026-12-" + day + "_00-00-00").toPath(), "old");
    }
    // 1048577 bytes of zeros put the log just past the limit that the size setting of "1" stands
    // for.
    Files.write(log.toPath(), new byte[1024 * 1024 + 1]);
    Configuration.setLogFileName(log.getPath());
    Configuration.setLogRotationSize("1");
    Configuration.setLogRotationNumberofHistoricFile("2");
    Configuration.setApplicationType("cspm_agent");

    new LogRotationTask(false).run();

    // Afterwards the live log is empty and two old copies remain: the newest old one (day 13) and
    // the freshly renamed log, whose name ends with the current time. The day 11 and day 12 copies
    // are gone.
    String[] names = dir.list();
    Arrays.sort(names);
    assertEquals(3, names.length);
    assertEquals("cspm_client_log.txt", names[0]);
    assertEquals("cspm_client_log.txt.2026-12-13_00-00-00", names[1]);
    assertTrue(names[2].startsWith("cspm_client_log.txt.2026-") && !names[2].endsWith("13_00-00-00"));
    assertEquals(0, log.length());
  }
}
