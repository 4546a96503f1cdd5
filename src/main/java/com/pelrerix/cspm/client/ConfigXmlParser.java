/*
 * Parses the stream once through XmlDomParser, then copies each setting it finds into the static
 * Configuration, with the poll interval going to EventAgent instead. The parser object itself
 * keeps only the script service port, read back from Configuration after all settings are applied.
 * Settings are looked up by tag name across the whole document, while server entries are read only
 * from inside each server element. A number or address that cannot be converted ends the
 * constructor with an exception, and the settings applied before it stay applied.
 */
package com.pelrerix.cspm.client;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the client config file (cspmclient/config/cspm_client_config.xml) into Configuration. Each
 * setting is the first element of its name anywhere in the file; a missing or empty element leaves
 * the setting at its default. Each server element gives one entry of the server list, in file
 * order. A file that does not parse throws, and the caller decides whether to exit.
 */
public class ConfigXmlParser {

  /**
   * Copy of Configuration.scriptServerPort taken at the end of the constructor, so it reflects
   * whatever the config settings left there.
   */
  private String daemonPort;

  public ConfigXmlParser(final InputStream configStream, final boolean exitOnError) throws Exception {
    final Document doc = XmlDomParser.parse(configStream);
    String value;

    // Each lookup searches the whole document by tag name, so the first element of that name wins
    // wherever it sits.
    if ((value = getValue(doc, "applicationtype")) != null)
      Configuration.setApplicationType(value);
    if ((value = getValue(doc, "cryptotype")) != null)
      Configuration.setCryptoType(value);
    if ((value = getValue(doc, "loglevel")) != null)
      Configuration.setLogLevel(value);
    // The two log file names are always set, unlike the other settings; e.g. logfile "a.txt"
    // becomes <whitebox home>/cspmclient/log/a.txt, and a missing element gives the default name
    // in that same directory.
    final String logDir = Configuration.getWhiteboxHomeDirectory() + File.separator + "cspmclient" + File.separator + "log";
    value = getValue(doc, "logfile");
    Configuration.setLogFileName(logDir + File.separator + (value != null ? value : "cspm_client_log.txt"));
    value = getValue(doc, "clogfile");
    Configuration.setCLogFileName(logDir + File.separator + (value != null ? value : "cspm_c_client_log.txt"));
    if ((value = getValue(doc, "allowcaching")) != null)
      Configuration.setAllowCaching(value);
    if ((value = getValue(doc, "preservecache")) != null)
      Configuration.setPreserveCacheBetweenRestarts(value);
    if ((value = getValue(doc, "cachetodisk")) != null)
      Configuration.setSaveCacheToFileInd(value);
    if ((value = getValue(doc, "pollServer")) != null)
      Configuration.setPollServerForEvent(value);
    if ((value = getValue(doc, "host_sequence_control")) != null)
      Configuration.setHostSequenceControl(value);
    if ((value = getValue(doc, "scriptport")) != null)
      Configuration.setPortServerForScript(value);
    if ((value = getValue(doc, "pushbackport")) != null)
      Configuration.setPortServerForPushback(value);
    if ((value = getValue(doc, "agentport")) != null)
      Configuration.setPortForCSPMAgent(value);
    if ((value = getValue(doc, "pollinterval")) != null)
      EventAgent.setPollInterval(value);
    if ((value = getValue(doc, "patchupdatefreq")) != null)
      Configuration.setPatchUpdateFreq(value);
    if ((value = getValue(doc, "pollstarthour")) != null)
      Configuration.setPollStartHour(value);
    if ((value = getValue(doc, "pollendhour")) != null)
      Configuration.setPollEndHour(value);
    if ((value = getValue(doc, "nonjnisecurity")) != null)
      Configuration.setNonJniSecuritySupported(Boolean.parseBoolean(value));
    // Integer.parseInt throws NumberFormatException for a non-numeric port, and
    // InetAddress.getByName may resolve a host name or throw UnknownHostException; either one
    // aborts the rest of the parse.
    if ((value = getValue(doc, "requestscriptport")) != null)
      Configuration.setHttpRequestScriptPort(Integer.parseInt(value));
    if ((value = getValue(doc, "requestscriptaddress")) != null)
      Configuration.setHttpRequestScriptAddress(InetAddress.getByName(value));
    if ((value = getValue(doc, "log_rotation_enabled")) != null)
      Configuration.setLogRotationEnabled(value);
    if ((value = getValue(doc, "log_rotation_frequency")) != null)
      Configuration.setLogRotationFrequency(value);
    // The start-time flag is raised only when the element is present, so other code can tell a
    // configured start time from the default.
    if ((value = getValue(doc, "log_rotation_starttime")) != null) {
      Configuration.setLogRotationStartTime(value);
      Configuration.hasLogRotationStartTime = true;
    }
    if ((value = getValue(doc, "log_rotation_size")) != null)
      Configuration.setLogRotationSize(value);
    if ((value = getValue(doc, "log_rotation_history_files")) != null)
      Configuration.setLogRotationNumberofHistoricFile(value);
    if ((value = getValue(doc, "logfile_uploadlimit")) != null)
      Configuration.setLogFileUploadLimit(value);

    // Server elements come back in document order, and zero server elements leave the existing
    // Configuration.serverList untouched.
    final NodeList servers = doc.getElementsByTagName("server");
    if (servers.getLength() > 0) {
      final ArrayList serverList = new ArrayList();
      for (int i = 0; i < servers.getLength(); i++) {
        final Element server = (Element) servers.item(i);
        final HashMap entry = new HashMap();
        // The server name may be stored as null when missing, but a missing port is stored as ""
        // instead.
        entry.put("cspmserver", getValue(server.getElementsByTagName("cspmserver")));
        final String port = getValue(server.getElementsByTagName("cspmserver_port"));
        entry.put("cspmserver_port", port != null ? port : "");
        serverList.add(entry);
      }
      Configuration.serverList = serverList;
    }

    // Read last so it sees the value after the scriptport setting has been applied.
    this.daemonPort = Configuration.scriptServerPort;
  }

  /**
   * Port of the local script service, which the CSPMClient API calls.
   */
  public String getDaemonPort() {
    return this.daemonPort;
  }

  private static String getValue(final Document doc, final String name) {
    return getValue(doc.getElementsByTagName(name));
  }

  /**
   * Only the first matching node's first child is read and trimmed, so <loglevel> INFO </loglevel>
   * gives "INFO"; <x/> or <x></x> has no child and gives null, which keeps the default.
   */
  private static String getValue(final NodeList nodes) {
    final Node node = nodes.item(0);
    if (node != null && node.getFirstChild() != null) {
      return node.getFirstChild().getNodeValue().trim();
    }
    return null;
  }
}
