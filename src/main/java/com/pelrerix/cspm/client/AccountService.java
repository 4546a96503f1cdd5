package com.pelrerix.cspm.client;

import com.pelrerix.cspm.common.security.NativeCryptoService;
import com.pelrerix.cspm.common.security.SecurityManagerFactory;
import com.pelrerix.cspm.common.support.NetworkUtil;
import com.pelrerix.cspm.common.support.SystemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/**
 * This class provides all the account related operations e.g. account
 * retrieval, generating script hash etc.
 * 
 * 
 */
public final class AccountService extends EventService {
    /**
     * This operation is for account retrieval. If success cache the account
     * info in case it is cacheable.
     * 
     * @param event
     *            The credential request event with all the inputs for this
     *            operation
     * @param service
     *            The Service Object used for HTTPS communication.
     * @param executionId
     *            the execution id of the request, passed on to the cache update.
     * @return Account with retrieval results.
     */
    public final Account retrieveAccount(final ClientEvent event, final Object service,
	    final String executionId) {
	final ClientService clientService = (ClientService) service;

	InputStream httpsData = null;
	final KeyService keyService = new KeyService();
	final HashMap commandInfo = new HashMap();
	ArrayList connections = null;
	// Sent to the server as the string "true" or "false".
	final boolean getXMLIndicator = event.isXmlRequested();
	Account account = event.getAccount();

	// No request is made while the server is marked unavailable; the caller gets error code 406
	// and the literal password "null".
	if (KeyService.waitForHttpEntry()) {
	    // server is unavailable, return without try to going to https
	    account.setWaitForHttpsEntryTimeExp();
	    account.setErrorCode("406");
	    account.setPassword("null");
	    return account;
	}

	try {
	    commandInfo.put("executionUID",
		    account.getExecutionId());
	    // Avoids a doubled separator, e.g. path "/" and name "run.sh" give "/run.sh" rather than
	    // "//run.sh".
	    if (account.getScriptPath().trim().equals(SystemInfo.fileSeparator)) {
		commandInfo.put("scriptName", account.getScriptPath()
			+ account.getScriptName());
	    } else {
		commandInfo.put("scriptName", account.getScriptPath()
			+ SystemInfo.fileSeparator + account.getScriptName());
	    }
	    commandInfo.put("commandName",
		    account.getCommand());
	    commandInfo.put("targetServerAlias",
		    account.getTargetAlias());

	    // for script that run using java command, need to provide target
	    // path to calculate the script hash
	    commandInfo.put("scriptFilePath",
		    account.getScriptLocation());
	    commandInfo.put("scriptHash", account.getScriptHash());
	    commandInfo.put("scriptStat", account.getScriptStat());
	    // the node identifier to be used when authentication happens on
	    // the server.
	    commandInfo.put("nodeid", getLocalServerFingerPrints());
	    commandInfo.put("applicationtype", "cspm");
	    commandInfo.put("clientType", "java");
	    commandInfo.put("version", Configuration.clientVersion);
	    commandInfo.put("getXMLIndicator", String.valueOf(getXMLIndicator));
	    // add client details to command Info
	    addSystemProperties(commandInfo);

	    final int len = account.getExecutionId().length();
	    if (len > 16) {
		account.getExecutionId().substring(len - 16);
	    }

	    String directory = account.getScriptPath() + SystemInfo.fileSeparator
		    + account.getScriptName();
	    final int plen = directory.length();
	    if (plen > 90) {
		directory.substring(plen - 90);
	    }

	    // create HTTPS connection
	    connections = clientService.openHttpsConnections(
		    Configuration.serverList, "cspm/servlet/cspm", commandInfo);
	    // The map is reused. After the request is opened it holds only the command name and client
	    // IP, which are passed with the response read.
	    commandInfo.clear();

	    // store the command Info used to generate this request.
	    commandInfo.put("commandName",
		    account.getCommand());
	    // add client ip address to command Info
	    commandInfo.put("ipaddress", NetworkUtil.HOST_ADDRESS);
	    // read response body
	    httpsData = clientService.getInputStreamFromConnections(
		    connections, commandInfo, null, null);

	    // reset sensitive data so that it won't be logged
	    clearSessionFields(account);
	    account = parseAccount(httpsData, account);

	    // Only a "400" response updates the credential cache. A null result from the cache update
	    // turns it into error 406 with password "null".
	    if (account.getErrorCode().equals("400")) {
		    final Account updatedAccount = keyService
			    .updateCacheFromAccountRetrieval(service, account, executionId);
		    if ( updatedAccount == null ) {
			account.setErrorCode("406");
			account.setPassword("null");
			Logger2.logWarning("AccountService::processGetAccountRequest",
				"Problem in updating cache");
		    }
		    else {
			account = updatedAccount;
		    }
		// KeyService return null if any problem with cache
	    }
	} catch (Exception e) {
	    Logger2.logSevere("AccountService::processGetAccountRequest",
		    "HTTPS operation did not complete successfully. " + e.getMessage());
	    account.setErrorCode("404");
	    account.setPassword("null");
	    // need to reset XML field
	    account.setXMLField("null");
	} finally {
	    // Runs on every path that reaches the try; httpsData is still null if the failure came
	    // before the response was read.
	    closeConnections(httpsData, connections);
	}

	Logger2.logInfo("AccountService::processGetAccountRequest",
		"End of account retrieval operation. Http connection disconnected");
	return (account);
    }

    /**
     * Reset the sensitive field of an account so that they won't be logged
     * 
     * @param account
     * @return Sanitized Account
     */
    private static Account clearSessionFields(final Account account) {
	account.setExecutionId("");
	account.setScriptPath("");
	return account;
    }

    /**
     * Hashing the script and send the hash to the CSPM Server for update.
     * 
     * @param account
     *            the account used for script hashing
     * @param service
     *            the service object used for HTTPS communication
     * @param event
     *            the underlying event
     */
    public final void generateScriptHash(final Account account, final Object service,
	    final EventInterface event) {
	final NativeCryptoService scriptHashCipher = (NativeCryptoService) SecurityManagerFactory
		.getSharedCipher();
	ArrayList connections = null;

	final ClientService clientService = (ClientService) service;
	final HashMap commandInfo = new HashMap();

	// An empty script name or location returns here without setting the operation status on the
	// event.
	if (account.getScriptName() == null || account.getScriptName().length() == 0) {
	    Logger2.logWarning("AccountService::processGenScriptHashRequest",
		    "In valid script name. Abort hashing...");
	    return;
	}
	if (account.getScriptLocation() == null || account.getScriptLocation().length() == 0) {
	    Logger2.logWarning("AccountService::processGenScriptHashRequest",
		    "In valid script file path. Abort hashing...");
	    return;
	}

	String scriptFile;
	// A .class or .jar location is the file itself; otherwise the script name is appended to the
	// directory.
	if (account.getScriptLocation().endsWith(".class") || account.getScriptLocation().endsWith(".jar")) {
	    scriptFile = account.getScriptLocation();
	} else {
	    scriptFile = account.getScriptLocation() + SystemInfo.fileSeparator
		    + account.getScriptName();
	}
	// On Windows, forward slashes become the platform separator before hashing.
	if (SystemInfo.isWindows) {
	    // convert the file path to back slash
	    scriptFile = scriptFile.replace('/', SystemInfo.fileSeparator.charAt(0));
	}
	final String returnHash = scriptHashCipher.scriptHash(scriptFile, "", "file");
	String scriptHash;

	// A null result or the string "null" is sent as an empty hash, not as the text "null".
	if (returnHash == null || returnHash.equals("null")) {
	    Logger2.logWarning("AccountService::processGenScriptHashRequest",
		    "null script hash for script: " + scriptFile);
	    scriptHash = "";
	} else {
	    scriptHash = returnHash;
	}

	try {
	    commandInfo.put("commandName", "updateScriptHash");
	    commandInfo.put("scriptHash", scriptHash);
	    commandInfo.put("scriptID", account.getScriptId());
	    commandInfo.put("nodeid", getLocalServerFingerPrints());
	    commandInfo.put("clientToken", getClientToken());
	    commandInfo.put("version", Configuration.clientVersion);
	    commandInfo.put("enablefips", isFipsEnabled());

	    connections = clientService.openHttpsConnections(
		    Configuration.serverList, "cspm/servlet/cspm", commandInfo);
	    commandInfo.clear();

	    // store the command Info used to generate this request.
	    commandInfo.put("commandName", "updateScriptHash");
	    // add client ip address to command Info
	    commandInfo.put("ipaddress", NetworkUtil.HOST_ADDRESS);

	    // Set before the POST so the posted account carries the hash just computed.
	    account.setScriptHash(scriptHash);
	    clientService.postToConnections(connections, commandInfo,
		    null, null, account, "httpsPostForGetScriptHashEvent", null);
	    Logger2.logInfo("AccountService::processGenScriptHashRequest",
		    "Complete HTTPS POST operation");
	} catch (Exception e) {
	    Logger2.logSevere("AccountService::processGenScriptHashRequest",
		    "HTTPS operation did not complete successfully");
	    return;
	} finally {
	    closeConnections(null, connections);
	}
	// Reached only when the HTTPS post succeeded; the early returns and a failed post skip it.
	event.setOperationStatus(true);
    }

    /**
     * Parse http input stream and save the response in the account object.
     * 
     * @param httpsData
     * @throws IOException
     * @throws SAXException
     */
    private synchronized Account parseAccountResponse(final InputStream httpsData,
	    final Account account) throws IOException, SAXException {
	final SaxParserHolder holder = new SaxParserHolder();
	final SAXParser parser = holder.getParser();

	// clear stored execution ID, to avoid exposure of sensitive info.
	account.setExecutionId(""); // so far execution ID is not logged. Assume
				    // not a problem

	final XmlStreamHandler handler = new XmlStreamHandler(account);
	parser.parse(httpsData, handler);
	return handler.getAccount();
    }
    
    /**
     * Synchronized on this service, so parses through the same instance run one at a time.
     */
    private synchronized Account parseAccount(InputStream httpsData, Account account){
        return new AccountXmlParser(httpsData,account).getAccount();
    }
}
