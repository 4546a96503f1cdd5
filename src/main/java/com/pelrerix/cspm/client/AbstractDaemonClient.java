/*
 * Requests data from a local daemon by an HTTP GET to the loopback address on the given port. The
 * account's script details go in the query string, and a timestamp with its MAC goes in the
 * headers so the receiver can check that the request is fresh. Subclasses supply only the request
 * path, and the caller must set account before calling. The response body, or a coded status
 * string on failure, is returned.
 */
package com.pelrerix.cspm.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.ClientConstants;

public abstract class AbstractDaemonClient {
	
	/**
	 * Reused across calls; each call overwrites the same ten keys before building the query.
	 */
	private HashMap parameters = new HashMap();

	protected Account account;

	public AbstractDaemonClient() {
	}
	
    /**
     * Requires a non-null account, otherwise the NullPointerException falls into the last catch
     * and yields "406 null null null". Each failure result is a three-digit code followed by three
     * "null" fields.
     */
    final public String fetchFromDaemon(String serverPort, boolean getxmlIndicator) {
    	
    	String returnVal = null;
    	HttpURLConnection conn = null;
    	BufferedReader br = null;
    	
    	// request the credential from the local client daemon
    	try {
    		
    		parameters.put("executionUID", account.getExecutionId());
    		parameters.put("scriptPath", account.getScriptPath());
    		parameters.put("scriptName", account.getScriptName());
    		parameters.put("commandName", account.getCommand());
    		parameters.put("targetServerAlias", account.getTargetAlias());
    		parameters.put("scriptFilePath", account.getScriptLocation());
    		parameters.put("scriptHash", account.getScriptHash());
    		parameters.put("scriptStat", account.getScriptStat());
    		parameters.put("getXMLIndicator", Boolean.toString(getxmlIndicator));
    		parameters.put("bypassFlg", account.getBypassFlg());

    		URL url = new URL("http://" + "127.0.0.1" + ":" + serverPort + "/" + getRequestPath() + AbstractCSPMClient.Response.buildQuery(parameters));
    		conn = (HttpURLConnection)url.openConnection();
    		// Taken once so the same value is both MAC'd and sent.
    		// NonJniScriptService.authenticateLocalUser rejects it if it is older than two minutes
    		// or ahead of its own clock.
    		String timestamp = Long.toString(System.currentTimeMillis());
    		conn.setRequestMethod("GET");
    		conn.setDoInput(true);
    		conn.setRequestProperty("content-type", "text/plain; charset=UTF-8");
    		conn.setConnectTimeout(ClientConstants.connectTimeoutMillis);
    		conn.setReadTimeout(ClientConstants.readTimeoutMillisInt);
    		CryptoManager.getFipsInstance();
    		String digest = CryptoManager.cbcMacFixedKey(timestamp);
    		conn.setRequestProperty("DIGEST", digest);
    		conn.setRequestProperty(Configuration.trustString, timestamp);
    		
    		// tell the daemon which crypto implementation is being used
    		conn.setRequestProperty("enablefips", Boolean.toString(Configuration.getCryptoType().equals("CRYPTO_TYPE_FIPS")));
    		
    		br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
    		
    		StringBuilder sb = new StringBuilder();
    		
    		String output;
    		// readLine strips line terminators, so a multi-line body is returned joined with no
    		// separators.
    		while((output = br.readLine()) != null) {
    			sb.append(output);
    		}
    		
    		returnVal = sb.toString();
    		
    	}
    	catch(ConnectException e) {
    		Logger2.logWarning("AbstractHttpClient::getCredential", "Error connecting to client daemon: " + e.getMessage());
    		returnVal = "402 null null null";
    	}
    	catch(SocketTimeoutException e) {
    		Logger2.logWarning("AbstractHttpClient::getCredential", "Timeout reading from client daemon: " + e.getMessage());
    		returnVal = "462 null null null";
    	}
    	catch(IOException e) {
    		// ConnectException and SocketTimeoutException are IOException subclasses, so their
    		// catches must come first to keep their distinct codes.
    		Logger2.logWarning("AbstractHttpClient::getCredential", "Error connecting to client daemon: " + e.getMessage());
    		returnVal = "402 null null null";
    	}
    	catch(Exception e) {
    		Logger2.logWarning("AbstractHttpClient::getCredential", "Error connecting to client daemon: " + e.getMessage());
    		returnVal = "406 null null null";
    	}
    	finally {
    		// Each close is guarded separately so that a failure while cleaning up cannot replace
    		// the result already chosen.
    		try {if (br != null) {br.close();}} catch (IOException ignored) {}
    		try {if (conn != null) {conn.disconnect();}} catch (Exception ignored) {}
    	}
    	
    	return returnVal;   	

    }
    
    protected abstract String getRequestPath();
}
