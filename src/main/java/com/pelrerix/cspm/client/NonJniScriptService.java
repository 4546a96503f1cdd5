package com.pelrerix.cspm.client;

import javax.servlet.http.HttpServletRequest;
import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.security.CryptoService;
import com.pelrerix.cspm.common.security.SecurityManagerFactory;
import com.pelrerix.cspm.common.support.SystemInfo;

public class NonJniScriptService extends AbstractScriptService {

	private static final long serialVersionUID = 3391390849075241949L;

	private static final Object passwordLock = new Object();

	// set by authenticateLocalUser for the request that its thread serves
	private static final ThreadLocal<Long> authTimestamp = new ThreadLocal<Long>();

	public NonJniScriptService() {
		super();
	}

	/**
	 * Retrieves the account and re-encrypts its password so that
	 * the JNI layer is able to decrypt it.
	 */
	@Override
	protected final Account retrieveAccount(ClientEvent event, Account extractedAccount, String bypassFlg, String executionId) {
		// extract the account information and add it to the "private" account
		extractedAccount = super.retrieveAccount(event, extractedAccount, bypassFlg, executionId);
		
		if (extractedAccount != null) {
			
			// re-encrypt the password so the JNI can decrypt it
			synchronized (passwordLock) {
				
				CryptoManager.getFipsInstance();
				CryptoManager.getNonJniInstance();
				String decryptedPassword = CryptoManager.decryptDynamicKey(CryptoManager.decryptFixedKey(extractedAccount.getPassword()), authTimestamp.get().toString());
				authTimestamp.remove();
				
				// re-encrypt with the new key
				extractedAccount.setPassword(decryptedPassword);
				
				Logger2.logFine("NonJniScriptService::retrieveAccount", "account password re-encrypted for JNI");
				
			}
			
		}
		
		return extractedAccount;
		
	}
	
	/**
	 * Checks the request's digest header against the digest of its timestamp header;
	 * the timestamp must be no older than two minutes and not in the future.
	 */
	@Override
	protected final boolean authenticateLocalUser(HttpServletRequest req) {
				
		String digest = req.getHeader("DIGEST");
		String timestamp = req.getHeader(Configuration.trustString);
		
	    boolean returnVal = false;
	    
	    if (timestamp != null && digest != null) {
	        CryptoManager.getNonJniInstance();
	    	String expectedDigest = CryptoManager.cbcMacFixedKey(timestamp);
	        
	    	if (expectedDigest != null && digest.equals(expectedDigest)) {
	            long now = System.currentTimeMillis();
	            long requestTime = Long.parseLong(timestamp);
	            if (now > (requestTime + (2*60*1000)) || now < requestTime) { //2 minutes
	            	Logger2.logWarning("CspmClientUtil::authenticateLocalUser","ct: " + now + ". ut: " + requestTime);
	                returnVal = false;
	            }
	            else {
					authTimestamp.set(Long.valueOf(timestamp));
					returnVal = true;
	            }
	        } 
	        else {
				Logger2.logWarning("CspmClientUtil::authenticateLocalUser","hv2 does not match");
	        }
	    } 
	    else {
			Logger2.logWarning("CspmClientUtil::authenticateLocalUser","cs: " + timestamp + ". ha1: " + digest);
	    }
		return returnVal;
	}
	
	@Override
	protected final String generateScriptHash(String script) {
		Logger2.logFine("NonJniScriptService::processScriptHash","generating script hash before: " + script);
		CryptoService fipsSecurityManager = SecurityManagerFactory.getSharedCipher();
		script = fipsSecurityManager.scriptHash(script, "", "file");
		Logger2.logFine("NonJniScriptService::processScriptHash","generating script hash after: " + script);
		return script;
	}

	@Override
	protected final String processScriptPath(String scriptPath) {
		Logger2.logFine("NonJniScriptService::processScriptPath","initial script path: " + scriptPath);
		
		// check if it is a windows OS
		if (SystemInfo.isWindows) {
			// check to see if it's a UNC path
			CryptoService fipsSecurityManager = SecurityManagerFactory.getSharedCipher();
			String uncPath = fipsSecurityManager.getUNCPathName(scriptPath);  //getUNCPathName method will return "null" in case of a non UNC path.
			if (!uncPath.equals("null")) {
				scriptPath = uncPath;
				Logger2.logFine("NonJniScriptService::processScriptPath","final script path: " + scriptPath);
				return scriptPath;
			}
		} 
		Logger2.logFine("NonJniScriptService::processScriptPath","final script path: " + scriptPath);
		return scriptPath;
	}

	@Override
    protected final String processScriptFilePath(String scriptFilePath) {
		Logger2.logFine("NonJniScriptService::processScriptFilePath","initial script file path: " + scriptFilePath);
		
		// check if it is a windows OS
		if (SystemInfo.isWindows) {
			CryptoService fipsSecurityManager = SecurityManagerFactory.getSharedCipher();
			String uncPath = fipsSecurityManager.getUNCPathName(scriptFilePath);  //getUNCPathName method will return "null" in case of a non UNC path.
			if (! uncPath.equals("null")) {
				scriptFilePath = uncPath;
				Logger2.logFine("NonJniScriptService::processScriptFilePath","final script file path: " + scriptFilePath);
				return scriptFilePath;
			}
		}
		Logger2.logFine("NonJniScriptService::processScriptFilePath","final script file path: " + scriptFilePath);
		return scriptFilePath;
	}
	
}
