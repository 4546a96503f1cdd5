/*
 * Handles agent requests for Windows account work: changing and verifying account passwords,
 * starting services or reading their status, updating service and scheduled-task credentials, and
 * discovering accounts, services and tasks on a host. Most operations read their inputs from a
 * request map and fill defaults for a missing domain or admin account. They then call a native
 * bridge, either the shared NativeServiceManager or a new CPAAgentJNIModule, while holding one
 * class-wide lock, and append an XML response to the caller's StringBuilder. A native call returns
 * either a status string or a String array whose last element is the status and whose first
 * element carries the per-item detail. The most recent status is kept in an instance field that
 * all operations write, and the on* methods near the end route EventFormatter callbacks to these
 * operations.
 */
package com.pelrerix.cspm.client;

import com.pelrerix.cspm.common.security.NativeServiceManager;
import com.pelrerix.cspm.common.security.SecurityManagerFactory;
import com.pelrerix.cspm.common.support.NetworkUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class CSPMAgentService implements EventFormatter  {
    /**
     * Sentinel domain used when the request has no "domain". Later code compares against it to
     * decide whether to shorten host names, derive a domain from the host, or filter accounts by
     * name suffix only.
     */
    private static String defaultDomain = "cspm_dummy_value";
    /**
     * Serves as the admin user id when none is given. It is also the admin password fallback in
     * admin-mode password change, and both id and password for local-host discovery in
     * listAccounts.
     */
    private static String defaultAgentAccount = "CSPM_Agent_Account_32";
    private static String defaultAdminAccount = "CSPM_Agent_Account_32";
    
    /**
     * Placed in a response only when the native status equals successCode; statusError is used for
     * every other outcome.
     */
    private static String statusOk = "400";
    private static String statusError = "440";    
    /**
     * Request-map key read in updateWindowsAccountPasswordWithServices; its value decides the text
     * passed as the last argument of each native password-change call.
     */
    private static String keyForcePasswordChange = "forcePasswordChange";
    /**
     * Request-map key; the value "true", in any case, selects the updateServices branch of the
     * password update.
     */
    private static String keyUpdateServiceOnly = "updateServiceOnly";
    private static String agentServiceName = "cspmagentd";
    private static String restartScriptName = "restart_agent.bat";
    
    private static String keyAgentId = "agentID";
        
    /**
     * This and the following message constants become the errorMessage of bad-request responses;
     * each maps to statusError in errorCodeMap.
     */
    private static String msgNoServiceSpecified = "no_service_specified";
    private static String msgNoUserName = "no user name specified";
    private static String msgNoUserPassword = "no user password specified";
    private static String msgNoServerSpecified = "no server specified";
    private static String msgNoTaskSpecified = "no_task_specified";
    
    /**
     * The native success status. Every operation tests a native result with equals against it, so
     * any other text, including a difference in case, counts as failure.
     */
    private static String successCode = "0-NERR_Success";
    private static String errorBadNetPath = "-2147024843-ERROR_BAD_NETPATH";
    private static String errorAccessDenied = "5-ERROR_ACCESS_DENIED";
    // this status is reported for batch operations that were not successful for every item
    private static String defaultMessage = "See individual line";
    /**
     * Sentinel account name. When it is passed to filterByAccount, filtering returns at the first
     * entry, so the whole list is kept.
     */
    private static String defaultUid = "dummyUID";
    
    /**
     * Compared exactly in filterByAccount: asking for this account keeps only entries whose
     * account equals it, not names that merely end with it.
     */
    private static String localSystemAccount = "LocalSystem";

    /**
     * Per-instance record of the most recent native status, written inside operationLock and read
     * after leaving it. Its initial value is the errorMessage the password methods report when
     * required inputs are missing.
     */
    private String lastStatus = "99999-CSPM_Invalid_operation";
    /**
     * Static, so native calls from every instance of this class run one at a time.
     */
    private static final Object operationLock = new Object();
    /**
     * Account search filter passed to listAccountsByHost when the request gives no
     * accountSearchCriteria.
     */
    private static String wildcard = "*";
    
    /**
     * Maps each known status or message string to a response status code: successCode to statusOk,
     * and every listed error or message to statusError. Strings not listed have no entry.
     */
    public static final HashMap errorCodeMap;
    static {
        // Raw HashMap, filled once when the class is loaded.
        errorCodeMap = new HashMap();
        errorCodeMap.put(successCode, statusOk);
        errorCodeMap.put(defaultMessage, statusError);
        errorCodeMap.put(msgNoServiceSpecified, statusError);
        errorCodeMap.put(msgNoUserName, statusError);
        errorCodeMap.put(msgNoUserPassword, statusError);
        errorCodeMap.put(msgNoServerSpecified, statusError);
        errorCodeMap.put(msgNoTaskSpecified, statusError);
        errorCodeMap.put(errorBadNetPath, statusError);
        errorCodeMap.put(errorAccessDenied, statusError);
    }
    

    
    public void updateWindowsAccountPasswordWithServices(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        // Starts as failure; only a native result whose last element equals successCode switches
        // it to statusOk.
        String statusCode = statusError;
        String forcePasswordChange = "true";
        eventData.setOperationStatus(false);
        
        // The shared native manager performs all three password-change variants below.
        NativeServiceManager serviceController = (NativeServiceManager) SecurityManagerFactory.getSharedKeyManager();
        
        String adminAccount = (String) dataMap.get("loginAccountId");
        String userAccount = (String) dataMap.get("accountId");               
        String oldAccountPassword = (String) dataMap.get("oldPassword");
        String newAccountPassword = (String) dataMap.get("password");
        String adminAccountPassword = (String) dataMap.get("loginPassword");
        String remoteServerName = (String) dataMap.get("server");
        String forcePasswordChangeFlag = (String) dataMap.get(keyForcePasswordChange);
        String updateServiceOnlyFlag = (String) dataMap.get(keyUpdateServiceOnly);
        ArrayList serviceList = (ArrayList) dataMap.get("serviceToUpdate");
    
            
        // Server, both account ids and both passwords are required; the response then carries the
        // previous lastStatus and no details. The admin password is not checked here; only the
        // admin-mode branch replaces a null or empty one.
        if (remoteServerName == null || adminAccount == null || userAccount == null || newAccountPassword == null || oldAccountPassword == null ) {
            Logger2.logWarning("CSPMAgentService::updateWindowsAccountPasswordWithServices", "Invalid input parameter(s)");
            outputString.append(buildResponseFromArray(null, lastStatus, statusCode, eventData));
            return;
        }  


        String userDomain = ((String) dataMap.get("domain"));
        if (userDomain == null) {
            userDomain = defaultDomain;
        }
        
        // The canonical host name is only logged; it plays no part in the request.
        String localHostname = NetworkUtil.CANONICAL_HOST_NAME;
        Logger2.logFine("CSPMAgentService::updateWindowsAccountPasswordWithServices", "Agent's own hostname: " + localHostname);

        Logger2.logFine("CSPMAgentService::updateWindowsAccountPasswordWithServices", "Admin user: " + adminAccount + ", user: " + userAccount + ", domain: " 
                + userDomain + ", server: " + remoteServerName + ", services: " + serviceList.toString());
        
        if (forcePasswordChangeFlag == null || forcePasswordChangeFlag.equals("false")) {
            forcePasswordChange = "true";
        }
        else if ( forcePasswordChangeFlag.equals("true")) {
            forcePasswordChange = "false";
        }
        
        // change ip address into host name if needed
        if (isIpAddress(remoteServerName)) {
            remoteServerName = resolveHostName(remoteServerName);
        }
        
        // use the short host name when no domain is given
        if ((userDomain.equals(defaultDomain)) && !isIpAddress(remoteServerName)) {
            int pos;
            if ( (pos = remoteServerName.indexOf('.')) != -1) {
            	remoteServerName = remoteServerName.substring(0, pos);
            }
        }


        String[] result;
        synchronized(operationLock) {
            // Branch order matters. Flag "true" in any case means a service-only update; otherwise
            // a non-empty admin id that differs from the user id means admin mode. An empty admin
            // id, or one equal to the user id, falls through to user mode.
            if (updateServiceOnlyFlag != null && updateServiceOnlyFlag.equalsIgnoreCase("true")) {
                Logger2.logFine("CSPMAgentService::updateWindowsAccountPasswordWithServices", "Start update services only operation");
                // The argument orders differ between the three calls. updateServices takes the new
                // password before the old, admin mode puts the old password after the admin
                // credentials, and user mode takes old before new; keep these orders when editing.
                result = serviceController.updateServices(
                        userDomain,
                        remoteServerName,
                        userAccount,
                        newAccountPassword,
                        oldAccountPassword,
                        adminAccount,
                        adminAccountPassword,
                        serviceList.toArray(),
                        forcePasswordChange);
            } else if (adminAccount.length() != 0 && !adminAccount.equals(userAccount) ) {
                Logger2.logFine("CSPMAgentService::updateWindowsAccountPasswordWithServices", "Start update user account as admin");
                // This is admin mode
                if (adminAccountPassword == null || adminAccountPassword.length() == 0 ) {
                    // In admin mode a null or empty admin password is replaced by the default
                    // agent account value.
                    adminAccountPassword = defaultAgentAccount;
                }
                    result = serviceController.updateWindowsPasswordAsAdminWithServices(
                            userDomain,
                            remoteServerName,                         
                            userAccount,
                            newAccountPassword,
                            adminAccount,
                            adminAccountPassword, 
                            oldAccountPassword, 
                            serviceList.toArray(), 
                            forcePasswordChange);  
            } else {   
                // This is regular user mode 
                    result = serviceController.updateWindowsPasswordWithServices(
                            userDomain,
                            remoteServerName,                                          
                            userAccount, 
                            oldAccountPassword, 
                            newAccountPassword, 
                            serviceList.toArray(), 
                            forcePasswordChange);

            }
            
        }
    
        // The last array element is the status; an empty array would throw
        // ArrayIndexOutOfBoundsException here.
        lastStatus = result[result.length-1];
        if (lastStatus.equals(successCode)) {
            statusCode = statusOk;
            eventData.setOperationStatus(true);
        } else {
            // log all messages
            StringBuilder buffer = new StringBuilder(1024);
            // All elements, including the status, are joined without separators for the warning
            // log.
            for (String piece : result) {
                buffer.append(piece);
            }
            Logger2.logWarning("CSPMAgentService::updateWindowsAccountPasswordWithServices", "Operation not successful, message: " + buffer.toString());
        }
        // On both success and failure the response carries every element but the last as extended
        // status, with lastStatus as the error message.
        outputString.append(buildResponseFromArray(result, lastStatus, statusCode, eventData));
        Logger2.logInfo("CSPMAgentService::updateWindowsAccountPasswordWithServices", "Complete account password update");   


    }

    
    public void verifyWindowsAccountPassword(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        String statusCode = statusError;

        // Server, account and password are required; a missing domain falls back to the sentinel.
        String userAccount = (String) dataMap.get("accountId");               
        String userAccountPassword = (String) dataMap.get("password"); 
        String remoteServerName;
        if ( (remoteServerName = (String) dataMap.get("server")) == null || userAccount == null || userAccountPassword == null ) {
            Logger2.logWarning("CSPMAgentService::verifyWindowsAccountPassword", "Invalid input parameter(s)");
            // The response reports the previous lastStatus, because no native call has run yet.
            outputString.append(buildResponseFromArray(null, lastStatus, statusCode, eventData));
            return;
        }
        
        String userDomain = ((String) dataMap.get("domain"));
        if (userDomain == null) {
            userDomain = defaultDomain;
        }
        
        // Only logged, as in the password update.
        String localHostname = NetworkUtil.CANONICAL_HOST_NAME;
        Logger2.logFine("CSPMAgentService::verifyWindowsAccountPassword", "Agent's own hostname: " + localHostname);
        Logger2.logFine("CSPMAgentService::verifyWindowsAccountPassword", "User: " + userAccount + ", domain: " 
                + userDomain + ", server: " + remoteServerName);

        //check if it is local host
        eventData.setOperationStatus(false);
        // A name that resolves to a loopback, wildcard or local interface address is verified with
        // the local JNI call; anything else, including names that fail to resolve, goes to the
        // remote call.
        if (isLocalHost(remoteServerName)) {
            Logger2.logFine("CSPMAgentService::verifyWindowsAccountPassword", "verifying account on local host");
            // A new JNI module is created per call; the lock below still serialises its native
            // use.
            CPAAgentJNIModule jniModule = new CPAAgentJNIModule();

            synchronized(operationLock) {
                lastStatus = jniModule.verifyLocalWindowsPassword(userDomain, remoteServerName, userAccount, userAccountPassword);
            }  
        } else {
            // call remote JNI
            Logger2.logFine("CSPMAgentService::verifyWindowsAccountPassword", "verifying account on remote host");
            NativeServiceManager serviceController = (NativeServiceManager) SecurityManagerFactory.getSharedKeyManager();
        
            synchronized(operationLock) {
                lastStatus = serviceController.verifyWindowsPassword(userDomain, remoteServerName, userAccount, userAccountPassword);
            }
        }
        if ( lastStatus.equals(successCode) ) {
            statusCode = statusOk;
            eventData.setOperationStatus(true);
        } else {
            Logger2.logWarning("CSPMAgentService::verifyWindowsAccountPassword", "Operation not successful, message: " + lastStatus);
        } 
        
        // Verification returns a single status, so the response has no details.
        outputString.append(buildResponseFromArray(null, lastStatus, statusCode, eventData));
        Logger2.logInfo("CSPMAgentService::verifyWindowsAccountPassword", "Complete verify account password");
 

    }
    
    public void getRemoteServiceStatus(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        // Stays "See individual line" unless every listed service succeeds.
        String errorMessage = defaultMessage;
        StringBuilder buffer = new StringBuilder(1024);
        eventData.setOperationStatus(false);
        
        NativeServiceManager serviceController = (NativeServiceManager) SecurityManagerFactory.getSharedKeyManager();
           
        String adminAccount = (String) dataMap.get("loginAccountId");               
        String adminAccountPassword = (String) dataMap.get("loginPassword");
        // A missing admin id or password gets a default, so the native call is never passed null
        // for either.
        if (adminAccount == null) {
            adminAccount = defaultAgentAccount;
        }

            
        if (adminAccountPassword == null ) {
            adminAccountPassword = "dummy";
        }
            
        String userDomain = ((String) dataMap.get("domain"));
        if (userDomain == null) {
            userDomain = defaultDomain;
        }       
        
        String[] result;
        ArrayList serviceList = (ArrayList) dataMap.get("service");
        // A missing or empty "service" list gives msgNoServiceSpecified with empty content, and
        // the operation status stays false.
        if ( serviceList == null || serviceList.size() == 0) {
            // no service was specified, it's bad request
            outputString.append(EventContext.constructGeneralEventXMLBlock(msgNoServiceSpecified, ""));
        } else {
            // Set true before the loop; any failing service clears it, and the loop still
            // processes the remaining services. Example: three services where the second fails
            // give status false, message defaultMessage, and content made of the three first
            // elements.
            eventData.setOperationStatus(true);
            for (int i = 0; i < serviceList.size(); i++) {
                synchronized(operationLock) {
                    // The lock is taken per service, so other operations can run between two items
                    // of this batch.
                    result = serviceController.getRemoteServiceStatus(userDomain, adminAccount, adminAccountPassword, (String) serviceList.get(i));    
                }
                lastStatus = result[result.length-1];
                if (!lastStatus.equals(successCode)) {
                    // last step is failed
                    eventData.setOperationStatus(false);
                    Logger2.logWarning("CSPMAgentService::getRemoteServiceStatus", "Operation not successful, message: " + lastStatus + " for service: " + (String) serviceList.get(i));
                }
                // Only the first element of each result goes into the response content, in list
                // order.
                buffer.append(firstOutput(result));
            
            }
            if (eventData.getOperationStatus()) {
                errorMessage = successCode;
            }
            outputString.append(EventContext.constructGeneralEventXMLBlock(errorMessage, buffer.toString()));
            Logger2.logFine("CSPMAgentService::getRemoteServiceStatus", "End of operation, message: " + outputString.toString());
        }            
    }


    public void startServices(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        String errorMessage = defaultMessage;
        StringBuilder buffer = new StringBuilder(1024);
        eventData.setOperationStatus(false);
       
        // Same batch pattern as getRemoteServiceStatus, with one startService call per listed
        // service.
        NativeServiceManager serviceController = (NativeServiceManager) SecurityManagerFactory.getSharedKeyManager();
           
        String adminAccount = (String) dataMap.get("loginAccountId");               
        String adminAccountPassword = (String) dataMap.get("loginPassword");
        
        if (adminAccount == null) {
            adminAccount = defaultAgentAccount;
        }
        
        if (adminAccountPassword == null ) {
            adminAccountPassword = "dummy";
        }


        String userDomain = ((String) dataMap.get("domain"));
        if (userDomain == null) {
            userDomain = defaultDomain;
        }       

        String[] result;
        ArrayList serviceList = (ArrayList) dataMap.get("service");
        // Missing or empty service list is a bad request; the operation status stays false.
        if ( serviceList == null || serviceList.size() == 0) {
            // no service was specified, it's bad request
            outputString.append(EventContext.constructGeneralEventXMLBlock(msgNoServiceSpecified, ""));
        } else {
            // Cleared by any failing service; later services are still started.
            eventData.setOperationStatus(true);
            for (int i = 0; i < serviceList.size(); i++) {
                synchronized(operationLock) {
                    result = serviceController.startService(userDomain, adminAccount, adminAccountPassword, (String) serviceList.get(i));  
                }
                lastStatus = result[result.length-1];
                if (!lastStatus.equals(successCode)) {
                    // last step is failed
                    eventData.setOperationStatus(false);
                    Logger2.logWarning("CSPMAgentService::startServices", "Operation not successful, message: " + lastStatus + " for service: " + (String) serviceList.get(i));
                }

                // Output is the first element of each result, concatenated in list order.
                buffer.append(firstOutput(result));
            
            }
            if (eventData.getOperationStatus()) {
                // The success code is reported only when no service failed.
                errorMessage = successCode;
            }
            outputString.append(EventContext.constructGeneralEventXMLBlock(errorMessage, buffer.toString()));
            Logger2.logFine("CSPMAgentService::startServices", "End of operation, message: " + outputString.toString());
        }       
    }

    public void updateServiceAccounts(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        String errorMessage = defaultMessage;
        StringBuilder buffer = new StringBuilder(1024);
        eventData.setOperationStatus(false);
        
        NativeServiceManager serviceController = (NativeServiceManager) SecurityManagerFactory.getSharedKeyManager();
           
        String userAccount = (String) dataMap.get("accountId");               
        String userAccountPassword = (String) dataMap.get("password");
        String adminAccount = (String) dataMap.get("loginAccountId");               
        String adminAccountPassword = (String) dataMap.get("loginPassword");
        String userDomain = ((String) dataMap.get("domain"));       
        
        // Admin credentials and domain get defaults, while the account whose password is set must
        // be supplied.
        if (adminAccount == null) {
            adminAccount = defaultAgentAccount;
        }
        
        if (adminAccountPassword == null ) {
            adminAccountPassword = "dummy";
        }

        if (userDomain == null) {
            userDomain = defaultDomain;
        }       
        String[] result;
        
        ArrayList serviceList = (ArrayList) dataMap.get("service");
        // Checks run in order: service list, then account id, then password, and only the first
        // missing item is reported.
        if ( serviceList == null || serviceList.size() == 0) {
            // no service was specified, it's bad request
            outputString.append(EventContext.constructGeneralEventXMLBlock(msgNoServiceSpecified, ""));
        } else {
            if ( userAccount == null) {
                // no account name was specified, it's bad request
                outputString.append(EventContext.constructGeneralEventXMLBlock(msgNoUserName, ""));
            } else {
                if ( userAccountPassword == null) {
                    // no account password was specified, it's bad request
                    outputString.append(EventContext.constructGeneralEventXMLBlock(msgNoUserPassword, ""));
                } else {
                    // Cleared by any failing service; every listed service is still updated with
                    // the same account and password.
                    eventData.setOperationStatus(true);
                    for (int i = 0; i < serviceList.size(); i++) {
                        synchronized(operationLock) {
                            result = serviceController.updateServiceAccountPassword(userDomain, adminAccount, adminAccountPassword, userAccount, userAccountPassword, (String) serviceList.get(i));  
                        }
                        lastStatus = result[result.length-1];
                        if (!lastStatus.equals(successCode)) {
                            // last step is failed
                            eventData.setOperationStatus(false);
                            Logger2.logWarning("CSPMAgentService::updateServiceAccounts", "Operation not successful, message: " + lastStatus + " for service: " 
                                    + (String) serviceList.get(i));
                        }
                        // Per-service detail is the first element of each result.
                        buffer.append(firstOutput(result));
                    
                    }
                    if (eventData.getOperationStatus()) {
                        errorMessage = successCode;
                    }
                    outputString.append(EventContext.constructGeneralEventXMLBlock(errorMessage, buffer.toString()));
                    Logger2.logFine("CSPMAgentService::updateServiceAccounts", "End of operation, message: " + outputString.toString());
                }
            }
        }        
    }
    
    
    /**
     * List the scheduled tasks of a host, keeping those that run as the requested account.
     */
    public final void listScheduledTasks(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        // Stays false unless the native listing returns successCode.
        eventData.setOperationStatus(false);

        // Fresh JNI module per call; access is serialised by operationLock.
        CPAAgentJNIModule scheduledTaskHandler = new CPAAgentJNIModule();
        
        WindowsScheduledTask ScheduledTaskToList = new WindowsScheduledTask();
        
        // When validation rejects the request, this method returns without appending anything
        // itself.
        if (!ScheduledTaskToList.validateParameters(true, false, dataMap, outputString, eventData)) {
            return;
        }
        
        ArrayList taskList = new ArrayList();
        synchronized(operationLock) {
            // Fills taskList with the host's tasks using the validated admin credentials.
            lastStatus = scheduledTaskHandler.listScheduledTaskByHost(ScheduledTaskToList.getDomain(), ScheduledTaskToList.getServer(), ScheduledTaskToList.getAdminUID(), ScheduledTaskToList.getAdminPassword(), taskList); 
        }            
        if (lastStatus.equals(successCode)) {
            // Without an account the default user id keeps every task, as in listServices.
            String taskUser = ScheduledTaskToList.getUserAccountName() != null ? ScheduledTaskToList.getUserAccountName() : defaultUid;
            // buildTasksXml filters taskList in place and trims each task name to the text after
            // its last backslash.
            outputString.append(EventContext.constructGeneralEventXMLBlock(lastStatus, buildTasksXml(taskList, taskUser, ScheduledTaskToList.getDomain())));
            eventData.setOperationStatus(true);
            Logger2.logInfo("CSPMAgentService::listScheduledTask", "End of operation, message: " + ScheduledTaskToList.getServer() + " : " + lastStatus);                
        } else {
            // A failed listing reports the native status with null content.
            outputString.append(EventContext.constructGeneralEventXMLBlock(lastStatus, null));
            Logger2.logWarning("CSPMAgentService::listScheduledTask", "End of operation, message: " + ScheduledTaskToList.getServer() + " : " + lastStatus);
        }  
    }
    
    
    
    /**
     * Update each scheduled task named in the "task" list of the request.
     */
    public final void updateScheduledTasks(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        // Becomes successCode only if every task update succeeds.
        String errorMessage = defaultMessage;
        String statusCode = statusError;
        StringBuilder buffer = new StringBuilder(1024);
        eventData.setOperationStatus(false);
        
        CPAAgentJNIModule scheduledTaskHandler = new CPAAgentJNIModule();
        
        WindowsScheduledTask ScheduledTaskToUpdate = new WindowsScheduledTask();
        
        // The validation flags differ from listScheduledTasks; a rejected request returns with
        // nothing appended here.
        if (!ScheduledTaskToUpdate.validateParameters(false, true, dataMap, outputString, eventData)) {
            return;
        }
        
        ArrayList tasksToUpdate = (ArrayList) dataMap.get("task");
        // A missing or empty "task" list is answered through EventContext.getXMLBlock with
        // msgNoTaskSpecified and statusError.
        if (tasksToUpdate == null || tasksToUpdate.size() == 0) {
            outputString.append(EventContext.getXMLBlock(null, msgNoTaskSpecified, statusCode, eventData));
            return;
        }
                
        // Cleared by any failing task; the loop continues with the remaining tasks.
        eventData.setOperationStatus(true);        
        
        String[] result;
        for (int i = 0; i < tasksToUpdate.size(); i++) {
            synchronized(operationLock) {
                // Every task is updated with the same domain, admin credentials and account
                // credentials taken from the validated request.
                result = scheduledTaskHandler.updateScheduledTask(ScheduledTaskToUpdate.getDomain(), ScheduledTaskToUpdate.getAdminUID(), ScheduledTaskToUpdate.getAdminPassword(), ScheduledTaskToUpdate.getUserAccountName(), ScheduledTaskToUpdate.getUserAccountPaswd(), (String) tasksToUpdate.get(i), false);      
            }
            lastStatus = result[result.length-1];
            if (!lastStatus.equals(successCode)) {
                // last step is failed
                eventData.setOperationStatus(false);
                Logger2.logWarning("CSPMAgentService::updateScheduledTasks", "Operation not successful, message: " + lastStatus + " for service: "
                                            + (String) tasksToUpdate.get(i));                
            }
            // we will keep going on
            buffer.append(firstOutput(result));
        }
        
        if ( eventData.getOperationStatus() ) {
            // The success code is reported only if no task failed.
            errorMessage = successCode;
        }
        
        outputString.append(EventContext.constructGeneralEventXMLBlock(errorMessage, buffer.toString()));
        Logger2.logFine("CSPMAgentService::updateScheduledTasks", "End of operation, message: " + outputString.toString());
    }
    
    /**
     * List all services from the host
     * <td:listService>
     *     <td:accountId>account to filter by</td:accountId>
     *     <td:loginAccountId>admin account</td:loginAccountId>
     *     <td:server>host name</td:server>
     *     <td:loginPassword>admin password</td:loginPassword>
     *     <td:domain>domain</td:domain>
     * </td:listService>
     */
    public final void listServices(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        String discoveryUserAccount;
        String authenticationUID;
        String authenticationPassword;
        String remoteServerName;
        eventData.setOperationStatus(false);
        
        CPAAgentJNIModule jniModule = new CPAAgentJNIModule();
           
        // Without an account filter the sentinel uid makes buildServicesXml keep every service.
        if ((discoveryUserAccount = (String) dataMap.get("accountId")) == null) {
            discoveryUserAccount = defaultUid;
        }
        
        // Admin id, password and domain fall back to defaults; only the server is required.
        if ((authenticationUID = (String) dataMap.get("loginAccountId")) == null) {
            authenticationUID = defaultAgentAccount;
        }
        
        if ((authenticationPassword = (String) dataMap.get("loginPassword")) == null) {
            authenticationPassword = "dummy";
        }
        
        String userDomain;
        if ((userDomain = ((String) dataMap.get("domain"))) == null) {
            userDomain = defaultDomain;
        }
        
        // Checked after the defaults, so a missing server is the only input that stops this
        // request.
        if ((remoteServerName = (String) dataMap.get("server")) == null) {
            // no server name was specified, it's bad request
            Logger2.logWarning("CSPMAgentService::listService", "Invalid server name" + remoteServerName);
            outputString.append(EventContext.constructGeneralEventXMLBlock(msgNoServerSpecified, null));
            return;
        }

        ArrayList serviceList = new ArrayList();
        
        synchronized(operationLock) {
            // Fills serviceList with the host's services; the returned status decides the
            // response.
            lastStatus = jniModule.listServicesByHost(userDomain, remoteServerName, authenticationUID, authenticationPassword, serviceList);            
        }

        if (lastStatus.equals(successCode)) {
            // Services are filtered by the requested account and domain before they are written as
            // XML.
            outputString.append(EventContext.constructGeneralEventXMLBlock(lastStatus, buildServicesXml(serviceList, discoveryUserAccount, userDomain)));
            eventData.setOperationStatus(true);
            Logger2.logInfo("CSPMAgentService::listService", "End of operation, message: " + remoteServerName + " : " + lastStatus);                
        } else {
            // A failed listing reports the native status with null content and leaves the
            // operation status false.
            outputString.append(EventContext.constructGeneralEventXMLBlock(lastStatus, null));
            Logger2.logWarning("CSPMAgentService::listService", "End of operation, message: " + remoteServerName + " : " + lastStatus);
        }         
    }    
    

    /**
     * List accounts in server
     * <td:listAccount>
     *     <td:accountSearchCriteria>search filter</td:accountSearchCriteria> <!-- If this attribute is not present, then uses *-->
     *     <td:loginAccountId>admin account</td:loginAccountId>
     *     <td:server>host name</td:server>
     *     <td:loginPassword>admin password</td:loginPassword>
     *     <td:domain>domain</td:domain>
     *     <td:searchService>false|true</td:searchService>
     *     <td:searchTask>false|true</td:searchTask>
     * </td:listAccount>
     */
    public final void listAccounts(HashMap dataMap, EventInterface eventData, StringBuilder outputString) {
        
        eventData.setOperationStatus(false);
        
        CPAAgentJNIModule jniModule = new CPAAgentJNIModule();
        
        String authenticationUID;
        // Admin credentials and domain get defaults; the server is required.
        if ((authenticationUID = (String) dataMap.get("loginAccountId")) == null) {
            authenticationUID = defaultAgentAccount;
        }

        String remoteServerName;
        String authenticationPassword;
        if ((authenticationPassword = (String) dataMap.get("loginPassword")) == null) {
            authenticationPassword = "dummy";
        }
        
        String userDomain;
        if ((userDomain = ((String) dataMap.get("domain"))) == null) {
            userDomain = defaultDomain;
        }
        
        if ((remoteServerName = (String) dataMap.get("server")) == null) {
            // no server name was specified, it's bad request
            Logger2.logWarning("CSPMAgentService::listAccounts", "Invalid server name" + remoteServerName);
            outputString.append(EventContext.constructGeneralEventXMLBlock(msgNoServerSpecified, null));
            return;
        }
        
        String accountSearchCriteria = null;
        // No filter means the wildcard, so all accounts are requested.
        if ((accountSearchCriteria = ((String) dataMap.get("accountSearchCriteria"))) == null) {
            Logger2.logInfo("CSPMAgentService::listAccounts", "No filter supplied for Account Discovery.. Discovering All accounts");
            accountSearchCriteria = wildcard;
        }
        
        String searchServiceFlag = (String) dataMap.get("searchService");
        String searchTaskFlag = (String) dataMap.get("searchTask");
        // Boolean.valueOf gives true only for "true" in any case; null or any other text disables
        // that discovery.
        boolean searchService = Boolean.valueOf(searchServiceFlag).booleanValue();
        boolean searchTask = Boolean.valueOf(searchTaskFlag).booleanValue();
        
        ArrayList accountList = new ArrayList();
        ArrayList serviceList = new ArrayList();
        ArrayList taskList = new ArrayList();
        boolean isInputDomainDummy = false;
        // The sentinel domain is remembered so it can be restored before the XML is built. For a
        // remote host the domain is derived from the resolved host name instead.
        if (userDomain.equalsIgnoreCase(defaultDomain)) {
            isInputDomainDummy = true;
            if ( !isLocalHost(remoteServerName) ) {
                // use the short host name as the domain
                int pos;
                // Example: "fileserver-prod-01.corp.lan" resolves and is cut at its first dot to
                // "fileserver-prod-01".
                if ( (pos = (userDomain = resolveHostName(remoteServerName)).indexOf(".")) != -1) { 
                    userDomain = userDomain.substring(0, pos);
                }
                
                // Names longer than 15 characters are truncated, so "fileserver-prod-01" becomes
                // "fileserver-prod".
                if ((userDomain).length() > 15) {
                    userDomain = userDomain.substring(0, 15);
                }
            }
        }
        // The lock is held across account, service and task discovery, so the three lists reflect
        // one uninterrupted pass.
        synchronized(operationLock) {
            Logger2.logFine("CSPMAgentService::listAccounts:accounts", "Input Params, domain="+userDomain+", server="+remoteServerName+"adminUid="+authenticationUID);
            
            lastStatus = jniModule.listAccountsByHost(userDomain, remoteServerName, authenticationUID, authenticationPassword, accountSearchCriteria, accountList);   
            Logger2.logFine("CSPMAgentService::listAccounts:accounts","Found Accounts="+accountList.size());
            
                // A failed account listing ends the request with the native status; service and
                // task discovery are then skipped.
                if ( !lastStatus.equals(successCode) ) {
                    // Could not discover accounts on the box, so exit
                    outputString.append(EventContext.constructGeneralEventXMLBlock(lastStatus, null));
                    Logger2.logWarning("CSPMAgentService::listAccounts", "End of operation, message: " + remoteServerName + " : " + lastStatus);                    
                    return;
                } else {
                    // accounts were discovered successfully
                    // On the local host, service and task discovery run with the default agent
                    // account value as both user id and password, whatever credentials the request
                    // supplied.
                    if (isLocalHost(remoteServerName)) {
                        authenticationUID = defaultAgentAccount;
                        authenticationPassword = defaultAgentAccount;
                        //remove domain from hostname for service and task discovery API
                        int pos;
                        // Cuts a non-IP host name at its first dot, for example "srv01.corp.lan"
                        // to "srv01"; addresses and names without a dot are kept.
                        if ( ! ( (isIpAddress(remoteServerName)) || ((pos = remoteServerName.indexOf((".")))==-1)) ) { 
                            remoteServerName = remoteServerName.substring(0, pos);
                        }    
                        

                    }
                    if (searchService) {
                        Logger2.logFine("CSPMAgentService::listAccounts:services","Discovering Services Input Params, domain="+userDomain+", server="+remoteServerName+"adminUid="+authenticationUID);
                        // A failed service discovery is only logged; serviceList keeps whatever
                        // was added, and the accounts are still returned.
                        String discoveryStatus = jniModule.listServicesByHost(userDomain, remoteServerName, authenticationUID, authenticationPassword, serviceList);
                        if (discoveryStatus.equals(successCode)) {
                            Logger2.logFine("CSPMAgentService::listAccounts:services","Found Services="+serviceList.size());
                        } else { //Some issue in service discovery
                            Logger2.logWarning("CSPMAgentService::listAccounts:services", "end of service discovery, message: " + remoteServerName + " : " + discoveryStatus);                    
                        }
                    }
                    if (searchTask) {
                            Logger2.logFine("CSPMAgentService::listAccounts:Tasks","Discovering Tasks Input Params, domain="+userDomain+", server="+remoteServerName+"adminUid="+authenticationUID);
                        // Task discovery failures are likewise only logged, and the account
                        // response is still built.
                        String discoveryStatus = jniModule.listScheduledTaskByHost(userDomain, remoteServerName, authenticationUID, authenticationPassword, taskList); 
                        if (discoveryStatus.equals(successCode)) {
                            Logger2.logFine("CSPMAgentService::listAccounts:tasks","Found Tasks="+taskList.size());
                        }  else { //Some issue in task discovery
                            Logger2.logWarning("CSPMAgentService::listAccounts:services", "end of task discovery, message: " + remoteServerName + " : " + discoveryStatus);                    
                        }
                    }
                }
        }

        // Restoring the sentinel makes buildAccountsXml match task accounts by name suffix instead
        // of the derived host domain.
        if (lastStatus.equals(successCode)) {
            if (isInputDomainDummy)
                userDomain = defaultDomain;
            // Content lists each discovered account with the services and tasks that run under it.
            outputString.append(EventContext.constructGeneralEventXMLBlock(lastStatus, buildAccountsXml(accountList, serviceList, taskList, userDomain)));
            eventData.setOperationStatus(true);
            Logger2.logInfo("CSPMAgentService::listAccounts", "End of operation, message: " + remoteServerName + " : " + lastStatus);                
        } 
    }
    
/*-
 * Building response message like in following example:
 * 
 * <eventReponse>
 *     <eventId>event id</eventId>
 *     <statusCode>440</statusCode>
 *     <errorMessage>no_service_specified</errorMessage>
 *      <content>
 *          <extended_status></extended_status>
 *      </content>
 * </eventReponse>
 * 
 *@param: buffer: the response is appended to it; its content becomes the extended status
 *        errorMessage: instruction of error
 *        statusCode
 *        eventData: eventData data structure.
 *@return: response message
 */        
    
    private static String buildResponse(StringBuilder buffer, String errorMessage, String statusCode, EventInterface eventData) {
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<eventReponse>");
        buffer.append("<eventId>" + eventData.getEventId());
        buffer.append("</eventId>");
        buffer.append("<statusCode>" + statusCode);
        buffer.append("</statusCode>");
        buffer.append("<errorMessage>" + errorMessage);
        buffer.append("</errorMessage>");
        buffer.append("<content>");
        buffer.append("<extended_status>");
        buffer.append(buffer);
        buffer.append("</extended_status>");
        buffer.append("</content>");
        buffer.append("</eventReponse>");
        return buffer.toString();
    }
    
    static String buildResponseFromArray(String[] details, String errorMessage, String statusCode, EventInterface eventData) {
        // Builds the same envelope as the documented example, with the native details as extended
        // status.
        StringBuilder responseMessage = new StringBuilder(500);
        responseMessage.append("<?xml version=\"1.0\" ?>");
        responseMessage.append("<eventReponse>");
        responseMessage.append("<eventId>" + eventData.getEventId());
        responseMessage.append("</eventId>");
        responseMessage.append("<statusCode>" + statusCode);
        responseMessage.append("</statusCode>");
        responseMessage.append("<errorMessage>" + errorMessage);
        responseMessage.append("</errorMessage>");
        responseMessage.append("<content>");
        responseMessage.append("<extended_status>");
        // the last element holds the status and is not part of the details
        for (int i = 0; details != null && i < details.length -1; i++) {
            responseMessage.append(details[i]);
        }
        responseMessage.append("</extended_status>");
        responseMessage.append("</content>");
        responseMessage.append("</eventReponse>");
        return responseMessage.toString();
    }      
    
    private static String firstOutput(String[] result) {
        // Only element 0 of a native result is reported per item; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return new StringBuilder(result[0]).toString();
    }    

    
    /**
     * List account XML
     *     <account name="account">
     *       <services>
     *         <service>
     *           <serviceName>service name</serviceName>
     *           <serviceAccountId>service account</serviceAccountId>
     *           <serviceStatus>SERVICE_STOPPED</serviceStatus>
     *         </service>
     *       </services>
     *       <tasks>
     *         <task>
     *           <taskName>taskname</taskName>
     *           <taskAccountId>task account</taskAccountId>
     *           <taskStatus>status</taskStatus>
     *         </task>
     *       </tasks>
     *    </account>
     *
     * @param accountList
     * @param userDomain
     * @return
     */
    private String buildAccountsXml(ArrayList accountList, ArrayList serviceList, ArrayList taskList, String userDomain) {
        String userName;
        StringBuilder buffer = new StringBuilder(200);
        ArrayList accountServiceList;
        ArrayList accountTaskList;
        // Each account entry must be a WindowsAccountDetails; only its user id is used.
        for (Iterator itor = accountList.iterator(); itor.hasNext();) {
            userName = ((WindowsAccountDetails) itor.next()).getAccountUserId();
            buffer.append("<account name=\"" + StringEscapeUtils.escapeXml(userName) + "\">");
            // discover services
            accountServiceList = new ArrayList();
            accountServiceList.addAll(serviceList);
            // Services are always filtered with the sentinel domain, so any service account ending
            // in a backslash followed by the user name matches.
            filterByAccount(accountServiceList, userName, defaultDomain, false);
            // The wrapper element is written only when at least one service matched, and the same
            // holds for tasks.
            if (accountServiceList.size() > 0) {
                buffer.append("<services>");                
            }
            for (int i = 0; i < accountServiceList.size(); i++) {
                buffer.append("<service>");
                String stxt = "<serviceName>" + StringEscapeUtils.escapeXml(((WindowsService) accountServiceList.get(i)).getServiceName()) + "</serviceName>";
                buffer.append(stxt);
                stxt = "<serviceAccountId>" + StringEscapeUtils.escapeXml(((WindowsService) accountServiceList.get(i)).getServiceAccountName()) + "</serviceAccountId>";
                buffer.append(stxt);                        
                stxt = "<serviceStatus>" + ((WindowsService) accountServiceList.get(i)).getServiceStatus() + "</serviceStatus>";
                buffer.append(stxt);                        
                buffer.append("</service>");
            }
            if (accountServiceList.size() > 0) {
                buffer.append("</services>");                
            } 
            // discover tasks
            accountTaskList = new ArrayList();
            accountTaskList.addAll(taskList);
            // Tasks are filtered with the given domain. The copied list holds the same task
            // objects, so name trimming on one account's pass also affects later passes, and
            // trimming again leaves an already trimmed name as it is.
            filterByAccount(accountTaskList, userName, userDomain, true);
            if (accountTaskList.size() > 0) {
                buffer.append("<tasks>");                
            }
            for (int i = 0; i < accountTaskList.size(); i++) {
                buffer.append("<task>");
                String stxt = "<taskName>" + StringEscapeUtils.escapeXml(((EventContext) accountTaskList.get(i)).getTargetServiceName()) + "</taskName>";
                buffer.append(stxt);
                stxt = "<taskAccountId>" + StringEscapeUtils.escapeXml(((EventContext) accountTaskList.get(i)).getUserAccountName()) + "</taskAccountId>";
                buffer.append(stxt);
                stxt = "<taskStatus>" + ((EventContext) accountTaskList.get(i)).getTargetServiceStatus() + "</taskStatus>";
                buffer.append(stxt);
                buffer.append("</task>");
            }
            if (accountTaskList.size() > 0) {
                buffer.append("</tasks>");                
            }
           buffer.append("</account>");
        }
        return buffer.toString();
    } 
    
    /**
     * Build service list xml
     * @param serviceList
     * @return
     */
    private  String buildServicesXml(ArrayList serviceList, String userName, String userDomain) {
        // The caller's list is filtered in place, so after this call it holds only the matching
        // services.
        StringBuilder buffer = new StringBuilder(200);
        
        // discover services
        filterByAccount(serviceList, userName, userDomain, false);
        
        for (int i = 0; i < serviceList.size(); i++) {
            buffer.append("<service>");
            buffer.append("<serviceName>" + StringEscapeUtils.escapeXml(((WindowsService) serviceList.get(i)).getServiceName()) + "</serviceName>");
            buffer.append("<serviceAccountId>" + StringEscapeUtils.escapeXml(((WindowsService) serviceList.get(i)).getServiceAccountName()) + "</serviceAccountId>");                        
            buffer.append("<serviceStatus>" + ((WindowsService) serviceList.get(i)).getServiceStatus() + "</serviceStatus>");                        
            buffer.append("</service>");
        }

        return buffer.toString();
    }    
    
    
    /**
     * Build task list xml
     * @param taskList
     * @return
     */
    private  String buildTasksXml(ArrayList taskList, String userName, String userDomain) {
        // Filters the caller's list in place and trims task names before writing them.
        StringBuilder buffer = new StringBuilder(200);
        
        // discover tasks
        filterByAccount(taskList, userName, userDomain, true);

        for (int i = 0; i < taskList.size(); i++) {
            buffer.append("<task>");
            String stxt = "<taskName>" + StringEscapeUtils.escapeXml(((EventContext) taskList.get(i)).getTargetServiceName()) + "</taskName>";
            buffer.append(stxt);
            stxt = "<taskAccountId>" + StringEscapeUtils.escapeXml(((EventContext) taskList.get(i)).getUserAccountName()) + "</taskAccountId>";
            buffer.append(stxt);
            stxt = "<taskStatus>" + ((EventContext) taskList.get(i)).getTargetServiceStatus() + "</taskStatus>";
            buffer.append(stxt);
            buffer.append("</task>");
        }

        return buffer.toString();
    }    
    
    private static void filterByAccount(ArrayList entryList, String userName, String userDomain, boolean isTaskData) {
        String tmpStr;
        String lowerCaseUserName;
        // Filled with each shorter parent form of the domain, built by cutting at the last dot
        // repeatedly.
        ArrayList domainList = new ArrayList();
        int pos;
        String userAccountName = null;
        // add domain name for filter
        tmpStr = userDomain;
        // Example: "dept.corp.lan" gives "dept.corp", then "dept"; a domain without dots gives an
        // empty list.
        while ( (pos = tmpStr.lastIndexOf('.')) != -1) {
            tmpStr = tmpStr.substring(0, pos);                        
            domainList.add(tmpStr);
        }
            
        // get last part of the name
        tmpStr = "\\" + userName;
        lowerCaseUserName = tmpStr.toLowerCase();
        // Task entries must be EventContext and service entries WindowsService; the account name
        // is read accordingly.
        for (int i = 0; i < entryList.size(); i++) {
            if (isTaskData) {
                userAccountName = ((EventContext) entryList.get(i)).getUserAccountName();
            } else {
                userAccountName = ((WindowsService) entryList.get(i)).getServiceAccountName();
            }
            // Checked inside the loop, so with the sentinel uid the method returns at the first
            // entry, keeping the whole list and skipping task name trimming.
            if ( userName.equalsIgnoreCase(defaultUid) ) {
                return;
            }
            
            if ( !userDomain.equalsIgnoreCase(defaultDomain) ) {
                if ( !userAccountName.equalsIgnoreCase(userDomain + "\\" + userName) && !userAccountName.equalsIgnoreCase(userName + "@" + userDomain) ) {
                    boolean reservedDomainMatched = false;
                    // take the domain atom and try
                    for (int j = 0; j <  domainList.size(); j++) {
                        String aDomain = (String) domainList.get(j);
                        if ( userAccountName.equalsIgnoreCase(aDomain + "\\" + userName) || userAccountName.equalsIgnoreCase(userName + "@" + aDomain)) {
                                reservedDomainMatched = true;
                                break;
                        }
                    }
                    if (!reservedDomainMatched && !userAccountName.equalsIgnoreCase(userName) ) {
                        // remove it and reduce counter
                        entryList.remove(i--);
                        continue;
                    }
                }
            } else {
                // With the sentinel domain, an entry is kept if its account ends with a backslash
                // followed by the user name or equals the user name. Example: "svc" keeps
                // "CORP\\Svc" and "svc" but removes "CORP\\svc2"; asking for LocalSystem keeps
                // only exact matches.
                if ((!userName.equalsIgnoreCase(localSystemAccount) && !userAccountName.toLowerCase().endsWith(lowerCaseUserName) && !userAccountName.equalsIgnoreCase(userName)) ||
                        (userName.equalsIgnoreCase(localSystemAccount) && !userAccountName.equalsIgnoreCase(userName))) {
                    // remove it and reduce counter
                    entryList.remove(i--);
                }                    
            }
        }
        // remove the server portion from the service name
        if (isTaskData) {
            for (int i = 0; i < entryList.size(); i++) {
                // Trims each remaining task name to the text after its last backslash, for example
                // "\\Folder\\Backup" to "Backup"; names without a backslash are unchanged.
                EventContext task = (EventContext) entryList.get(i);
                tmpStr = task.getTargetServiceName();
                pos = tmpStr.lastIndexOf("\\");
                if ( pos != -1 && pos < tmpStr.length()) {
                    tmpStr = tmpStr.substring(pos + 1, tmpStr.length() );
                    task.setTargetServiceName(tmpStr);
                }
            }
        }
    }
    

    private static boolean isLocalHost(String hostName) {
        InetAddress address;        
        try {
            // Resolves the name; a wildcard or loopback address counts as local without further
            // checks.
            address = InetAddress.getByName(hostName);
            if (address.isAnyLocalAddress() || address.isLoopbackAddress()) {
                return true;
            } else {
                // check if it's running on this host
                NetworkInterface ni = NetworkInterface.getByInetAddress(address);
                if (ni != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // ignore all error
        }
        return false;
    }      
    
    /**
     * Resolve an address into a host name; the input is returned when it cannot be resolved
     * @param remoteServerName
     * @return
     */
    private static String resolveHostName(String remoteServerName) {
        // Used on IPv4 literals and, in listAccounts, on any remote server name.
        InetAddress address;
        
        try {
            address = InetAddress.getByName(remoteServerName);
            // Reverse lookup; if no name is found InetAddress returns the address text, and
            // exceptions fall through to return the input.
            return address.getHostName();
        } catch (Exception e) {
            
        }
        return remoteServerName;
    }
        /**
     * 
     * @param remoteServerName
     * @return true if it's an ip address in form of NNN.NNN.NNN.NNN.
     */
    private static boolean isIpAddress(String remoteServerName) {
        final String IPADDRESS_PATTERN = 
                        "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
        
        Pattern pattern;
        Matcher matcher;
        
        // Compiled on every call.
        pattern = Pattern.compile(IPADDRESS_PATTERN);
        
        matcher = pattern.matcher(remoteServerName);
        // The pattern is anchored at both ends, so find succeeds only when the whole string is an
        // address.
        return matcher.find();
        
    }
    
    public final void deliverFingerPrints(EventInterface eventData, StringBuilder outputString) {
        // The status text from the notifier is sent as the message.
        String statusCode = statusError;
        eventData.setOperationStatus(false);
        // The fingerprint result is looked up by the cache's current key.
        AccountCache cache = AccountCache.getInstance();
        String keyId = cache.getCurrentKey();
        // With no current key the method returns with nothing appended and the operation status
        // false.
        if (keyId == null) {
            return;
        }
        
        EventService eventSender = new EventService();
        // Only the exact text "complete" counts as success; any other text is reported as an
        // error.
        String notifyStatus = eventSender.retrieveFingerPrintNotifResult(keyId);
        if ( notifyStatus.equals("complete")) {
            statusCode = statusOk;
            eventData.setOperationStatus(true);
        }
        
        // The notifier's status text itself becomes the error message, with no details.
        outputString.append(buildResponseFromArray(null, notifyStatus, statusCode, eventData));
        Logger2.logInfo("CSPMAgentService::deliverFingerPrints", "Complete operation");
    }    

    public final void updateKey(EventInterface eventData, StringBuilder outputString) {
        String statusCode = statusError;
        eventData.setOperationStatus(false);
        
        KeyService keyUpdator = new KeyService();
        // As in deliverFingerPrints, only "complete" counts as success, and the returned text
        // becomes the error message.
        String keyStatus = keyUpdator.requestServerKey();
        if ( keyStatus.equals("complete")) {
            statusCode = statusOk;
            eventData.setOperationStatus(true);
        }
        
        outputString.append(buildResponseFromArray(null, keyStatus, statusCode, eventData));
        Logger2.logInfo("CSPMAgentService::updateKey", "Complete operation");
    }    

    
    public final void upgradePatch(EventInterface eventData) {
        eventData.setOperationStatus(false);
        PatchUpgrader upgrader = new PatchUpgrader();
        // The version check runs first; a patch file is fetched only if it reports a new patch.
        upgrader.checkVersion();
        // run patch
        if ( PatchUpgrader.isNewPatchAvailable() ) {
            upgrader.getPatchFile();
        }
        // Set true once the check and any fetch return normally; the outcome of the patch itself
        // is not inspected.
        eventData.setOperationStatus(true);
        Logger2.logInfo("CSPMAgentService::upgradePatch", "Complete operation");
    }

    // EventFormatter: EventDispatcher calls each agent operation by its interface name.

    public void onUpdateCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        // Update-credentials events take the full password change path, including the service list
        // and mode selection.
        updateWindowsAccountPasswordWithServices(kvMap, ei, sb);
    }

    public void onVerifyCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        verifyWindowsAccountPassword(kvMap, ei, sb);
    }

    public void onNotifyGetFingerprintEvent(EventInterface ei, StringBuilder sb) {
        deliverFingerPrints(ei, sb);
    }

    public void onUpdateRequestServerKey(EventInterface ei, StringBuilder sb) {
        updateKey(ei, sb);
    }

    public void onNotifyCheckVersionEvent(EventInterface ei) {
        upgradePatch(ei);
    }

    public void onUpdateServiceCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        updateServiceAccounts(kvMap, ei, sb);
    }

    public void onRestartService(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        // Restart events are served by startServices, one startService call per listed service.
        startServices(kvMap, ei, sb);
    }

    public void onGetServiceStatus(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        getRemoteServiceStatus(kvMap, ei, sb);
    }

    public void onListService(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        listServices(kvMap, ei, sb);
    }

    public void onUpdateTaskCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        // Task credential events update each task in the request's "task" list.
        updateScheduledTasks(kvMap, ei, sb);
    }

    public void onListScheduledTask(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        listScheduledTasks(kvMap, ei, sb);
    }

    public void onListAccount(HashMap kvMap, EventInterface ei, StringBuilder sb) {
        // Account listing events run account discovery plus optional service and task discovery.
        listAccounts(kvMap, ei, sb);
    }
}
