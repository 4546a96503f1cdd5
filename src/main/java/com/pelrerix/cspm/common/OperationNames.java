/*
 * Declares a fixed set of operation name strings as private static String fields of a final class
 * that extends CommandNames. The class has no methods. Each field is set from a string literal
 * when the class initializes, in declaration order, and nothing in this class reads or changes
 * them afterwards. In most fields the value spells the field's own name exactly, so the field name
 * also shows the string's exact text. The few fields whose name and value differ are noted where
 * they are declared.
 */
package com.pelrerix.cspm.common;

/**
 * Being final, the class cannot be extended. Because every field is private, code outside this
 * class cannot refer to these names in source. Whatever CommandNames declares is inherited
 * unchanged.
 */
public final class OperationNames extends CommandNames {

	/**
	 * The fields are static and not final, so there is one copy per class and code inside this
	 * class could reassign them. As declared, each holds the literal shown, and Java interns
	 * literals, so fields with equal text refer to the same String object.
	 */
	private static String getUser				= "getUser";

	private static String acknowledgeKey		= "acknowledgeKey";

	/**
	 * Several values in this group contain a shorter value as their start, such as activatePatch
	 * within activatePatchDeployments. Only whole-string equality tells such values apart; a
	 * prefix check would not.
	 */
	private static String activatePatch			= "activatePatch";
	private static String activatePatchDeployments = "activatePatchDeployments";
	private static String addPatch				= "addPatch";
	private static String addPatchDetail		= "addPatchDetail";
	private static String getPatch				= "getPatch";
	private static String listPatch				= "listPatch";
	private static String listPatchDeploymentSummary = "listPatchDeploymentSummary";
	private static String updatePatch			= "updatePatch";

	/**
	 * Each value here repeats its field name character for character, including case, since Java
	 * string equality is case-sensitive.
	 */
	private static String deleteEvents			= "deleteEvents";
	private static String deletePatch			= "deletePatch";
	private static String getEventList			= "getEventList";
	private static String getTargetAlias		= "getTargetAlias";

	private static String checkVersion			= "checkVersion";
	private static String clientLogin			= "clientLogin";
	private static String dynamicKeyClientLogin	= "dynamicKeyClientLogin";
	/**
	 * The value keeps the upper-case run inside the name exactly as written. A differently cased
	 * spelling would be a different String.
	 */
	private static String enableSECURIDAuthentication = "enableSECURIDAuthentication";

	private static String getPatchFile			= "getPatchFile";
	
	/**
	 * The request server values share the RequestServer wording, and each differs from the others
	 * only in its leading verb or trailing word.
	 */
	private static String getRequestServer		= "getRequestServer";
	private static String getRequestServerKey	= "getRequestServerKey";
	private static String registerRequestServer	= "registerRequestServer";
	private static String updateRequestServerStatus	= "updateRequestServerStatus";
	
	private static String getScript				= "getScript";
	
	private static String getAuthorization		= "getAuthorization";
	private static String getAccount			= "getAccount";
	private static String getTargetServer		= "getTargetServer";
	private static String getTargetApplication	= "getTargetApplication";
	private static String insertRequestServer	= "insertRequestServer";
	private static String insertRequestScript	= "insertRequestScript";
	private static String insertAuthorization	= "insertAuthorization";
	private static String postPatchStatus		= "postPatchStatus";
	/**
	 * This value extends the shorter update names above with PendingFingerprint, so it stays
	 * distinct from every other update value.
	 */
	private static String updateRequestServerPendingFingerprint	= "updateRequestServerPendingFingerprint";
	
	private static String updateAccountPasswordLastUsedDate = "updateAccountPasswordLastUsedDate";
	
	private static String generateReport		= "generateReport";
	private static String getReportData			= "getReportData";
	private static String listAuthorization		= "listAuthorization";
	private static String listTargetAliases		= "listTargetAliases";
	private static String listTargetApplications= "listTargetApplications";
	private static String listTargetAccounts	= "listTargetAccounts";
	private static String getTargetAccount		= "getTargetAccount";
	private static String listTargetServers		= "listTargetServers";
	private static String listReports			= "listReports";
	private static String listUsers				= "listUsers";
	private static String getSystemProperties	= "getSystemProperties";
	private static String deleteSystemProperty	= "deleteSystemProperty";
	private static String getLocalProperties	= "getLocalProperties";
	private static String getInitProperty		= "getInitProperty";
	
	private static String listRequestScript		= "listRequestScript";
	private static String listRequestServer		= "listRequestServer";
	/**
	 * This field's name differs from its value. It holds "getAuthorization", the same text as the
	 * getAuthorization field above, so both fields refer to one interned String and cannot be told
	 * apart by value.
	 */
	private static String getAuthorizationOperation	= "getAuthorization";
	
	private static String enableLDAPAuthentication	= "enableLDAPAuthentication";
	private static String disableLDAPAuthentication	= "disableLDAPAuthentication";
	private static String disableSECURIDAuthentication = "disableSECURIDAuthentication";

	private static String searchAuditLog		= "searchAuditLog"; 
	private static String sendClientEvent		= "sendClientEvent";
	private static String sendNewKeyEvent		= "sendNewKeyEvent";
	private static String sendRequestCheckVersionEvent = "sendRequestCheckVersionEvent";
	private static String sendClientPing		= "sendClientPing";
	
	/**
	 * Every value from notifyAccountUpdateEvent through notifyDeleteTargetAlias starts with the
	 * literal prefix notify, which the field names repeat exactly.
	 */
	private static String notifyAccountUpdateEvent = "notifyAccountUpdateEvent";
	private static String notifyGetClientLog	= "notifyGetClientLog";
	private static String notifyAccountPasswordUpdateEvent = "notifyAccountPasswordUpdateEvent";
	private static String notifyTargetAliasUpdateEvent = "notifyTargetAliasUpdateEvent";  
	private static String notifyScriptAuthDeleteEvent = "notifyScriptAuthDeleteEvent"; 
	private static String notifyUpdateRequestServer = "notifyUpdateRequestServer";
	private static String notifyScriptUpdateEvent = "notifyScriptUpdateEvent"; 		  
	private static String notifyScriptAddEvent	= "notifyScriptAddEvent"; 		  
	private static String notifyUpdateRequestServerKey = "notifyUpdateRequestServerKey";  
	private static String notifyGetFingerprintEvent	= "notifyGetFingerprintEvent";
	private static String notifyDeleteRequestServer	= "notifyDeleteRequestServer";
	private static String notifyDeleteRequestScript	= "notifyDeleteRequestScript"; 
	private static String notifyDeleteTargetAccount	= "notifyDeleteTargetAccount"; 
	private static String notifyDeleteTargetAlias	= "notifyDeleteTargetAlias"; 
	
	/**
	 * getFingerprintAsynchronous and the later getScriptHashAsynchronous and
	 * checkVersionAsynchronous share the trailing word Asynchronous in both field name and value.
	 */
	private static String getFingerprintAsynchronous = "getFingerprintAsynchronous";
	private static String sendRequestScriptHashEvent = "sendRequestScriptHashEvent";
	private static String updateEvent 			= "updateEvent"; 	 
	private static String notifyScriptAuthUpdateEvent = "notifyScriptAuthUpdateEvent";

	private static String notifyGroupUpdateEvent = "notifyGroupUpdateEvent";
	private static String notifyTargetServerUpdateEvent = "notifyTargetServerUpdateEvent";
	private static String notifyTargetApplicationUpdateEvent = "notifyTargetApplicationUpdateEvent";
	
	/**
	 * The group and role values come in get and list forms whose text differs only in the leading
	 * verb or a plural ending, such as getGroup and listGroups.
	 */
	private static String getGroup = "getGroup";
	private static String showGroup	= "showGroup";
	private static String getGroupPermissions = "getGroupPermissions";
	private static String listGroups = "listGroups";
	private static String listTargetGroups = "listTargetGroups";
	private static String listRequestorGroups = "listRequestorGroups";
	private static String listAllGroups = "listAllGroups";
	private static String getUserGroup = "getUserGroup";
	private static String listUserGroups = "listUserGroups";
	private static String listRoles		= "listRoles";
	private static String getRole		= "getRole";
	
	private static String runScheduledJob		= "runScheduledJob";

	/**
	 * These three values repeat their field names letter for letter, including the spelling
	 * Certicate. Any text compared against them must use that same spelling to be equal.
	 */
	private static String listCerticates		= "listCerticates";
	private static String deleteCerticate		= "deleteCerticate";
	private static String addCerticate			= "addCerticate";

	/**
	 * commandSequence and searchSequence share the word Sequence but are separate, unequal
	 * strings.
	 */
	private static String commandSequence		= "commandSequence";
	private static String searchSequence		= "searchSequence";
	private static String listOpenTransactions	= "listOpenTransactions";
	
	private static String listMetrics			= "listMetrics";

	private static String insertMetric			= "insertMetric";
	private static String getMetric				= "getMetric";

	/**
	 * The agent values pair add, get, list and delete verbs with the same noun. The password
	 * history values differ only in their get or list prefix and the MostRecent qualifier.
	 */
	private static String listAgents			= "listAgents";
	private static String getAgent			    = "getAgent";
	private static String updateTargetAccountVerifiedFalse	= "updateTargetAccountVerifiedFalse";
	private static String updateCompoundServers = "updateCompoundServers";
	private static String addAgent				= "addAgent";
	private static String deleteAgent			= "deleteAgent";
	private static String listPasswordHistory	= "listPasswordHistory";
	private static String getPasswordHistory	= "getPasswordHistory";
	private static String getMostRecentPasswordHistory	= "getMostRecentPasswordHistory";
	
	/**
	 * listSSHKeyPairPolicy keeps its upper-case SSH run exactly as written, like the other
	 * mixed-case values in this class.
	 */
	private static String listPolicy			= "listPolicy";
	private static String listSSHKeyPairPolicy	= "listSSHKeyPairPolicy";
	private static String getPolicy				= "getPolicy";
	private static String deletePolicy			= "deletePolicy";
	
	/**
	 * The two XML values end with the upper-case run XML, matching their field names exactly.
	 */
	private static String setAuthenticationXML		= "setAuthenticationXML";
	private static String setAuthorizationXML		= "setAuthorizationXML";
	
	private static String updateScriptHash			= "updateScriptHash";

	private static String updateUserPreferences		= "updateUserPreferences";

	private static String integrationTest	= "integrationTest";
	
	private static String resetDBHash		= "resetDBHash";

	private static String sendRequestFingerprintEvent	= "sendRequestFingerprintEvent";
	
	/**
	 * alive, systemStartup and systemShutdown are short single-word or two-word values, unlike the
	 * camel-case verb-noun pattern of most entries.
	 */
	private static String alive				= "alive";
	private static String systemStartup		= "systemStartup";
	private static String systemShutdown	= "systemShutdown";
	
	/**
	 * The cluster values share the prefixes applicationCluster and databaseCluster. The rest of
	 * each string names the member state, so members of a family differ only after that prefix.
	 */
	private static String applicationClusterStarted = "applicationClusterStarted";
	private static String applicationClusterClockSkewed = "applicationClusterClockSkewed";
	private static String applicationClusterMemberAdded = "applicationClusterMemberAdded";
	private static String applicationClusterMemberRemoved = "applicationClusterMemberRemoved";
	private static String applicationClusterMemberRejoined = "applicationClusterMemberRejoined";
	private static String databaseClusterStarted = "databaseClusterStarted";
	private static String databaseClusterMemberAdded = "databaseClusterMemberAdded";
	private static String databaseClusterMemberRemoved = "databaseClusterMemberRemoved";
	private static String databaseClusterMemberRejoined = "databaseClusterMemberRejoined";
	private static String databaseClusterMemberActivated = "databaseClusterMemberActivated";
	
	private static String databaseClusterMemberDeactivated = "databaseClusterMemberDeactivated";
	private static String databaseClusterNoneActive = "databaseClusterNoneActive";
	private static String databaseClusterMemberInactive = "databaseClusterMemberInactive";
	private static String databaseClusterMemberActiveAndAlive = "databaseClusterMemberActiveAndAlive";
	private static String databaseClusterMemberActiveButSuspectedNotAlive = "databaseClusterMemberActiveButSuspectedNotAlive";
	private static String databaseClusterMemberActiveButSuspectedNotAliveRetrySucceeded = "databaseClusterMemberActiveButSuspectedNotAliveRetrySucceeded";
	private static String databaseClusterMemberActiveNotAlive = "databaseClusterMemberActiveNotAlive";
	private static String databaseClusterMemberBeforeSynchronization = "databaseClusterMemberBeforeSynchronization";
	private static String databaseClusterMemberAfterSynchronization = "databaseClusterMemberAfterSynchronization";
	/**
	 * The server key and site values pair get, search and list verbs with their nouns, matching
	 * the field names exactly.
	 */
	private static String getServerKeyUpdateStatus	= "getServerKeyUpdateStatus";
	private static String searchServerKey			= "searchServerKey";
	private static String listSite					= "listSite";
	private static String getSite					= "getSite";
	
	/**
	 * The Asynchronous and notify values in this block pair up by noun, such as
	 * getScriptHashAsynchronous with notifyGetScriptHashEvent.
	 */
	private static String getScriptHashAsynchronous	= "getScriptHashAsynchronous";
	private static String checkVersionAsynchronous	= "checkVersionAsynchronous";
	private static String notifyCheckVersionEvent	= "notifyCheckVersionEvent";
	private static String notifyGetScriptHashEvent	= "notifyGetScriptHashEvent";
	private static String siteStatus				= "siteStatus";
	private static String updateSiteReplicationInfo	= "updateSiteReplicationInfo";
	
	private static String getLicense				= "getLicense";	
	
	private static String getPasswordViewPolicy		= "getPasswordViewPolicy";	
	
	/**
	 * The password view request values share the PasswordViewRequest wording and differ only in
	 * their verb or trailing word, such as ViewStatus or Identifiers.
	 */
	private static String addPasswordViewRequest	= "addPasswordViewRequest";
	private static String getPasswordViewRequest	= "getPasswordViewRequest";
	private static String updatePasswordViewRequest	= "updatePasswordViewRequest";
	private static String updatePasswordViewRequestViewStatus	= "updatePasswordViewRequestViewStatus";
	private static String addPasswordViewRequestIdentifiers	= "addPasswordViewRequestIdentifiers";
	
	private static String listGroupsForUser			= "listGroupsForUser";
	/**
	 * The trailing 2 belongs only to the field name. The value is searchPasswordViewRequest, so
	 * the field name and the string it holds are spelled differently.
	 */
	private static String searchPasswordViewRequest2 = "searchPasswordViewRequest";

	/**
	 * Each email value starts with send and ends with Email, matching its field name exactly.
	 */
	private static String sendPasswordViewRequestEmail	= "sendPasswordViewRequestEmail";
	private static String sendPasswordViewRequestStatusEmail	= "sendPasswordViewRequestStatusEmail";
	private static String sendPasswordViewEmail			= "sendPasswordViewEmail";
	private static String sendExpiredPasswordViewRequestEmail = "sendExpiredPasswordViewRequestEmail";
	private static String sendOneClickPasswordViewEmail	= "sendOneClickPasswordViewEmail";

	private static String validatePasswordViewPolicyApprovers = "validatePasswordViewPolicyApprovers";
	
	private static String listPasswordViewPolicyApprovers	= "listPasswordViewPolicyApprovers";
	private static String listPasswordViewPolicyEmailNotifiers = "listPasswordViewPolicyEmailNotifiers";
	
	/**
	 * The summary list values differ only in the By part or the Current prefix, so each is a
	 * distinct string.
	 */
	private static String listPasswordViewRequestByAccount	= "listPasswordViewRequestByAccount";
	private static String listPasswordViewRequestSummary	= "listPasswordViewRequestSummary";
	private static String listPasswordViewRequestByApproverSummary	= "listPasswordViewRequestByApproverSummary";
	private static String listPasswordViewRequestByRequestorSummary	= "listPasswordViewRequestByRequestorSummary";
	private static String listCurrentPasswordViewRequestSummary	= "listCurrentPasswordViewRequestSummary";
	
	private static String verifyDBHash							= "verifyDBHash";
	private static String resetGroupCache						= "resetGroupCache";
	private static String resetClientCache						= "resetClientCache";
	/**
	 * As with searchPasswordViewRequest2, the 2 is only in the field name; the value is
	 * rotateAccountPasswordOnLogoff.
	 */
	private static String rotateAccountPasswordOnLogoff2		= "rotateAccountPasswordOnLogoff";
	private static String checkinCheckout						= "checkinCheckout";
	private static String dualAuthorization						= "dualAuthorization";
	private static String changePasswordOnView					= "changePasswordOnView";
	private static String getDatabaseType						= "getDatabaseType";
	
	/**
	 * The schedule job values pair list, add, update, delete and get with the same noun
	 * ScheduleJob.
	 */
	private static String listScheduleJob						= "listScheduleJob";
	private static String addScheduleJob						= "addScheduleJob";
	private static String updateScheduleJob						= "updateScheduleJob";
	private static String deleteScheduleJob						= "deleteScheduleJob";
	private static String getScheduleJob						= "getScheduleJob";
	private static String scheduleReport						= "scheduleReport";
	private static String getServiceStatus						= "getServiceStatus";
	private static String getNextReplicationRecord				= "getNextReplicationRecord";
	
	private static String getAccountCheckoutDetails				= "getAccountCheckoutDetails";
	
	private static String generateChartData						= "generateChartData";
	
	/**
	 * These settings values come in set and get pairs whose text differs only in the leading verb,
	 * for example setEmailSettings and getEmailSettings.
	 */
	private static String setGeneralSettings					= "setGeneralSettings";
	private static String getGeneralSettings					= "getGeneralSettings";

	private static String setA2ASettings						= "setA2ASettings";
	private static String getA2ASettings						= "getA2ASettings";
	
	private static String setEmailSettings						= "setEmailSettings";
	private static String getEmailSettings						= "getEmailSettings";
	
	/**
	 * All three fields here end in 2 while their values do not. The strings are
	 * listDiscoveredAccounts, listDiscoveredServices and listDiscoveredTasks.
	 */
	private static String listDiscoveredAccounts2				= "listDiscoveredAccounts";
	private static String listDiscoveredServices2				= "listDiscoveredServices";
	private static String listDiscoveredTasks2					= "listDiscoveredTasks";
	
	private static String reconcileDiscoveredAccounts			= "reconcileDiscoveredAccounts";
	
	/**
	 * The dashboard values differ only in the word before Items, so each needs its full text to be
	 * matched.
	 */
	private static String listDashboardSummaryItems				= "listDashboardSummaryItems";
	private static String listDashboardItems					= "listDashboardItems";
	private static String listDashboardChartItems				= "listDashboardChartItems";
	
	private static String getMetricCount						= "getMetricCount";
	private static String getMetricCountsByGroup				= "getMetricCountsByGroup";
	
	/**
	 * These four values combine get or set with an optional Global word before UIPageSettings,
	 * giving four distinct strings.
	 */
	private static String getUIPageSettings						= "getUIPageSettings";
	private static String getGlobalUIPageSettings				= "getGlobalUIPageSettings";
	private static String setUIPageSettings						= "setUIPageSettings";
	private static String setGlobalUIPageSettings				= "setGlobalUIPageSettings";
	
	private static String getLogs								= "getLogs";
	
	private static String listCompoundServers					= "listCompoundServers";
	
	/**
	 * The three account list values differ only in the word before Accounts.
	 */
	private static String listOtherAccounts						= "listOtherAccounts";
	private static String listExpiredPasswordAccounts			= "listExpiredPasswordAccounts";
	private static String listPrivilegedAccounts				= "listPrivilegedAccounts";
	
	private static String eventProcessingStatus					= "eventProcessingStatus";

	/**
	 * This value extends the updateTargetAccount wording used by updateTargetAccountVerifiedFalse
	 * with ExpiredPassword, so the two stay distinct.
	 */
	private static String updateTargetAccountExpiredPassword    = "updateTargetAccountExpiredPassword";
	
	/**
	 * The value is a single lower-case word, matching the field name exactly.
	 */
	private static String autodiscovery    = "autodiscovery";
	
}
