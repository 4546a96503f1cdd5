/*
 * Builds a script client that runs one credential request from the command line. Each constructor
 * sets static Configuration flags, logging and configuration, installs the FIPS decoder, seeds the
 * shared key, then takes the shared cipher as its crypto service. The main entry parses flags,
 * initializes, loads the account from the arguments and executes. verifyScript hashes and locates
 * the calling script under a class-wide lock.
 */
package com.pelrerix.cspm.client;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.security.BaseSecurityProvider;
import com.pelrerix.cspm.common.security.CryptoService;
import com.pelrerix.cspm.common.security.SecurityManagerFactory;
import com.pelrerix.cspm.common.support.SystemInfo;

import java.security.SecureRandom;

public class CSPMClient extends AbstractCSPMClient
{
	/**
	 * Set once per JVM by seedSharedKey, so later constructors keep the first random key in place.
	 */
	private static boolean seeded = false;
	
	private static synchronized void seedSharedKey()
	{
		if (seeded)
			return;
		// now generate a random sequence to guard the pass phrase
		SecureRandom gen = new SecureRandom();
		// Twenty random bytes become the shared key; the synchronized method and the seeded flag
		// stop concurrent constructors from overwriting each other's key.
		byte[] seedBytes = new byte[20];
		gen.nextBytes(seedBytes);
		BaseSecurityProvider.setSharedKey(seedBytes);
		
		seeded = true;
	}

	/**
	 * Static, so verifyScript calls from every instance run one at a time.
	 */
	private static Object lock = new Object();
	
	public CSPMClient (boolean isDebugMode)
	{
		Configuration.scriptClientMode = false;
		customer = true;
		setLogObject();
		config = new Configuration(isDebugMode);
		setDecoder(CryptoManager.getFipsInstance());
		seedSharedKey();
		setCrypto (getSharedCipher());
	}
	
	public CSPMClient()
	{
		Configuration.scriptClientMode = true;
		customer = true;
		setLogObject();
		config = new Configuration("OPERATION_USER");
		setDecoder(CryptoManager.getFipsInstance());
		seedSharedKey();

		setCrypto (getSharedCipher());
	}

	public CSPMClient(String localPort) {
		Configuration.scriptClientMode = true;
        Configuration.setLogFileName(Configuration.getClientHomeEnvOrDefault() + 
        		"/cspmclient/log/cspm_client_log.txt");
		customer = true;
		setLogObject();
		Configuration.setCryptoType("CRYPTO_TYPE_FIPS");
		config = new Configuration("OPERATION_USER_NO_PORT_REQUIRED");
		config.setLocalPort(localPort);
		setDecoder(CryptoManager.getFipsInstance());
		seedSharedKey();

		setCrypto (getSharedCipher());
	}
	
	/**
	 * fipsMode picks the FIPS or legacy crypto type in Configuration before the configuration
	 * object is built.
	 */
	public CSPMClient(String localPort, boolean fipsMode) {
		Configuration.scriptClientMode = true;
        Configuration.setLogFileName(Configuration.getClientHomeEnvOrDefault() + 
        		"/cspmclient/log/cspm_client_log.txt");
		customer = true;
		setLogObject();
		
		if (fipsMode)
		    Configuration.setCryptoType("CRYPTO_TYPE_FIPS");
		else
		    Configuration.setCryptoType("CRYPTO_TYPE_LEGACY");
		
		setDecoder(CryptoManager.getFipsInstance());
		config = new Configuration("OPERATION_USER_NO_PORT_REQUIRED");
		config.setLocalPort(localPort);
		seedSharedKey();

		setCrypto (getSharedCipher());
	}

	/////////////////////////////////////////////////////////////////////////
	// Main method
	/////////////////////////////////////////////////////////////////////////
	public static void main(String[] args)
	{
		// instantiate the script client first
		CSPMClient client = new CSPMClient();

		// then parse command line flags
		client.parseFlags(args);
		// Checked after parseFlags; with no arguments the client prints a 407 error result and
		// exits with status 0.
		if (args.length <= 0)
		{
			client.setError("407", "invalid parameters");
			System.out.println(client.formatResult());
			System.exit(0);
		}
		client.setCustomer(false);
		client.initialize();
		client.initAccount(args);
		client.execute();
	}

	private final synchronized CryptoService getSharedCipher()
	{
		return SecurityManagerFactory.getSharedCipher();
	}
	
	@Override
	protected final String getScriptClass()
	{
		 return getClass().getCanonicalName();
	}

	@Override
	protected final boolean verifyScript()
	{
		synchronized (lock)
		{
			setScriptHash (getCrypto().scriptHash(getScriptFilePath(), "", "file"));
			// The crypto service reports a missing value as the string "null", which is stored as
			// an empty string instead.
			if (getScriptHash().equals("null"))
				setScriptHash("");
			setScriptStat(getCrypto().getScriptStatus (getScriptFilePath()));
			if (getScriptStat().equals("null"))
				setScriptStat("");
			setScriptFilePath (toClassPath (getScriptFilePath()));
	
			// on any error the script path is left as null
			if (getScriptFilePath() == null)
			{
				setError ("408", "get null script file path");
				return false;
			}
							
			// On Windows the directory and file paths are replaced by their UNC forms; each stays
			// unchanged when the lookup returns "null".
			if (SystemInfo.isWindows)
			{
				String p;
				// get the UNC path of the directory where the script is located
				p = getCrypto().getUNCPathName(getScriptPath());
				if (!p.equals("null"))
					setScriptPath(p);
	
				// get the UNC path to the script file itself
				p = getCrypto().getUNCPathName(getScriptFilePath());
				if (!p.equals("null"))
					setScriptFilePath(p);
			}
			return true;
		}
	}
	
	/**
	 * Each account is served by a new ScriptServiceRequest.
	 */
	@Override
	protected final AbstractDaemonClient createDaemonClient (Account account)
	{ 		
		return new ScriptServiceRequest (account);
	}
}
