/*
 * Validates a scheduled-task request by copying its parameters into the inherited EventContext
 * fields and appending an error block to outXML when a required value is missing.
 */
package com.pelrerix.cspm.client;

import java.util.HashMap;

public class WindowsScheduledTask extends EventContext {
				
	/**
	 * Returns false at the first missing required value: accountId, then password (both only when
	 * needCredentials), then server (only when needConn). When it returns true, loginAccountId,
	 * loginPassword and domain are never null, since defaults fill any that are absent.
	 */
	public boolean validateParameters(boolean needConn, boolean needCredentials, HashMap requestParms, StringBuilder outXML, EventInterface e)
	{
		server = (String)requestParms.get("server");
		
		accountId = (String)requestParms.get("accountId");
		password = (String)requestParms.get("password");
		
		if(needCredentials == true) {
			if (accountId == null) {
				outXML.append(constructGeneralEventXMLBlock("no user name specified", ""));
				return false;
			}
	
			if (password == null) {
				outXML.append(constructGeneralEventXMLBlock("no user password specified", ""));
				return false;
			}
		}
		
		// get the account parameters 
		
		loginAccountId = (String)requestParms.get("loginAccountId");
		if (loginAccountId == null) {
			loginAccountId = "CSPM_Agent_Account_32";
		}
			
		loginPassword = (String)requestParms.get("loginPassword");
		if (loginPassword == null) {
			loginPassword = "dummy";
		}
		
		domain = (String)requestParms.get("domain");
		if (domain == null) {
			domain = "cspm_dummy_value";
		}
						
		if (needConn) {
			if(server == null) {
				Logger2.logWarning("WindowsScheduledTask::validateParameters","Invalid server name");
				outXML.append(constructGeneralEventXMLBlock("no server specified", ""));
				return false;
			}
		}
		return true;
	}
	

	
}
