/*
 * Holds the names of commands as private static String fields, grouped by verb: add, delete,
 * search, update, set/get and a few others. The class declares no methods, and each field is
 * non-final. Each value is the same text as its field name, except xSuite, whose value starts with
 * a capital X. Commands are told apart by exact, case-sensitive text, and several names begin with
 * another name in full. A prefix test such as startsWith would therefore pick up more than one
 * command.
 */
package com.pelrerix.cspm.common;

public class CommandNames {

	/**
	 * cmdName's value is the key text "cmdName" itself, not the name of an action like the fields
	 * that follow.
	 */
	private  static String cmdName 					= "cmdName";

	/**
	 * Session commands, plus generateEncryptedPassword, which sits with them but is not a login
	 * step.
	 */
	private  static String login 					= "login";
	private  static String logout					= "logout";
	private  static String generateEncryptedPassword    = "generateEncryptedPassword";

	/**
	 * Add commands for request, target and authorization records. Several have delete, search and
	 * update partners under the same noun further down, e.g. addTargetAlias with
	 * deleteTargetAlias, searchTargetAlias and updateTargetAlias.
	 */
	private  static String addRequestScript 		= "addRequestScript";
	private  static String addAuthorization 		= "addAuthorization";
	private  static String addRequestServer 		= "addRequestServer";
	private  static String addTargetServer			= "addTargetServer";
	private  static String addTargetApplication		= "addTargetApplication";
	private  static String addTargetAccount 		= "addTargetAccount";
	private  static String addTargetAlias 			= "addTargetAlias";

	/**
	 * addUser is a prefix of addUserGroup, so only an exact equals() keeps the two apart.
	 */
	private  static String addUser                  = "addUser";
	private  static String addUserGroup             = "addUserGroup";
	private  static String addGroup                 = "addGroup";
	private  static String addRole                  = "addRole";
	private  static String addSite                  = "addSite";
	private  static String addFilter                = "addFilter";
	
	private  static String addPasswordViewPolicy    = "addPasswordViewPolicy";
	private  static String archiveAuditData 		= "archiveAuditData";
	private  static String archiveMetricData        = "archiveMetricData";
	private  static String getEventProcessingMetrics = "getEventProcessingMetrics";
	private  static String batchSequence 			= "batchSequence";
	private  static String canGetCredentials 		= "canGetCredentials";
	/**
	 * Delete commands use the same nouns as the add group, so a new entity type usually needs an
	 * entry in each group.
	 */
	private  static String deleteAuthorization 		= "deleteAuthorization";
	private  static String deleteRequestScript 		= "deleteRequestScript";
	private  static String deleteRequestServer 		= "deleteRequestServer";
	private  static String deleteTargetAccount 		= "deleteTargetAccount";
	private  static String deleteTargetAlias 		= "deleteTargetAlias";
	private  static String deleteTargetApplication = "deleteTargetApplication";
	private  static String deleteTargetServer		= "deleteTargetServer";

	private  static String deleteUser               = "deleteUser";
	private  static String deleteUserGroup          = "deleteUserGroup";
	private  static String deleteGroup              = "deleteGroup";
	private  static String deleteRole               = "deleteRole";
	private  static String deleteSite                = "deleteSite";
	private  static String deleteFilter             = "deleteFilter";
	private  static String deletePasswordViewPolicy = "deletePasswordViewPolicy";

	/**
	 * enableFingerprinting and disableFingerprinting form one pair, and enableCLIHostNameCheck and
	 * disableCLIHostNameCheck form another. The CLI part is upper case in both.
	 */
	private  static String disableFingerprinting 	= "disableFingerprinting";
	private  static String enableCLIHostNameCheck 	= "enableCLIHostNameCheck";
	private  static String enableFingerprinting 	= "enableFingerprinting";
	private  static String enableLicense 			= "enableLicense";
	private  static String disableCLIHostNameCheck 	= "disableCLIHostNameCheck";
	private  static String getAllScriptHash			= "getAllScriptHash";
	private  static String getErrorCodes			= "getErrorCodes";
	private  static String getNumberOfAccounts		= "getNumberOfAccounts";

	/**
	 * Search commands. searchTargetAccount and the other target names share nouns with the add,
	 * delete and update groups.
	 */
	private  static String searchAgent				= "searchAgent";
	private  static String searchPasswordPolicy		= "searchPasswordPolicy";
	private  static String searchRequestScript 		= "searchRequestScript";
	private  static String searchRequestServer		= "searchRequestServer";
	private  static String searchTargetApplication 	= "searchTargetApplication";
	private  static String searchTargetAccount 		= "searchTargetAccount";
	private  static String searchTargetServer 		= "searchTargetServer";
	private  static String searchTargetAlias 		= "searchTargetAlias";
	private  static String searchAuthorization 		= "searchAuthorization";
	/**
	 * searchUser is a prefix of searchUserGroup.
	 */
	private  static String searchUser               = "searchUser";
	private  static String searchUserGroup          = "searchUserGroup";
	private  static String searchGroup              = "searchGroup";
	private  static String searchRole               = "searchRole";
	private  static String searchSite               = "searchSite";
	private  static String searchFilter             = "searchFilter";

	/**
	 * searchPasswordViewPolicy is a prefix of searchPasswordViewPolicyLookup. A startsWith test
	 * would match the lookup command too.
	 */
	private  static String searchPasswordViewPolicy = "searchPasswordViewPolicy";
	private  static String searchPasswordViewPolicyLookup= "searchPasswordViewPolicyLookup";

	/**
	 * setSystemProperty and setLocalProperty pair with getSystemProperty and getLocalProperty at
	 * 401 and 402.
	 */
	private  static String setInitProperty 		    = "setInitProperty";

	private  static String setPasswordViewReasons   = "setPasswordViewReasons";
	private  static String setSystemProperty 		= "setSystemProperty";
	private  static String setLocalProperty 		= "setLocalProperty";

	private  static String updateAuthorization 		= "updateAuthorization";
	private  static String updateDBPassword			= "updateDBPassword";
	private  static String updateRequestScript 		= "updateRequestScript";
	private  static String updateRequestServer 		= "updateRequestServer";
	private  static String updateAgent 				= "updateAgent";
	/**
	 * updateRequestServerKey holds the same text as the field of that name in ClientConstants, so
	 * either field matches the same command.
	 */
	private  static String updateRequestServerKey 	= "updateRequestServerKey";
	private  static String updateServerKey 			= "updateServerKey";

	/**
	 * updateTargetAccount is a prefix of updateTargetAccountPassword and
	 * updateTargetAccountDescriptor. Matching must be by whole string.
	 */
	private  static String updateTargetAccount 		= "updateTargetAccount";
	private  static String updateTargetAccountPassword = "updateTargetAccountPassword";
	private  static String updateTargetAccountDescriptor = "updateTargetAccountDescriptor";
	private  static String updateTargetAlias 		= "updateTargetAlias";
	private  static String updateTargetApplication	= "updateTargetApplication";
	private  static String updateTargetServer		= "updateTargetServer";
	
	/**
	 * updateUser is a prefix of updateUserPassword, updateUserStatus and updateUserGroup.
	 */
	private  static String updateUser               = "updateUser";
	private  static String updateUserPassword		= "updateUserPassword";
	private  static String updateUserStatus			= "updateUserStatus";
	private  static String updateUserGroup          = "updateUserGroup";
	private  static String updateGroup              = "updateGroup";
	private  static String updateRole               = "updateRole";
	private  static String updateSite               = "updateSite";
	private  static String updateFilter             = "updateFilter";

	private  static String updatePasswordViewPolicy = "updatePasswordViewPolicy";

	private  static String viewAccountPassword 		= "viewAccountPassword";
	/**
	 * checkInAccountPassword is a suffix of forceCheckInAccountPassword, so an endsWith test would
	 * match both.
	 */
	private  static String checkInAccountPassword 		= "checkInAccountPassword";
	private  static String forceCheckInAccountPassword 		= "forceCheckInAccountPassword";
	private  static String updatePasswordHistory			= "updatePasswordHistory";
	private  static String autoConnectTargetAccount	= "autoConnectTargetAccount";

	private  static String addPolicy		= "addPolicy";
	private  static String updatePolicy		= "updatePolicy";

	private  static String addPasswordPolicy = "addPasswordPolicy";
	private  static String updatePasswordPolicy = "updatePasswordPolicy";
	private  static String deletePasswordPolicy = "deletePasswordPolicy";


	/**
	 * The SSH key pair policy has add, search, update and delete under one noun. The "SSH" part is
	 * upper case in all four.
	 */
	private  static String addSSHKeyPairPolicy         = "addSSHKeyPairPolicy";
	private  static String searchSSHKeyPairPolicy      = "searchSSHKeyPairPolicy";
	private  static String updateSSHKeyPairPolicy      = "updateSSHKeyPairPolicy";
	private  static String deleteSSHKeyPairPolicy      = "deleteSSHKeyPairPolicy";

	private  static String updatePasswordViewRequestStatus  = "updatePasswordViewRequestStatus";
	private  static String expirePasswordViewRequest       = "expirePasswordViewRequest";
	private  static String deletePasswordViewRequest        = "deletePasswordViewRequest";
	private  static String searchPasswordViewRequest       = "searchPasswordViewRequest";
	/**
	 * searchPasswordViewRequest is a prefix of the ByApprover and ByRequestor variants.
	 */
	private  static String searchPasswordViewRequestByApprover       = "searchPasswordViewRequestByApprover";
	private  static String searchPasswordViewRequestByRequestor       = "searchPasswordViewRequestByRequestor";

	private  static String getSystemProperty        = "getSystemProperty";
	private  static String getLocalProperty		= "getLocalProperty";
	private  static String setReportRowLimit		= "setReportRowLimit";
	private  static String setPasswordViewRequestDeleteInterval = "setPasswordViewRequestDeleteInterval";

	private  static String verifyAccountPassword            = "verifyAccountPassword";
	private  static String checkConnectionStatus		= "checkConnectionStatus";
	private  static String renameUser                   = "renameUser";
	/**
	 * listDBClusterMembers writes "DB" while updateDbClusterMember writes "Db". A case-sensitive
	 * match needs each exact spelling.
	 */
	private  static String listDBClusterMembers		= "listDBClusterMembers";
	private  static String updateDbClusterMember		= "updateDbClusterMember";
	
	private  static String checkDelete			= "checkDelete";
	
	private  static String getAwsManagementConsoleSessionUrl = "getAwsManagementConsoleSessionUrl";
	private  static String getMsolFederatedSession = "getMsolFederatedSession";
	
	private  static String updateAccountPasswordRequestUIState			= "updateAccountPasswordRequestUIState";

	/**
	 * The value "XSuite" differs from the field name by its capital X. updateXsuiteUserSelf at 434
	 * spells the word "Xsuite" instead.
	 */
	private  static String xSuite				= "XSuite";
	private  static String listDiscoveredAccounts		= "listDiscoveredAccounts";
	private  static String listDiscoveredServices		= "listDiscoveredServices";
	private  static String  listDiscoveredTasks          ="listDiscoveredTasks";


	/**
	 * Request server defaults have list, get, add, update and delete under the same noun.
	 */
	private static String listRequestServerDefaults = "listRequestServerDefaults";
	private static String getRequestServerDefaults = "getRequestServerDefaults";
	private static String addRequestServerDefaults = "addRequestServerDefaults";
	private static String updateRequestServerDefaults = "updateRequestServerDefaults";
	private static String deleteRequestServerDefaults = "deleteRequestServerDefaults";
	
	private  static String rotateAccountPasswordOnLogoff= "rotateAccountPasswordOnLogoff";
	private  static String pushGKStmtToPrimarySite		= "pushGKStmtToPrimarySite";
	private  static String pushGKStmtToSecondarySites	= "pushGKStmtToSecondarySites";
	private  static String updateXsuiteUserSelf			= "updateXsuiteUserSelf";
	
	/**
	 * The add and update names end in "ToPrimarySite", while the delete name ends in
	 * "FromPrimarySite".
	 */
	private  static String addUserFilterViewToPrimarySite= "addUserFilterViewToPrimarySite";
	private  static String updateUserFilterViewToPrimarySite= "updateUserFilterViewToPrimarySite";
	private  static String deleteUserFilterViewFromPrimarySite= "deleteUserFilterViewFromPrimarySite";
	private  static String syncNimCredential = "syncNimCredential";
}
