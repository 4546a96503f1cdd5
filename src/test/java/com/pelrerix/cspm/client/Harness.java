package com.pelrerix.cspm.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpsServer;

import standin.CredentialServer;

/**
 * Runs the programs the way the README does: the stand-in credential server, the daemon and the
 * command-line tools, each in its own process, on a client home built from the shipped config.
 */
final class Harness {

  static final int SERVER_PORT = 18543;

  private Harness() {
  }

  /** A fresh data directory with the shipped accounts, and the stand-in serving it. */
  static HttpsServer startServer(File dataDir) throws Exception {
    deleteTree(dataDir);
    dataDir.mkdirs();
    Files.copy(new File("stubs/standin/data/accounts.txt").toPath(), new File(dataDir, "accounts.txt").toPath());
    return CredentialServer.start(dataDir, SERVER_PORT);
  }

  /** A fresh client home whose config is the shipped one with the given replacements. */
  static File makeHome(File home, String configFile, String... replacements) throws IOException {
    deleteTree(home);
    File config = new File(home, "cspmclient/config");
    new File(config, "data").mkdirs();
    new File(home, "cspmclient/log").mkdirs();
    String xml = Files.readString(new File(configFile).toPath()).replace("<cspmserver_port>18443<",
        "<cspmserver_port>" + SERVER_PORT + "<");
    for (int i = 0; i < replacements.length; i += 2) {
      xml = xml.replace(replacements[i], replacements[i + 1]);
    }
    Files.writeString(new File(config, "cspm_client_config.xml").toPath(), xml);
    Files.writeString(new File(home, "cspmclient/version").toPath(), "1.0.0\n");
    return home;
  }

  static ProcessBuilder java(File home, File serverData, String mainClass, String... args) {
    List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "-Djava.library.path=target/native",
        "-Djavax.net.ssl.trustStore=" + new File(serverData, "truststore.p12").getPath(),
        "-Djavax.net.ssl.trustStorePassword=changeit", mainClass));
    command.addAll(Arrays.asList(args));
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    builder.environment().remove("CPA_AGENT_HOME");
    builder.environment().put("CSPM_CLIENT_HOME", home.getAbsolutePath());
    return builder;
  }

  /** Runs a command-line tool to its end and answers what it printed. */
  static String run(File home, File serverData, String mainClass, String... args) throws Exception {
    Process process = java(home, serverData, mainClass, args).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    process.waitFor(60, TimeUnit.SECONDS);
    return output;
  }

  /** Starts the daemon and waits until its log says it has started its services. */
  static Process startDaemon(File home, File serverData) throws Exception {
    File daemonOut = new File(home, "daemon.out");
    Process daemon = java(home, serverData, "com.pelrerix.cspm.client.ClientDaemonManager")
        .redirectOutput(ProcessBuilder.Redirect.appendTo(daemonOut)).start();
    waitFor(log(home), "InitAgent::run. Start thread");
    return daemon;
  }

  static void stop(Process process) throws InterruptedException {
    if (process != null) {
      process.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
    }
  }

  static File log(File home) {
    return new File(home, "cspmclient/log/cspm_client_log.txt");
  }

  /** Waits up to 30 s for the text to appear in the file, and answers whether it did. */
  static boolean waitFor(File file, String text) throws Exception {
    for (int i = 0; i < 300; i++) {
      if (file.exists() && Files.readString(file.toPath()).contains(text)) {
        return true;
      }
      Thread.sleep(100);
    }
    return false;
  }

  /** How many lines of the file contain the text. */
  static long count(File file, String text) throws IOException {
    return file.exists() ? Files.readAllLines(file.toPath()).stream().filter(l -> l.contains(text)).count() : 0;
  }

  static void deleteTree(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteTree(child);
      }
    }
    file.delete();
  }
}
