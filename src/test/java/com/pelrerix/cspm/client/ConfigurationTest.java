/*
 * Checks that constructing a Configuration reads the client config copied under the
 * CSPM_CLIENT_HOME directory, and that the values it reads come back through both the instance
 * getter and the class's static fields and getters.
 */
package com.pelrerix.cspm.client;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.junit.Test;

public class ConfigurationTest {

  @Test
  public void shippedConfigSetsPortsTypeAndServers() throws Exception {
    File configDir = new File(System.getenv("CSPM_CLIENT_HOME"), "cspmclient/config");
    configDir.mkdirs();
    // The config file is copied into the home before the constructor runs, so the values asserted
    // below come from a known file. REPLACE_EXISTING lets the test run again over an earlier copy.
    Files.copy(Paths.get("config/cspm_client_config.xml"), new File(configDir, "cspm_client_config.xml").toPath(),
        StandardCopyOption.REPLACE_EXISTING);

    Configuration config = new Configuration("OPERATION_USER");

    assertEquals("28088", config.getLocalPort());
    assertEquals("28089", Configuration.pushbackServerPort);
    assertEquals("cspm", Configuration.getApplicationType());
    // The config lists exactly one server, held as a raw HashMap keyed by element name.
    assertEquals(1, Configuration.serverList.size());
    HashMap server = (HashMap) Configuration.serverList.get(0);
    assertEquals("localhost", server.get("cspmserver"));
    assertEquals("18443", server.get("cspmserver_port"));
    // The log file name comes back as a full path under the home rather than as a bare file name.
    assertEquals(new File(System.getenv("CSPM_CLIENT_HOME"), "cspmclient/log/cspm_client_log.txt").getPath(),
        Configuration.getLogFileName());
  }
}
