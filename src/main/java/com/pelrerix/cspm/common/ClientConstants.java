/*
 * Holds the text keys, command names and default values the client uses, together with public
 * static settings that the rest of the client shares as process-wide state. The private String
 * fields name commands, events, message fields and configuration keys. Code inside this class is
 * the only code that can read them. The public fields are neither final nor synchronized, so any
 * class can read or reassign them at any time. Path fields are built once, in textual order, at
 * class initialization from SystemInfo.fileSeparator. If that separator were null, string
 * concatenation would write the text "null" into each path.
 */
package com.pelrerix.cspm.common;

import com.pelrerix.cspm.common.support.SystemInfo;

import java.util.ArrayList;

public class ClientConstants {

	/**
	 * cspmName and productName (at 248) both hold "cspm", so a value comparison cannot tell which
	 * field supplied it.
	 */
	private static String applicationType			= "applicationtype";
	private static String cspmName 					= "cspm";
	private static String cssmName					= "cssm";
	private static String cspmAgentName				= "cspm_agent";

	/**
	 * commandName and commandParameters hold key names. The fields after them hold command values.
	 * These are matched by exact, case-sensitive text.
	 */
	private static String commandName 				= "commandName";
	private static String commandParameters 		= "commandParameters";
	private static String event 					= "event";
	private static String eventCode 				= "e";
	private static String eventId 					= "eventId";
	private static String eventIdList 				= "eventIdList";
	private static String eventType 				= "eventType";
	private static String getAccount 				= "getAccount";
	private static String getEventList 				= "getEventList";
	private static String updateAccount 			= "updateAccount";
	private static String updateCredentials			= "updateCredentials";
	private static String verifyCredentials			= "verifyCredentials";
	private static String checkVersion				= "checkVersion";
	private static String getPatchFile				= "getPatchFile";
	private static String postPatchStatus			= "postPatchStatus";
	private static String acknowledgeKey			= "acknowledgeKey";
	private static String clientLogin				= "clientLogin";
	private static String dynamicKeyClientLogin		= "dynamicKeyClientLogin";
	private static String getConfiguration			= "getConfiguration";
	private static String clientRegistration		= "clientRegistration";
	private static String agentLogin				= "agentLogin";

	private static String getRequestServerKey 		= "getRequestServerKey";
	private static String updateRequestServerKey 	= "updateRequestServerKey";
	/**
	 * changeKey is "ChangeKey", with a capital C, and getFingerprint is "GetFingerprint". A
	 * comparison against the lower-case spelling with equals() therefore fails.
	 */
	private static String changeKey 				= "ChangeKey";
	private static String notifyScriptAddEvent 		= "notifyScriptAddEvent";
	private static String updateScriptHash 			= "updateScriptHash";
	private static String getTargetAliasList 		= "getTargetAliasList";
	private static String notifyGetFingerprintEvent = "notifyGetFingerprintEvent";
	private static String getFingerprint 			= "GetFingerprint";
	private static String cleanupCache				= "cleanupCache";
	private static String upgradePatch				= "upgradePatch";
	private static String updateServiceCredentials  = "updateServiceCredentials";
	private static String updateTaskCredentials     = "updateTaskCredentials";
	private static String getAgentStatus            = "getAgentStatus";
	private static String getServiceStatus          = "getServiceStatus";
	private static String restartAgentService           = "restartAgentService";
	private static String restartService           = "restartService";
	private static String listService			    ="listService";
	private static String listScheduledTask			= "listScheduledTask";
	private static String flushCache				= "flushCache";
	private static String cleanupCacheIndv			= "cleanupCacheIndv";
	private static String cleanupAllCacheCredentials= "cleanupAllCacheCredentials";
	private static String getClientLog				= "getClientLog";
	private static String sendClientPing			= "sendClientPing";
	private static String listAccount				= "listAccount";

	/**
	 * Event names sent with a notification. Each one differs from the plain command name for the
	 * same action, except sendClientPingNotify.
	 */
	private static String notifyCheckVersionEvent 	= "notifyCheckVersionEvent";
	private static String notifyAccountUpdateEvent 	= "notifyAccountUpdateEvent";
	private static String notifyTargetAliasUpdateEvent = "notifyTargetAliasUpdateEvent";
	private static String notifyDeleteTargetAlias 	= "notifyDeleteTargetAlias";
	private static String notifyScriptAuthDeleteEvent= "notifyScriptAuthDeleteEvent";
	private static String notifyRequestServerUpdateEvent = "notifyRequestServerUpdateEvent";
	private static String notifyScriptUpdateEvent 	= "notifyScriptUpdateEvent";
	private static String notifyDeleteRequestScript 	= "notifyDeleteRequestScript";
	private static String notifyScriptAuthUpdateEvent= "notifyScriptAuthUpdateEvent";
	private static String notifyTargetServerUpdateEvent 	= "notifyTargetServerUpdateEvent";
	private static String notifyTargetApplicationUpdateEvent 	= "notifyTargetApplicationUpdateEvent";
	private static String notifyDeleteRequestServer = "notifyDeleteRequestServer";
	private static String notifyRemoveIndividualCacheEntry = "notifyRemoveIndividualCacheEntry";
	private static String notifyCleanupAllCacheCredentials = "notifyCleanupAllCacheCredentials";
	/**
	 * This holds "sendClientPing", the same text as sendClientPing at 59, and has no "notify"
	 * prefix. A received value therefore matches both fields.
	 */
	private static String sendClientPingNotify 		= "sendClientPing";
	private static String notifyGetClientLog		= "notifyGetClientLog";

	/**
	 * serverFirst is camel case, while cspmkeysize and cachetodisk are all lower case. A
	 * case-sensitive lookup needs the exact spelling. never, daily and weekly are candidate
	 * values, and patchUpdateFrequency's default "daily" equals the daily field.
	 */
	private static String serverFirst 				= "serverFirst";
	private static String cspmKeySize 				= "cspmkeysize";
	private static String cacheToDisk 				= "cachetodisk";
	private static String never 					= "never";
	private static String daily 					= "daily";
	private static String weekly 					= "weekly";
	private static String fail 						= "fail";
	private static String success 					= "success";
	/**
	 * These match what Boolean.toString produces, so Boolean.parseBoolean reads trueValue as true
	 * and falseValue as false.
	 */
	private static String trueValue 				= "true";
	private static String falseValue 				= "false";
	private static String fileURL 					= "fileURL";
	private static String versionName 				= "version";
	private static String scheduleDate 				= "scheduleDate";
	private static String useSchedule  				= "useSchedule";
	private static String statusCode 				= "statusCode";
	private static String statusMessage 			= "statusMessage";
	private static String errorMessage 				= "errorMessage";
	private static String content 					= "content";
	private static String osName			        = "osname";
	private static String osVersion                 = "osversion";
	private static String osArch       	            = "osarch";

	private static String timeStamp 				= "timeStamp";
	/**
	 * Servlet paths have no leading or trailing slash. Whatever joins them to a server address
	 * must add the separators itself.
	 */
	private static String patchServletPath			= "cspm/servlet/patch";
	private static String cspmServletPath			= "cspm/servlet/cspm";
	private static String agentServletPath			= "cspm/servlet/agent";
	private static String loginServletPath			= "cspm/servlet/login";
	
	private static String executionUID 			= "executionUID";
	private static String scriptName 				= "scriptName";
	private static String name 					    = "name";
	private static String scriptPath 				= "scriptPath";
	private static String scriptFilePath			= "scriptFilePath";
	private static String filePath				= "filePath";
	private static String scriptHash 				= "scriptHash";
	private static String scriptStat				= "scriptStat";
	/**
	 * The spellings mix cases: "nodeid", "scriptID", "accountNumericalID" and "ID". The exact case
	 * of each must be kept for lookups to match.
	 */
	private static String nodeId 					= "nodeid";
	private static String scriptId 				= "scriptID";
	private static String accountNumericalId     	= "accountNumericalID";
	private static String idKey		           		 = "ID";
	private static String pollServer		        = "pollServer";
	private static String clientToken 		        = "clientToken";
	private static String targetServerAlias		 	= "targetServerAlias";
	/**
	 * "accountid" differs from accountId at 174 ("accountId") only by case. A case-sensitive map
	 * keeps them as two separate keys, while equalsIgnoreCase would treat them as one.
	 */
	private static String accountIdText 			= "accountid";
	private static String xmlField 				= "xmlfield";
	private static String fingerprint 				= "fingerprint";
	private static String passwordKey 				= "password";
	private static String contentKey 				= "contentKey";
	private static String cacheAllow 				= "cacheAllow";
	private static String cacheExpiry 				= "cacheExpiry";
	private static String checkExecutionId 		= "checkExecutionID";
	private static String checkPath 				= "checkPath";
	private static String checkHash 				= "checkHash";
	private static String checkFilePath 			= "checkFilePath";
	private static String errorCode 				= "errorCode";
	private static String scriptAuthorizationId 	= "scriptAuthorizationID";
	private static String scriptAuthorizationIdList="scriptAuthorizationIDList";
	private static String port 					= "port";
	private static String versionShort 			= "v";
	private static String test 					= "test";
	private static String upgradeCore 				= "upgrade_core";
	private static String restart	 				= "restart";
	private static String completeKey	 			= "complete";
	private static String rollback		 			= "rollback";
	/**
	 * statusKey, statusValue and statusLabel all hold "status". completeKey and completeValue both
	 * hold "complete", and errorKey and errorValue both hold "error". Changing one of these fields
	 * leaves its twins unchanged.
	 */
	private static String errorKey 				= "error";
	private static String statusKey 				= "status";
	private static String statusValue				= "status";
	private static String statusLabel 				= "status";
	private static String completeValue			= "complete";
	private static String errorValue 				= "error";
	private static String clientType 				= "clientType";
	private static String java 					= "java";
	private static String bypassFlag 				= "bypassFlg";
	private static String getXmlIndicator 			= "getXMLIndicator";
	private static String cspmInternal 			= "cspminternal";

	private static int aesKeySize 					= 16;
	private static int passwordExpiryDays 			= 90;
	/**
	 * 2 * 60 * 1000 = 120000 ms, which is 120 seconds, the same as pollIntervalSeconds and
	 * sessionTimeoutSeconds. The product is computed as an int and then widened to long; it fits
	 * in an int.
	 */
	private static long timeoutMillis 				= 2 * 60 * 1000;
	private static int pollIntervalSeconds			= 120;
	private static int sessionTimeoutSeconds 		= 120;
	private static int hashKeySize 				= 16;

	/**
	 * Key sizes are held as text, so they can be compared with a received string or parsed with
	 * Integer.parseInt. 352 is twice 176, and 704 is twice 352.
	 */
	private static String keySize16				= "16";
	private static String keySize32				= "32";
	private static String keySize176				= "176";
	private static String keySize352				= "352";
	private static String keySize704				= "704";

	private static String ipAddress				= "ipaddress";
	private static String server                  	= "server";
	/**
	 * serverPassword holds "password", the same text as passwordKey at 125.
	 */
	private static String serverPassword          	= "password";
	private static String serviceAccountPassword	= "serviceAccountPassword";
	private static String loginPassword           	= "loginPassword";
	private static String oldPassword 				= "oldPassword";
	private static String accountId               	= "accountId";
	private static String serviceAccountName       	= "serviceAccountName";
	private static String loginAccountId      	    = "loginAccountId";
	private static String domain 			      	= "domain";
	private static String serviceAccountDomain = "serviceAccountDomain";
	private static String cspmServer				= "cspmserver";
	private static String cspmServerPort			= "cspmserver_port";
	private static String enableFips				= "enablefips";
	private static String accountSearchCriteria = "accountSearchCriteria"; 
	private static String searchService				= "searchService";
	private static String searchTask				= "searchTask";
	/**
	 * Log rotation keys use snake_case. Their default values are held separately in the public
	 * fields starting at 197.
	 */
	private static String logRotationFrequency 		= "log_rotation_frequency";
	private static String logRotationStartTime  	= "log_rotation_starttime";
	private static String logRotationSize           = "log_rotation_size";
	private static String logRotationHistoryFiles 	= "log_rotation_history_files";
	private static String logRotationEnabled		= "log_rotation_enabled";
	private static String logFileUploadLimit		= "logfile_uploadlimit";

	/**
	 * Timeout keys. The numeric defaults are connectTimeoutMillis and readTimeoutMillisInt at 261
	 * and 262.
	 */
	private static String clientConnectTimeout		= "clientConnectTimeout";
	private static String clientReadTimeout			= "clientReadTimeout";
	private static String serverConnectTimeout		= "serverConnectTimeout";
	private static String serverReadTimeout			= "serverReadTimeout";

	/**
	 * These defaults are numbers stored as strings ("7", "10", "1", "60"). A reader converts them
	 * with Integer.parseInt, so assigning non-numeric text makes that call throw
	 * NumberFormatException.
	 */
	public static String logRotationFrequencyDays	= "7";
	/**
	 * logRotationStartDateTime starts null, as do configFilePath and serverList, so readers need a
	 * null check.
	 */
	public static String logRotationStartDateTime	= null;
	public static String logRotationSizeMb			= "10";
	public static String logRotationHistoricFileCount = "1";
	public static String logRotationCheckMinutes	= "60";
	public static String logFileUploadLimitMb		= "10";

	/**
	 * Both flags start false. They are separate fields, so setting one does not change the other.
	 */
	public static boolean isLogRotationEnabled		= false;
	public static boolean hasLogRotationStartTime	= false;
	public static String logLevel 					= "info";

	/**
	 * This is built once at class initialisation. With "/" as SystemInfo.fileSeparator it is
	 * "/opt/pelrerix/cspmclient".
	 */
	public static String cspmClientHome 			= SystemInfo.fileSeparator + "opt" + SystemInfo.fileSeparator + "pelrerix" + SystemInfo.fileSeparator + "cspmclient";
	public static String optDirectory				= SystemInfo.fileSeparator + "opt";
	/**
	 * This must stay below cspmClientHome, because Java rejects a forward reference in a static
	 * initializer. With "/" it is "/opt/pelrerix/cspmclient/lib". Reassigning cspmClientHome
	 * later does not update it.
	 */
	public static String libDirectory				= cspmClientHome + SystemInfo.fileSeparator + "lib";
	/**
	 * allowCaching starts true while cacheEnabled at 249 starts false. They are two separate flags
	 * with different defaults.
	 */
	public static boolean allowCaching				= true;
	public static boolean preserveCacheBetweenRestarts = true;
	public static int queueSize					    = 0;

	/**
	 * Bare file names with no directory part. The caller decides which folder to join them with.
	 */
	public static String clientLogFileName			= "cspm_client_log.txt";
	public static String cClientLogFileName			= "cspm_c_client_log.txt";
	/**
	 * Ports are kept as strings ("8088", "1", "8888") and need parsing before they can be used as
	 * numbers.
	 */
	public static String scriptServerPort			= "8088";
	public static String pushbackServerPort			= "1";
	public static String cspmAgentPort				= "8888";
	public static String configFilePath				= null;
	public static String trustString 				= "TRUST_STRING";
	
	public static String clientVersion    = "1.0.0";
	public static String tmpDirectory     = SystemInfo.fileSeparator + "tmp";
	public static String patchTmpJarName  = "cspmclient_patch_tmp.jar";
	public static String clientVersionPrefix = "cspmclient_v.";
	/**
	 * tmpDirectory and clientVersionPrefix are declared above this line, as a static initializer
	 * needs. With "/", the result is "/tmp/cspmclient_v./bin/cspmclient_patch_install". Later
	 * changes to its parts do not rebuild it.
	 */
	public static String patchInstallPath = tmpDirectory + SystemInfo.fileSeparator + clientVersionPrefix + SystemInfo.fileSeparator + "bin" + SystemInfo.fileSeparator + "cspmclient_patch_install";

	/**
	 * Hours are stored as text ("0" and "5") and must be parsed before any comparison with a clock
	 * hour.
	 */
	public static String pollStartHour				= "0";
	public static String pollEndHour			= "5";
	public static String patchUpdateFrequency		= "daily";
	public static String environmentName	 		= "production";
	public static boolean serviceRunning			= false;

	public static String productName				= "cspm";
	public static boolean cacheEnabled				= false;
	public static boolean pollServerForEvents		= false;
	/**
	 * ArrayList is used here as a raw type, so elements carry no compile-time type. Each read
	 * needs a cast, and a wrong cast throws ClassCastException at run time.
	 */
	public static ArrayList serverList				= null;
	public static boolean restartRequired			= false;
	public static String buildHash					= "d65e321fd13b446be4aa7deeaeaaba9e";

	/**
	 * systemReady and keyReady start false. They are plain public booleans that any class may set.
	 */
	public static boolean systemReady = false;

	public static boolean keyReady				= false;

	/**
	 * Both start as empty strings rather than null, so a check with isEmpty() applies.
	 * Integer.parseInt on "" throws NumberFormatException.
	 */
	public static String eventIdFilePath		= "";
	public static String readTimeoutMillis 		= "";
	/**
	 * Values are in milliseconds: 3000 is 3 seconds to connect and 30000 is 30 seconds to read.
	 * The read timeout is ten times the connect timeout.
	 */
	public static int connectTimeoutMillis		= 3000;
    public static int readTimeoutMillisInt	 	= 30000;
    private static int unusedCounter;
    private static int unusedCounter2;
	
}
