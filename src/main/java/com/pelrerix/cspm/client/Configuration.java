package com.pelrerix.cspm.client;

import static com.pelrerix.cspm.common.support.SystemInfo.clientConfigFile;
import static com.pelrerix.cspm.common.support.SystemInfo.cpaAgentApp;
import static com.pelrerix.cspm.common.support.SystemInfo.fileSeparator;
import static com.pelrerix.cspm.common.support.SystemInfo.isWindows;
import static com.pelrerix.cspm.common.support.SystemInfo.osVersion;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pelrerix.cspm.common.ClientConstants;

/**
 * Most state lives in static fields, so every instance and every caller reads and writes the same
 * settings.
 */
public class Configuration extends ClientConstants {

	public static boolean scriptClientMode = false;
	private String localPort = null;
	/**
	 * Static, so the status set by one instance is the status every instance reports.
	 */
	protected static boolean configStatus = false;
	
	private static boolean hostSequenceControl = false;
	private static Object cryptoLock = new Object();
	private static String cryptoType = "CRYPTO_TYPE_FIPS";

	// Key of the host sequence control flag.
	private static String hostSequenceControlName = "host_sequence_control";

	/*
	 * Operation names.
	 */
	private static String operationUserName = "OPERATION_USER";
	private static String operationUserNoPortName = "OPERATION_USER_NO_PORT_REQUIRED";
	private static String operationDaemonName = "OPERATION_DAEMON";
	private static String operationAgentName = "OPERATION_AGENT";

	/**
	 * Whether non-JNI security is supported.
	 */

	private static boolean nonJniSecuritySupported = false;

	/**
	 * Port for HTTP script requests.
	 */
	private static int httpRequestScriptPort = -1;
	private static InetAddress httpRequestScriptAddress = null;

	// whether a login has been attempted
	private static boolean loginAttempted = false;

	/**
	 * Filled on first successful lookup by getWhiteboxHomeDirectory; while it stays null, the
	 * environment is read again on each call.
	 */
	private static String whiteboxHome = null;

	/**
	 * Agent processes use the agent home and all others use the client home. A null result is not
	 * cached, so a later call can still pick up the environment.
	 */
	public static final String getWhiteboxHomeDirectory() {
		if (whiteboxHome != null)
			return whiteboxHome;
		
		if (cpaAgentApp != null) {
			whiteboxHome = getAgentHomeEnvOrDefault();
		} else {
			whiteboxHome = getClientHomeEnvOrDefault();
		}

		return whiteboxHome;
	}

	/**
	 * Returns null when CPA_AGENT_HOME is unset on a platform other than Windows; callers must
	 * handle that.
	 */
	public static String getAgentHomeEnvOrDefault() {
		String agentHome = System.getenv("CPA_AGENT_HOME");
		Logger2.logFine("Configuration::getAgentHomeEnvOrDefault", "ENV{CPA_AGENT_HOME}=" + agentHome);
		if (agentHome != null) {
			return agentHome;
		} else if (isWindows) {
			Logger2.logFine("Configuration::getAgentHomeEnvOrDefault", "DEFAULT{CPA_AGENT_HOME}=C:\\cspm_agent\\cloakware");
			return "C:\\cspm_agent\\cloakware";
		}  else {
			Logger2.logFine("Configuration::getAgentHomeEnvOrDefault", "DEFAULT{CPA_AGENT_HOME}=null");
			return null;
		}
	}

	/**
	 * Never returns null; the environment value wins, otherwise the platform default is used.
	 */
	public static String getClientHomeEnvOrDefault() {
		String clientHome = System.getenv("CSPM_CLIENT_HOME");
		Logger2.logFine("Configuration::getClientHomeEnvOrDefault", "ENV{CSPM_CLIENT_HOME}=" + clientHome);
		if (clientHome != null) {
			return clientHome;
		} else if (isWindows) {
			Logger2.logFine("Configuration::getClientHomeEnvOrDefault", "DEFAULT{CSPM_CLIENT_HOME}=C:\\cspm\\cloakware");
			return "C:\\cspm\\cloakware";
		}  else {
			Logger2.logFine("Configuration::getClientHomeEnvOrDefault", "DEFAULT{CSPM_CLIENT_HOME}=/opt/pelrerix");
			return "/opt/pelrerix";
		}
	}

	/**
	 * Initializes config and file system.
	 */
	public Configuration() {
		initConfig();
	}

	public Configuration(boolean bExitOnError) {
		initConfig(bExitOnError);
	}

	public Configuration(String operationName) {
		initConfigForUser(operationName);
	}

	/**
	 * Only OPERATION_USER reads the config file and sets the port. Any other name just marks the
	 * status true. Any failure, including a null name, ends with status false.
	 */
	private void initConfigForUser(String operationName) {
		FileInputStream configFis = null;
		BufferedInputStream bis = null;

		try {
			if (operationName.equalsIgnoreCase(operationUserName)) {
				String strConfigFile = removeQuotes(getConfigurationFileForUser());
				configFis = new FileInputStream(new File(strConfigFile));
				bis = new BufferedInputStream(configFis);

				ConfigXmlParser configParser = 
					new ConfigXmlParser(bis, false);
				setLocalPort(configParser.getDaemonPort());
			}
			setConfigStatus(true);
		} catch (Exception e) {
			System.out.println("Error in setting up environment, message: "
			                   + e.getMessage());
			setConfigStatus(false);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			if (configFis != null) {
				try {
					configFis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private String getConfigurationFileForUser() {

		String configFile = null;
		String homeDir = getWhiteboxHomeDirectory();
		// The literal text "null" is treated the same as a missing home and falls back to the
		// general lookup.
		if (homeDir != null && (!homeDir.equalsIgnoreCase("null"))) {
			configFile = homeDir + fileSeparator + "cspmclient" 
				+ fileSeparator + "config" + fileSeparator
				+ "cspm_client_config.xml";
		} else {
			configFile = getConfigurationFile();
		}
		return configFile;
	}

	private String getConfigurationFile() {

		// An explicit clientConfigFile takes precedence over the path built from the home
		// directory, e.g. /opt/pelrerix/cspmclient/config/cspm_client_config.xml.
		String configFile = clientConfigFile;
		if (configFile == null) {
			String homeDir = getWhiteboxHomeDirectory();
			configFile = homeDir + fileSeparator + "cspmclient" + fileSeparator
			             + "config" + fileSeparator + "cspm_client_config.xml";
		}
		return configFile;
	}

	/**
	 * Initializes config and file system.
	 */
	public void initConfig(boolean bExitOnError) {
		// The quote-stripped path is kept in configFilePath because getCSPMHome derives the
		// client home from it.
		configFilePath = getConfigurationFile();
		configFilePath = removeQuotes(configFilePath);
		FileInputStream configFis = null;
		try {
			configFis = new FileInputStream(new File(configFilePath));
			ConfigXmlParser xml = new ConfigXmlParser(configFis, bExitOnError);
			// cspmClientHome must be set before initConfig() runs, because initVersion, setLibPath
			// and getInstallParentDir all read it.
			if (bExitOnError) {
				cspmClientHome = getCSPMHome();
				initConfig();
			}
			configFis.close();
			setLocalPort(xml.getDaemonPort());
			setConfigStatus(true);
		} catch (Exception e) {
			e.printStackTrace();
			// Without bExitOnError, a parse failure is only printed and the config status is set
			// to false.
			setConfigStatus(false);
			if (bExitOnError) {
				Logger2.logSevere("Configuration::initConfig", "Error in parsing: "
				                  + configFilePath + " " + e.getMessage()
				                  + ". Exiting...");
				System.exit(1);
			}
		} finally {
			try {
				if (configFis != null)
					configFis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Initializes config and file system.
	 */
	public void initConfig() {
		try {
			// Order matters: directories and version come first, then the library path and install
			// parent, all based on cspmClientHome. Any failure ends the process with exit code 1.
			initFileSys();
			initVersion();
			setLibPath();
			optDirectory = getInstallParentDir();
			setConfigStatus(true);
		} catch (Exception e) {
			Logger2.logSevere("Configuration::initConfig", "Error in parsing: "
			                  + configFilePath + " " + e.getMessage()
			                  + ". Exiting...");
			System.exit(1);
		}
	}

	public String getLocalPort() {
		return localPort;
	}

	public void setLocalPort(String port) {
		localPort = port;
	}

	/**
	 * Initialize system-specific directories.
	 */
	private static void initFileSys() {

		if (isWindows) {
			// The major version is compared as a number, so "10.0" is newer than "5.1"; within 5.x,
			// e.g. "5.0" sorts before "5.1" and selects the winnt temp directory.
			int osMajorVersion = Integer.parseInt(osVersion.split("\\.")[0]);
			if (osMajorVersion < 5 || (osMajorVersion == 5 && osVersion.compareTo("5.1") < 0)) {
				tmpDirectory = "c:" + fileSeparator + "winnt"
				                + fileSeparator + "temp";
			} else {
				tmpDirectory = "c:" + fileSeparator + "windows"
				                + fileSeparator + "temp";
			}
			clientVersionPrefix = "cspmclient";
			patchInstallPath =
				tmpDirectory + fileSeparator + clientVersionPrefix + fileSeparator
				+ "bin" + fileSeparator
				+ "cspmclient_patch_install.bat";
		}
	}

	/**
	 * Initialize client version based on version file
	 */
	private static void initVersion() {
		File versionFile = new File(cspmClientHome + fileSeparator
		                            + "version");
		try {
			if (versionFile.exists()) {
				BufferedReader in =
					new BufferedReader(new InputStreamReader(new FileInputStream(
						                                                            versionFile)));
				String line = in.readLine();
				clientVersion = line == null ? "" : line.trim();
				while (clientVersion.length() == 0 && (line = in.readLine()) != null) {
					clientVersion = line.trim();
					Pattern p = Pattern.compile("(\\d\\.\\d\\.\\d\\.).*");

					Matcher m = p.matcher(clientVersion);
					if (m.find()) {
						clientVersion = m.group(0);
					}
				}
				in.close();
				if (clientVersion.length() == 0) {
					clientVersion = "UNKNOWN";
				}
			} else if (!isWindows) {
				File file = new File(cspmClientHome);
				if (file.exists()) {
					clientVersion = file.getCanonicalPath();
					String[] list = clientVersion.split(fileSeparator);
					// A name shorter than 13 characters throws StringIndexOutOfBoundsException,
					// which is caught below; it and a name of exactly 13 both yield "UNKNOWN".
					clientVersion = list[list.length - 1].substring(13);
					if (clientVersion == null || clientVersion.equals("")) {
						clientVersion = "UNKNOWN";
					}
				} else {
					System.out.println("Failed to identify project home: "
					                   + cspmClientHome + " .Exit..");
					System.exit(1);
				}
			} else {
				System.out.println("Failed to get version file: "
				                   + versionFile.getName());
				System.exit(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (StringIndexOutOfBoundsException e) {
			clientVersion = "UNKNOWN";
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Get the CSPM home from the configuration file path.
	 * 
	 * @return CSPM home value.
	 */
	private static String getCSPMHome() {
		// The client home is two levels above the config file:
		// /opt/pelrerix/cspmclient/config/cspm_client_config.xml gives /opt/pelrerix/cspmclient.
		File file = new File(configFilePath);
		return file.getParentFile().getParent();
	}

	/**
	 * Set the java library path to the lib directory under the CSPM home.
	 */
	private static void setLibPath() {
		libDirectory = cspmClientHome + fileSeparator + "lib";
		System.setProperty("java.library.path", libDirectory);
	}

	/**
	 * Get the parent directory of the install.
	 * 
	 * @return The parent directory path.
	 */
	private static String getInstallParentDir() {
		// Two levels above the client home: /opt/pelrerix/cspmclient gives /opt.
		File file = new File(cspmClientHome);
		return file.getParentFile().getParent();
	}

	/**
	 * Set the client version.
	 **/
	private static void setPatchVersion(String patchVersion) {

		clientVersion = patchVersion;
	}

	public static void setLogLevel(String level) {

		logLevel = level;
	}

	public static void setAllowCaching(String allow) {

		allowCaching = Boolean.parseBoolean(allow);
	}

	public static boolean getAllowCaching() {
		return allowCaching;
	}

	public static void setPreserveCacheBetweenRestarts(String preserveCache) {

		preserveCacheBetweenRestarts = Boolean.parseBoolean(preserveCache);
	}

	public static boolean getPreserveCacheBetweenRestarts() {
		return preserveCacheBetweenRestarts;
	}

	/**
	 * Set the profile value which controls the host transaction behavior.
	 * 
	 * @param flag Can be either true or false
	 */
	public static void setHostSequenceControl(String flag) {
		// Boolean.parseBoolean gives true only for "true" in any case; null or any other text
		// gives false.
		hostSequenceControl = Boolean.parseBoolean(flag);
	}
	
	/**
	 * Get the profile value which controls the host transaction behavior.
	 */
	public static boolean getHostSequenceControl() {
		return hostSequenceControl;
	}


	public static void setWaitTimeReqToCSPMServer(int value) {
		// ignored
	}

	public static void setLogFileName(String logFileNameParm) {

		clientLogFileName = logFileNameParm;
	}

	public static void setCLogFileName(String logCFileNameParm) {

		cClientLogFileName = logCFileNameParm;
	}

	public static String getLogFileName() {

		return (clientLogFileName);
	}

	public static void setPortServerForScript(String scriptPort) {

		scriptServerPort = scriptPort;
	}

	public static void setPortForCSPMAgent(String agentPort) {

		cspmAgentPort = agentPort;
	}

	public static void setPortServerForPushback(String clientPort) {

		pushbackServerPort = clientPort;
	}

	public static void setPatchUpdateFreq(String patchUpdateFreq) {

		patchUpdateFrequency = patchUpdateFreq;
	}

	public static void setPollStartHour(String startHour) {

		pollStartHour = startHour;
	}

	public static void setPollEndHour(String endHour) {

		pollEndHour = endHour;
	}

	public static void setApplicationType(String applicationType) {

		productName = applicationType;
	}

	public static String getApplicationType() {
		return (productName);
	}

	/**
	 * Strips at most one leading and one trailing double quote; e.g. "\"C:\\cspm\"" gives C:\cspm.
	 * A null argument throws NullPointerException.
	 */
	public static String removeQuotes(String s) {

		if (s.startsWith("\"")) {
			s = s.substring(1);
		}
		if (s.endsWith("\"")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	public static void setSaveCacheToFileInd(String cacheToFile) {

		cacheEnabled = Boolean.parseBoolean(cacheToFile);
	}

	public static void setPollServerForEvent(String pollServer) {

		pollServerForEvents = Boolean.parseBoolean(pollServer);
	}

	public static void setSystemReadyInd(boolean flag) {
		systemReady = flag;
	}

	public static boolean getSystemReadyInd() {
		return systemReady;
	}

	public static void setKeyReadyInd(boolean flag) {
		keyReady = flag;
	}

	public static boolean getKeyReadyInd() {
		return keyReady;
	}

	public static void setLoginAttempted(boolean b) {
		loginAttempted = b;
	}

	public static boolean getLoginAttempted() {
		return loginAttempted;
	}

	/**
	 * Must run after cspmClientHome is set, otherwise the path starts with the text "null".
	 */
	public static void setEventIdFilePath() {

		if (isWindows) {
			eventIdFilePath = cspmClientHome + "\\config\\data\\.event.dat";
		} else {
			eventIdFilePath = cspmClientHome + "/config/data/.event.dat";
		}
	}

	public static String getEventIdFilePath() {

		return (eventIdFilePath);
	}

	public void setConfigStatus(boolean val) {
		configStatus = val;
	}

	public boolean getConfigStatus() {
		return configStatus;
	}

	public static void setNonJniSecuritySupported(boolean val) {
		nonJniSecuritySupported = val;
	}

	/**
	 * Whether non-JNI security is supported.
	 */
	public static boolean isNonJniSecuritySupported() {
		return nonJniSecuritySupported;
	}

	public static void setHttpRequestScriptPort(int port) {
		httpRequestScriptPort = port;
	}

	/**
	 * Return the port for HTTP script requests.
	 */
	public static int getHttpRequestScriptPort() {
		return httpRequestScriptPort;
	}

	public static void setHttpRequestScriptAddress(InetAddress address) {
		httpRequestScriptAddress = address;
	}

	public static InetAddress getHttpRequestScriptAddress() {
		return httpRequestScriptAddress;
	}

	public static void setCryptoType(String crypto) {

		synchronized (cryptoLock) {
			cryptoType = crypto;
		}

	}

	public static String getCryptoType() {
		return cryptoType;
	}


	/**
	 * Returns the Log Rotation frequency
	 */

	public static int getLogRotationFrequency() {
		// A value that is not a decimal integer throws NumberFormatException here and in the other
		// log rotation getters.
		Integer value = new Integer(logRotationFrequencyDays);
		return value.intValue();
	}

	/**
	 * Returns the time when Log Rotation starts.
	 */

	public static String getLogRotationStartTime() {
		return logRotationStartDateTime;
	}

	public static int getLogRotationUpperLimit() {
		// Converts megabytes to bytes, e.g. 10 gives 10485760. The int result holds only up to
		// 2047 MB.
		Integer value = new Integer(logRotationSizeMb);
		int size = value.intValue();
		return size * 1024 * 1024; 
	}

	public static int getLogRotationNumberOfHistoricFile() {
		Integer value = new Integer(logRotationHistoricFileCount);
		return value.intValue();
	}

	/**
	 * Returns the log rotation check frequency (in minutes)
	 *
	 */

	public static int getLogRotationCheckFrequency() {
		// Converts minutes to seconds, e.g. 5 gives 300.
		Integer value = new Integer(logRotationCheckMinutes);
		int mins = value.intValue();
		return mins * 60; // convert into seconds
	}

	public static int getLogFileUploadLimit() {
		// Megabytes to bytes, as in getLogRotationUpperLimit, with the same 2047 MB int limit.
		Integer value = new Integer(logFileUploadLimitMb);
		int size = value.intValue();
		return size * 1024 * 1024;
	}

	/**
	 * Set the log rotation frequency
	 */
	public static void setLogRotationFrequency(String logRotationFrequency) {

		logRotationFrequencyDays = logRotationFrequency;

	}

	/**
	 * Set the log rotation start time
	 */
	public static void setLogRotationStartTime(String logRotationStartTime) {
		logRotationStartDateTime = logRotationStartTime;

	}

	/**
	 * Set the log rotation size (in MB)
	 */
	public static void setLogRotationSize(String logRotationSize) {
		logRotationSizeMb = logRotationSize;

	}

	/**
	 * Set the log file upload limit in MB.
	 * 
	 *
	 */

	public static void setLogFileUploadLimit(String logFileUploadLimit) {
		logFileUploadLimitMb = logFileUploadLimit;

	}

	/**
	 * Enable the log file rotation feature
	 */
	public static void setLogRotationEnabled(String logRotationEnabled) {

		isLogRotationEnabled = Boolean.parseBoolean(logRotationEnabled);
	}

	/**
	 * Set the number of historic log files to maintain
	 */
	public static void setLogRotationNumberofHistoricFile(String logRotationFileCount) {
		logRotationHistoricFileCount = logRotationFileCount;
	}
}
