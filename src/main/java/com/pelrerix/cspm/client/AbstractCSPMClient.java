/*
 * Identifies the running script, or for customer callers the Java class that called in, and asks a
 * local daemon for the credentials of an alias, then decodes and exposes the reply. authenticate
 * drives the usual path: it checks the arguments, fills the script fields through resolveScript,
 * builds the Account with initAccount, and sends it through the subclass's createDaemonClient to
 * the configuration's local port. It then tokenizes the reply into status, user id, password and
 * XML field with parseResult. All of this lives in mutable instance fields shared across calls.
 * setCrypto and setConfig must run first, because the non-customer resolution and every request
 * dereference them.
 */
package com.pelrerix.cspm.client;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.security.CryptoService;
import com.pelrerix.cspm.common.support.FileUtil;
import com.pelrerix.cspm.common.support.SystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * CSPM Client Base Class
 */

public abstract class AbstractCSPMClient {
	
	/**
	 * Built by initAccount from the resolved script fields, or supplied through setAccount;
	 * execute and authenticate hand it to createDaemonClient.
	 */
	private Account account = null;
	/**
	 * userId and passwd hold the literal string "null" after reset or setError rather than Java
	 * null, so formatResult prints the word null in their place.
	 */
	private String userId = null;
	private String passwd = null;
	private String scriptPath = null;
	private String scriptName = null;
	private String scriptFilePath = null;
	/**
	 * scriptStat and scriptHash start empty, and are set back to empty whenever crypto answers
	 * with the string "null", so the Account never receives that word.
	 */
	private String scriptStat = "";
	private String scriptHash = "";
	private String xmlField = "";
	private String message = "";
	/**
	 * Static fields are initialized when the class loads, before any instance exists, so this
	 * picks up "400" even though okStatus is declared further down.
	 */
	private String statusCode = okStatus;
	
	/**
	 * Only ever set to true in this class, and reset does not touch them, so once a flag is on it
	 * stays on for later requests on the same instance.
	 */
	private boolean xmlEnabled = false;
	private boolean bypassEnabled = false;
	
	protected Configuration config = null;
	protected boolean customer = false;
	
	private CryptoService crypto;
	private CryptoManager decoder;
	
	/**
	 * Clears only the per-request output fields; the script fields, account and the XML and bypass
	 * flags keep their values.
	 */
	protected final void reset() {
		userId = "null";
		passwd = "null";
		xmlField = "null";
		message = "";
		ApplicationLoader.setApplicationType("");
	}
	
	protected final CryptoService getCrypto() {
		return crypto;
	}

	protected final void setCrypto(CryptoService crypto) {
		this.crypto = crypto;
	}

	private CryptoManager getDecoder() {
		return decoder;
	}

	protected final void setDecoder(CryptoManager decoder) {
		this.decoder = decoder;
	}

	/**
	 * Starts the client log: with script logging on, the user process writes its log to the
	 * configured log file.
	 */
	protected final void setLogObject() {
		// Only logs the configured log file name; it opens nothing itself.
		Logger2.logFine("AbstractCSPMClient::setLogObject", "Client log file: " + Configuration.getLogFileName());
	}

	//	Status codes reported to the customer app
	private static String okStatus = "400"; //Status OK
	
	private static String statusCode401 = "401";
	private static String statusCode402 = "402";
	private static String statusCode403 = "403";

	private static String statusCode404 = "404";
	private static String statusCode405 = "405";
	private static String statusCode406 = "406";
	private static String invalidParamsStatus = "407";	//Invalid parameters
	private static String scriptErrorStatus = "408";	//Error in getting running script information

	private static String statusCode409 = "409";
	private static String statusCode410 = "410";
	private static String statusCode411 = "411";
	private static String statusCode412 = "412";

	private static String statusCode430 = "430";
	private static String statusCode441 = "441";
	private static String statusCode443 = "443";
	private static String statusCode444 = "444";
	private static String statusCode445 = "445";
	private static String statusCode447 = "447";

	private static String statusCode462 = "462";
	private static String statusCode463 = "463";
        private static String statusCode4205 = "4205";
        private static String statusCode99999 = "99999";

	//Account related methods
	public void setAccount(Account account)
	{
		this.account = account;
	}
	
	public Account getAccount()
	{
		return account;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Writes the same field that getErrorCode and getStatusCode read, so the daemon's reply code
	 * lands here through parseResult.
	 */
	public void setErrorCode (String errorCode) {
		this.statusCode = errorCode;
	}
	
	public String getErrorCode () 	  	{
		return statusCode;
	}
	
	public void setPasswd(String passwd) 
	{
		this.passwd = passwd;
	}
	
	public String getPasswd()
	{
		return passwd;
	}
	
	public void setXmlField(String xmlField) {
		this.xmlField = xmlField;
	}
	
	public String getXmlField()
	{
		return xmlField; 
	}
	
	public void setScriptHash(String scriptHash) 
	{
		this.scriptHash = scriptHash;
	}
	
	public String getScriptHash() 
	{
		return scriptHash;
	}
	
	public void setScriptStat(String scriptStat) 
	{
		this.scriptStat = scriptStat;
	}
	
	public String getScriptStat()
	{
		return scriptStat;
	}
	
	public void setScriptFilePath(String scriptFilePath)
	{
		this.scriptFilePath = scriptFilePath;
	}
	
	public String getScriptFilePath()
	{
		return scriptFilePath;
	}

	public void setScriptPath(String scriptPath) 
	{
		this.scriptPath = scriptPath;
	}
	
	public String getScriptPath() 
	{
		return scriptPath;
	}
	
	public void setScriptName(String scriptName)
	{
		this.scriptName = scriptName;
	}
	
	public String getScriptName() 
	{
		return scriptName;
	}
	
	//Config related methods
	public void setConfig(Configuration config){
		this.config = config;
	}
	
	public Configuration getConfig()
	{
		return config;
	}
    
    public void setCustomer(boolean value) {
        this.customer = value;
    }
    
    public boolean isCustomer() {
        return this.customer;
    }

	/**
	 * The boolean from resolveScript is discarded; on the non-customer path a failure ends the
	 * process anyway, while a customer failure is left in the status code and message.
	 */
	protected final void initialize() {
		resolveScript();
	}

	/**
         * Resolves the running script and the user it runs as.
         */
	private boolean resolveScript() {
		// Customer callers are identified from the Java call stack and class location instead of
		// the process tree, and failures are reported through setError instead of exiting.
		if (customer)
		{	
			return resolveCustomerScript();
		}
		
		// The OS user name is only the starting value; parseResult later overwrites userId with
		// the name the daemon returns.
		userId = SystemInfo.userName;	
		//get the parent process from the process tree.
		if (SystemInfo.isSunOs) {

                        String cmd = null;
                        String script = null;
                        List<String> cmds = new ArrayList<String>();
			// The process identifier comes from the crypto service and is appended to the ptree
			// command.
			String ppid = crypto.getPid();
			// The candidate locations are tried in this order and the first one that exists is
			// used.
			cmds.add("/bin/ptree");
			cmds.add("/usr/bin/ptree");
			cmds.add("/usr/sbin/ptree");
			BufferedReader reader = null;

			// The label lets each break skip straight to the common null check after the block, so
			// every early exit ends in the same error handling.
			processTree:
			try {

                            for(int i=0; i<cmds.size(); i++) {
                                    File pcmd = new File(cmds.get(i));
                                    if (pcmd.exists()) {
                                            cmd = cmds.get(i) +" "+ ppid;
                                            break;
                                    }
                            }
                            // With no ptree binary the script fields stay null, and the check
                            // after the block prints the 408 line and exits.
                            if(cmd == null) break processTree;

                            Process psProcess = Runtime.getRuntime().exec(cmd);

                            reader = new BufferedReader
                                              (new InputStreamReader(psProcess.getInputStream()));

                            // All output is read before anything is parsed, because the lines are
                            // indexed from the end of the output.
                            String tmpStr = reader.readLine();
			
                            List <String>lines = new ArrayList<String>();
                            int offset = 3;

                            while(tmpStr != null) {
                                lines.add(tmpStr);
                                tmpStr = reader.readLine();
                            }				
				
                            StringTokenizer st = null;
                            String firstToken = null;
                            // Fewer than three lines makes this index negative; the
                            // IndexOutOfBoundsException is caught below, the fields stay null and
                            // the process exits.
                            tmpStr = lines.get(lines.size()-3);

                            // The third-last line is checked: if the last path component of its
                            // second token is a non-empty name other than perl, the fourth-last
                            // line is used instead. Example: with six lines, index 3 shows
                            // /usr/bin/ksh, the name ksh is not perl, the offset becomes 4, and
                            // index 2 is chosen.
                            if((tmpStr != null) && (st = new StringTokenizer(tmpStr)).hasMoreElements()) {

                                    firstToken = st.nextToken();
				
                                    if(st.hasMoreElements()) {
                                            String path = st.nextToken(); 
                                            String[] pathElements = path.split("/");
                                            String scriptLine = pathElements [pathElements.length-1];

                                            scriptLine = scriptLine.trim();
                                            if (!scriptLine.equals("perl") && !(scriptLine.equals("")) && !(scriptLine.equals(""))) {
                                                    offset = 4;											
                                            }
                                     }				
                            }

                            // The child is destroyed only after its output has been fully read.
                            psProcess.destroy();
				
                            tmpStr = lines.get(lines.size()-offset);

                            if( tmpStr == null) break processTree;

                            st = new StringTokenizer(tmpStr);
                            if(st.hasMoreElements()) {

                                    // The first token of the chosen line is the value passed to
                                    // crypto to look up the script name and its location.
                                    firstToken = st.nextToken();	

                                    scriptPath = SystemInfo.userDir;
                                    scriptName = crypto.getScriptName(firstToken);
                                    // Crypto signals "not found" with the string "null"; turning
                                    // it into Java null lets the shared check below catch it.
                                    if(scriptName.equals("null")) {
                                            scriptName = null;
                                            break processTree;
                                    }
                                    scriptFilePath = crypto.getScriptLocation(firstToken);

                                    if(scriptFilePath.equals("null")) {
                                            scriptFilePath = null;
                                            break processTree;
                                    }
                                    // Joins the location and name; this needs scriptFilePath to be
                                    // non-null, which the checks just above guarantee.
                                    script = buildScriptFilePath();

                                    scriptHash = crypto.scriptHash(script, "", "file");
                                    if(scriptHash.equals("null"))
                                            scriptHash = "";

                                    scriptStat = crypto.getScriptStatus(script);
                                    if(scriptStat.equals("null"))
                                            scriptStat = "";

                            }
			

			} catch(Exception ex) {

				// A failure is only printed; whatever fields were filled before it keep their
				// values, and any missing one triggers the exit below.
				ex.printStackTrace();

			}finally{
				FileUtil.closeQuietly(reader);
			}

		} else {
	
			// Off SunOS the crypto service is queried with "0" instead of a process token, and the
			// results are converted the same way as in the branch above.
			setScriptPath(SystemInfo.userDir);
			setScriptName(crypto.getScriptName("0"));
	
			if(getScriptName().equals("null")) {
	
				setScriptName(null);
			}
			else
			{
				setScriptFilePath(crypto.getScriptLocation("0"));
		
				if(getScriptFilePath().equals("null"))
					setScriptFilePath(null);
				else
				{
					String script = buildScriptFilePath();
					setScriptHash(crypto.scriptHash(script, "", "file"));
		
					if( getScriptHash().equals("null"))
						setScriptHash("");
		
					setScriptStat(crypto.getScriptStatus(script));
		
					if(getScriptStat().equals("null"))
						setScriptStat("");
				}
			}
	
		}

		// Reached only on the non-customer path; it prints a line shaped like a daemon reply, such
		// as "408 null null, invalid script name...", then ends the JVM with status 1.
		if(scriptPath == null || scriptName == null || scriptFilePath == null) {

			System.out.println("" + scriptErrorStatus + " null null, invalid script name or exec path or location");
			System.exit(1);

		}

		return true;

	}
	
	/**
	 * Reports every failure with setError and a false return instead of exiting, leaving the 408
	 * code for the caller to read.
	 */
	private boolean resolveCustomerScript() {

		userId = SystemInfo.userName;
		scriptPath = SystemInfo.userDir;
		
		// On Windows the working directory is made canonical so its form matches the normalized
		// script path.
		if (SystemInfo.isWindows) {
			File f = new File(scriptPath);
			try {
				scriptPath = f.getCanonicalPath();
			} catch (Exception e) {
				setError(scriptErrorStatus, "failed to get script path");
				return false;
			}
		}

		// locateCallerScript fills scriptName with the caller's class name and scriptFilePath with
		// the raw path of that class's URL.
		if (!locateCallerScript()) {
			return false;
		}
		
		String beforeEnc = scriptFilePath;
		try {
			// URL paths are percent-encoded, so for example "%20" has to become a space before the
			// path can be compared or opened.
			scriptFilePath = URLDecoder.decode(scriptFilePath, "UTF-8");
		} catch (Exception e) {
			setError(scriptErrorStatus, "failed to encode script file path: " + beforeEnc);
			e.printStackTrace();
			return false;
		}
		
		// normalizePath returns null when canonicalizing fails, and the check below then reports
		// that as missing script information.
		scriptFilePath = normalizePath(scriptFilePath);

		if (scriptPath == null || scriptName == null || scriptFilePath == null) {
			setError(scriptErrorStatus, "failed to get script info");
			return false;
		}

		// The subclass has the final say on whether the resolved script is accepted.
		return verifyScript();
                
	}

        protected abstract boolean verifyScript();

	/**
	 * Fills the script fields through crypto using "0", just like resolveScript's non-SunOS
	 * branch, but leaves failures as null fields without exiting.
	 */
	private void loadScriptInfo() {
		
		setScriptPath(SystemInfo.userDir);
		setScriptName(crypto.getScriptName("0"));
		
		if (getScriptName().equals("null")) {
			setScriptName(null);
		}
		else
		{
			setScriptFilePath(crypto.getScriptLocation("0"));
			if(getScriptFilePath().equals("null"))
				setScriptFilePath(null);
			else
			{
				String script = buildScriptFilePath();
				setScriptHash(crypto.scriptHash(script, "", "file"));
			
				if(getScriptHash().equals("null"))
					setScriptHash("");

				setScriptStat(crypto.getScriptStatus(script));
				if(getScriptStat().equals("null"))
					setScriptStat("");
			}
		}	

	}
	
	/**
	 * Repeats the SunOS process-tree lookup of resolveScript, with a plain return in place of the
	 * labeled break and no exit, so the caller must check the fields for null.
	 */
	private void loadScriptInfoFromProcess(){

	    String cmd = null;
	    String script = null;
	    List<String> cmds = new ArrayList<String>();
	    String ppid = crypto.getPid();
	    cmds.add("/bin/ptree");
	    cmds.add("/usr/bin/ptree");
	    cmds.add("/usr/sbin/ptree");
	    BufferedReader reader = null;
	    
	    try {

	        for(int i=0; i<cmds.size(); i++){
	            File cmdFile = new File(cmds.get(i));
	            if (cmdFile.exists()){
	               cmd = cmds.get(i) +" "+ ppid;
	               break;
	               }
	           }
	        if( cmd == null ) {
	  	     return;
		}

	        Process psProcess = Runtime.getRuntime().exec(cmd);
	        reader = new BufferedReader
	                 (new InputStreamReader(psProcess.getInputStream()));

	        String tmpStr = reader.readLine();
		
	        List <String>lines = new ArrayList<String>();
		
	        int offset = 3;
		
	        while(tmpStr != null) {
	            lines.add(tmpStr);
	            tmpStr = reader.readLine();
	        }
			
	        StringTokenizer st = null;
	        String firstToken = null;
	        tmpStr = lines.get(lines.size()-3);

	        if((tmpStr != null) && (st = new StringTokenizer(tmpStr)).hasMoreElements()) {

	            firstToken = st.nextToken();
		
	            if(st.hasMoreElements()){

	                String path = st.nextToken(); 
	                String[] pathElements = path.split("/");
	                String scriptLine = pathElements [pathElements.length-1];

	                scriptLine = scriptLine.trim();
	                if (!scriptLine.equals("perl") && !(scriptLine.equals("")) && !(scriptLine.equals(""))) {
	                    offset = 4;										
	                }
	             }				
	        }

	        psProcess.destroy();
			
	        tmpStr = lines.get(lines.size()-offset);

	        if( tmpStr == null)
	           return;

	        st = new StringTokenizer(tmpStr);
	        if(st.hasMoreElements()){

	            firstToken = st.nextToken();	

	            scriptPath = SystemInfo.userDir;
	            scriptName = crypto.getScriptName(firstToken);
	            if(scriptName.equals("null")){
	               scriptName = null;
	               return;
	               }
	            scriptFilePath = crypto.getScriptLocation(firstToken);

	            if(scriptFilePath.equals("null")){
	               scriptFilePath = null;
	               return;
	               }
	            script = buildScriptFilePath();

	            scriptHash = crypto.scriptHash(script, "", "file");

	            if(scriptHash.equals("null"))
	               scriptHash = "";
	
	            scriptStat = crypto.getScriptStatus(script);
	            if(scriptStat.equals("null"))
	               scriptStat = "";
	        }
			

	    } catch(Exception ex) {

	        ex.printStackTrace();

	    }finally{
	        FileUtil.closeQuietly(reader);
	    }

	}

	/**
	 * Turns a class-resource path into a file path. Example: "file:/opt/app/x.jar!/com/a/B.class"
	 * loses "file:" and everything from "!", giving "/opt/app/x.jar", which is then made canonical
	 * if it exists. On Windows "/C:/app/" becomes "C:/app". It returns null only when
	 * canonicalizing throws.
	 */
	private static String normalizePath(String target) {
		
		String normalizedPath;
		
		if (target.startsWith("file:")) {
			normalizedPath = target.substring(5);
		}
		else
			normalizedPath = target;
		
		StringTokenizer st = new StringTokenizer(normalizedPath, "!");
		if(st.hasMoreElements()) {
			normalizedPath = st.nextToken();
		}
		
		if (SystemInfo.isWindows) {
			if (normalizedPath.startsWith("/"))
				normalizedPath = normalizedPath.substring(1);
		}
		else {   
		
			File f = new File(normalizedPath);
		
			try {
				if(f.exists()) {
					normalizedPath = f.getCanonicalPath();
				}
			} catch (Exception ex) {
				return null;
			}
		
		}
		
		// Dropping a trailing slash keeps directory locations in the same form whether or not
		// canonicalization ran.
		if (normalizedPath.endsWith("/")) {
			normalizedPath = normalizedPath.substring(0, normalizedPath.length() - 1);
		}
		
		return normalizedPath;
	}

	/**
	 * Example: "/opt/app/com/a/B.class" gives "/opt/app/com/a". A name ending in .class that has
	 * no slash makes lastIndexOf return -1, and the substring call then throws. On Windows the
	 * slashes become the platform separator.
	 */
	protected static String toClassPath(String path) {
		
		String classPath = path;
		if ((path.endsWith(".class"))) {
			classPath = path.substring(0, path.lastIndexOf('/'));
		}
		
		if (SystemInfo.isWindows) {
			classPath = classPath.replace('/', SystemInfo.fileSeparator.charAt(0));
		}

		return classPath;
	}

	/**
	 * Joins the location and the name, using the name alone when the location is empty or a single
	 * space. Example: "/opt/bin" plus "run.pl" gives "/opt/bin/run.pl". On Unix a location of
	 * exactly "/" gives "/run.pl" rather than "//run.pl". The local variable shadows the field, so
	 * the field itself is not changed.
	 */
	private String buildScriptFilePath() {

		String scriptFilePath = null;

		if(SystemInfo.isWindows){

			if(this.scriptFilePath.length() != 0 && !(this.scriptFilePath.equals(" ")))
				scriptFilePath = this.scriptFilePath + SystemInfo.fileSeparator + scriptName;
			else
				scriptFilePath = scriptName;
			
		} else {

			if(this.scriptFilePath.length() != 0 && !(this.scriptFilePath.equals(" "))) {
			  if(this.scriptFilePath.length() == 1 && this.scriptFilePath.startsWith(SystemInfo.fileSeparator))
				  scriptFilePath = this.scriptFilePath  + scriptName;
			  else
				  scriptFilePath = this.scriptFilePath + SystemInfo.fileSeparator + scriptName;  
			}
			else {
				scriptFilePath = scriptName;
			}	
		}
		
		return scriptFilePath;
		
	}

	//Methods for retrieving credential
		
	/**
	 * public method for retrieving credential
	 */
	public void retrieveCredentials(String credAlias) {
			
		String[] args = new String[2];
		args[0] = credAlias;
		args[1] = "false";
		authenticate(args);
	}

	@Deprecated
	public boolean retrieveCredentials(String credAlias, String flag) {

		String[] args = new String[2];
		args[0] = credAlias;
		args[1] = flag;
		return authenticate(args);
	}

	/**
	 * The boolean becomes "true" or "false", which initAccount then stores as the account's bypass
	 * flag.
	 */
	public boolean retrieveCredentials(String credAlias, boolean flag) {

		String[] args = new String[2];
		args[0] = credAlias;
		args[1] = String.valueOf(flag);
		return authenticate(args);
	}

	/**	 
	 *	public method for retrieving credential.
	 */
	@Deprecated
	public boolean retrieveCredentials(String[] args) {

		// Unlike the other overloads, this one scans the arguments for flag markers before
		// authenticating.
		parseFlags(args);
		return authenticate(args);
	}

	@Deprecated
	public boolean retrieveCredentials(String credAlias, String flag, String CID) {
				
		String[] args = new String[3];
		args[0] = credAlias;
		args[1] = flag;
		args[2] = CID;
		// Routed through the String[] overload, so parseFlags runs before authentication.
		return retrieveCredentials(args);
	}

	public boolean retrieveCredentials(String credAlias, boolean flag, boolean CID) {

		String[] args = new String[3];
		args[0] = credAlias;
		args[1] = String.valueOf(flag);
		// The third element is never consulted, because authenticate and initAccount read only the
		// first two.
		args[2] = (CID) ? "" : "";
		return authenticate(args);
	}

	/**
	 * Returns, in order, the status, user id, password and message; after a failure the user id
	 * and password are the string "null".
	 */
	public ArrayList getAllCredentials(String credAlias, String bypassFlag) {
		ArrayList result = new ArrayList();
		String[] args = new String[2];
		args[0] = credAlias;
		args[1] = bypassFlag;
		parseFlags(args);

		authenticate(args);

		result.add(getStatusCode());
		result.add(getUserId());
		result.add(getPassword());
		result.add(getMessage());

		return result;
	}

	/**
	 * With a single argument, initAccount takes no bypass flag from the arguments, and the
	 * returned list leaves out the password: status, user id, message.
	 */
	public ArrayList getAllCredentials(String credAlias) {
		ArrayList result = new ArrayList();
		String[] args = new String[1];
		args[0] = credAlias;
		parseFlags(args);

		authenticate(args);
		result.add(getStatusCode());

		result.add(getUserId());
		result.add(getMessage());

		return result;
	}

        protected abstract AbstractDaemonClient createDaemonClient(Account account);
        
	/**
	 * Uses whatever account is already set, and does not resolve the script itself, so initialize
	 * and setAccount or initAccount must come first. A configuration failure prints the formatted
	 * error and exits with status 1.
	 */
	protected final void execute() {
	
		if(!getConfig().getConfigStatus()) {
			setError(scriptErrorStatus, "failed to initialize configuration");
			System.out.println(formatResult());
			System.exit(1);
		}

		AbstractDaemonClient daemonClient = createDaemonClient(getAccount());	
		
		boolean includeCID = false;		
		String response =  daemonClient.fetchFromDaemon(getConfig().getLocalPort(), includeCID);

		parseResult(response);
		System.out.println(formatResult());
	}

	/**
	 * Example: status "400", user "alice", password "pw" and an empty message give "400 alice pw "
	 * with a trailing space. The char ' ' joins as text because the left operand is already a
	 * String.
	 */
	protected final String formatResult() {
		
		if (xmlEnabled) {
			return getXMLData();
		}
		
		return statusCode + ' ' + userId + ' ' + passwd + ' ' + message;	
	}
	

	/**
	 * The order matters: the alias is checked, then the script is resolved, then the account is
	 * built from those fields, then the configuration is checked, and only then is the daemon
	 * contacted. A missing or empty alias gives 407, and on the non-customer path resolveScript
	 * may end the process.
	 */
	private boolean authenticate(String[] args) {
	
		if( !(args.length > 0) || (args[0].length() == 0)) {
			setError(invalidParamsStatus, "invalid parameters");
			return false;
		}
	
		if(!resolveScript()) {
			return false;
		}
	
		initAccount(args);
		
		if(!getConfig().getConfigStatus())	{
			setError(scriptErrorStatus, "failed to initialize configuration");
			return false;
		}
        
		AbstractDaemonClient daemonClient = createDaemonClient(getAccount());
		
		// The XML flag is passed as the daemon client's second argument, so a request with XML on
		// also asks for the extra field that parseResult decrypts.
		String response = daemonClient.fetchFromDaemon(getConfig().getLocalPort(), isXmlEnabled());		
		parseResult(response);
		return gotCredential();
	}
    
    /**
     * Builds its own Account instead of using the shared field and returns a Response, or null
     * when resolution, configuration or parsing fails.
     */
    private Response requestCredential(String alias, boolean bypassFlag, boolean cksFlag){
        if(!resolveScript()) {
             return null;
        } 
        
        if(!getConfig().getConfigStatus()) {
            setError(scriptErrorStatus, "failed to initialize configuration");				
            return null;
        }
        
        Boolean includeCID = cksFlag;  
        Account account = new Account(userId, alias, "getAccount", scriptPath, scriptName, scriptFilePath, scriptHash, scriptStat);
        account.setBypassFlg(String.valueOf(bypassFlag));
        AbstractDaemonClient daemonClient = createDaemonClient(account);
        
        String response = daemonClient.fetchFromDaemon(getConfig().getLocalPort(),includeCID );
        return parseResponse(response, includeCID);
    }

    /**
     * Reads whitespace-separated tokens: the status, then the user id, the encrypted password and,
     * when cksFlag is set, an encrypted extra value. A non-OK status returns a Response carrying
     * only the code, and a reply with no status or no user id returns null.
     */
    private Response parseResponse(String message, boolean cksFlag){
        
        String statusCode = null;
        String userId = null;
        String password = null;
        String cks = null;
        
        StringTokenizer token = new StringTokenizer(message);
        if(token.hasMoreElements())
            statusCode = token.nextToken();
        else
            return null;
        
        if(!statusCode.equals(okStatus))
            return new Response(statusCode);
        
        if(token.hasMoreElements())
            userId = token.nextToken();
        else
             return null;
        
        CryptoManager decoder;
        //extract password needs to be decrypted
        if(token.hasMoreElements()){
            String passTemp = token.nextToken();
            // The daemon sends the word null for an absent password, so it is not passed to
            // decryption.
            if(passTemp.equals("null"))
                password = null;
            else{
                decoder = CryptoManager.getFipsInstance();
                password = CryptoManager.decryptFixedKey(passTemp); 
            }
        }
        
        
        //Extract cks
        if(cksFlag == true && token.hasMoreElements()){
            String cksTemp = token.nextToken();
            if(cksTemp.isEmpty() || cksTemp.equals("null"))
                cks = null;
            else{
                decoder = CryptoManager.getFipsInstance();
                cks = CryptoManager.decryptFixedKey(cksTemp);
            }
        }
        
        return new Response( userId, password, cks);
    }

	/**
	 * Tokens are applied in the order status, user id, password, XML field, and any missing
	 * trailing token leaves that field with its previous value. Example: the reply "401" sets only
	 * the status, so an earlier user id and password remain. The XML field is decrypted only when
	 * XML output is on.
	 */
	private void parseResult(String response) {

		StringTokenizer st = new StringTokenizer(response);
	
		if(st.hasMoreElements()) {
			String errorCode = st.nextToken();	
			setErrorCode(errorCode);
		}
	
		if(st.hasMoreElements()){
			String username = st.nextToken();
			this.setUserId(username);
		}
	
		if(st.hasMoreElements()){ 
			String passwordEnc = st.nextToken();
			if(passwordEnc.equals("null"))
				this.setPasswd("null");
			else {
				CryptoManager decoder = CryptoManager.getFipsInstance();
				this.setPasswd(CryptoManager.decryptFixedKey(passwordEnc));
			}
		}
	
		if(st.hasMoreElements()) {
			
			String xmlEnc = st.nextToken();
			if (!xmlEnabled || xmlEnc.length() <= 0 || (xmlEnc.equals("null"))) {
				this.setXmlField("null");
			}			
			else {
				CryptoManager decoder = CryptoManager.getFipsInstance();
				this.setXmlField(CryptoManager.decryptFixedKey(xmlEnc));
			}
		}
	}

	/**
	 * public API for retrieving data.
	 */
	public String getUserId() {
		return this.userId;
	}

	public String getPassword(){
		return this.passwd;
	}

	public String getStatusCode() {
		return this.statusCode;
	}

	/**
	 * Public API to check if customer script is successful to get credential. 
	 * 
	 * @return true if request succeeds; false otherwise
	 */
	public boolean gotCredential() {
		// A plain string comparison with "400", so a code with extra characters never counts as
		// success.
		return ( getStatusCode().equals(okStatus) ) ? (true) : (false);
	}

	public String getMessage() {
	
		return message;
	}	

	/**
	 * Mutates xmlField as well as returning it. With XML off it becomes "null". With XML on but no
	 * decrypted document, it is replaced by an error document, for example
	 * "<requestresult><errorcode>407</errorcode><errormessage>invalid
	 * parameters</errormessage></requestresult>".
	 */
	public String getXMLData() {
	
		if(!xmlEnabled) {
			xmlField = "null";
		}
		else {
			
			StringBuilder xml = new StringBuilder(256);
			if (xmlField.length() == 0 || xmlField.equals("null")) {
				xml.append("<requestresult>")
				.append("<errorcode>")
				.append(statusCode)
				.append("</errorcode>")
				.append("<errormessage>")
				.append(message)
				.append("</errormessage>")
				.append("</requestresult>");
			
				xmlField = xml.toString();
			}		
		}
		return xmlField;	
	}

        /**
         * This method returns the cspm response information in one string
         * @return String
         */
	public String getAllCredentials() {
		
		// Calls getXMLData, so it may rewrite xmlField as a side effect, and the result ends with
		// either the XML document or "null".
		StringBuilder sb = new StringBuilder(1024);
		sb.append(this.getStatusCode())
		.append(" ")
		.append(this.getUserId())
		.append(" ")
		.append(this.getPassword())
		.append(" ")
		.append(this.getXMLData());
		
		return sb.toString();

	}

	/**
	 * Sets the credential fields to the string "null" so that formatted output keeps its fixed
	 * number of space-separated fields.
	 */
	protected final void setError(String statusCode, String error){
	
		this.userId = "null";
		this.passwd = "null";
		this.xmlField = "null";
	
		this.statusCode = statusCode;
		this.message = error;
	
	}
	
	/**
	 * The class name that locateCallerScript looks for on the call stack; the frame after it is
	 * taken as the script.
	 */
	protected abstract String getScriptClass();

	/**
	 * Walks the stack from the outermost frame inward and stops at the first frame belonging to
	 * the script class or to the direct superclass of the runtime class. Frames run from innermost
	 * to outermost, so the next index is that frame's caller. Example: with frames [...,
	 * ScriptApi.get, Main.main], scriptName becomes Main. scriptName is not cleared first, so a
	 * value from an earlier call survives when no frame matches.
	 */
	private boolean locateCallerScript() {
		//Locate the caller, i.e. customer script
		ClassLocator.getClassLoaders();
		String scriptClassName = getScriptClass();
		String legacyScriptBridge = getClass().getSuperclass().getCanonicalName();
		
		Throwable t = new Throwable();
		StackTraceElement[] stackTrace = t.getStackTrace();
		
		for (int i = stackTrace.length - 1; i >= 0; --i) {
			String className = stackTrace[i].getClassName();

			if (className.equals(scriptClassName) || className.equals(legacyScriptBridge)) {
				//Found the class, the next stackframe is the caller
				if (i + 1 < stackTrace.length) {
					scriptName = stackTrace[i + 1].getClassName();
				} else {
					scriptName = stackTrace[i].getClassName();
				}
				break;
			}
		}
       
		if (scriptName == null){
			setError(scriptErrorStatus, "falied to get calling class info, null script name");
			return false;
		}
		
		Class searchClass = null;
		try {
			// Loads the class without running its static initializers, first through this class's
			// loader and then through the thread's context loader.
			searchClass = Class.forName(scriptName, false,
					this.getClass().getClassLoader());
		} catch (Exception ex) {
			try {
				ClassLoader ccl = Thread.currentThread().getContextClassLoader();
				searchClass = Class.forName(scriptName, false, ccl);
			} catch (Exception ex2) {
				setError(scriptErrorStatus, "falied to get calling class info, error in getting class from Context Class Loader");
				ex2.printStackTrace();
				return false;
			}
		}
		
		if (searchClass == null) {
			setError(scriptErrorStatus, "failed to get calling class info, null search class");
			return false;
		}
		
		URL resUrl = ClassLocator.getClassUrl(searchClass);
		if (resUrl == null) {
			setError(scriptErrorStatus, "failed to get calling class info, null URL resource");
			return false;
		}
		
		// This is the raw, still URL-encoded path; resolveCustomerScript decodes and normalizes it
		// afterwards.
		scriptFilePath = resUrl.getPath();
		if( scriptFilePath == null ) {
			setError(scriptErrorStatus, "failed to get calling class info, null script file path");
			return false;
		}
		return true;
		
	}
	/**
	 * Loads without initializing, using this class's loader, and lets ClassNotFoundException reach
	 * the caller.
	 */
	private boolean isAbstractClass(String className) throws ClassNotFoundException {
		Class clazz = Class.forName(className, false, this.getClass().getClassLoader());
		return (Modifier.isAbstract(clazz.getModifiers()));
	}

	@SuppressWarnings("unused")
    private boolean locateLoaderScript() {

		ClassLoader loader[];
		Class[] class_array;

		loader = ClassLocator.getClassLoaders();
		class_array = ClassLocator.getLoadedClasses(loader);
	
		scriptName = class_array[0].getName();
		URL tempScriptUrl = ClassLocator.getClassUrl(class_array[0]);
		scriptFilePath = tempScriptUrl.getPath();

		return true;
	
	}

	/**
	 * Turns XML output on whatever value is passed.
	 */
	private void setAllCredential(boolean flag) {

		xmlEnabled = true;
	}
	
	private boolean isXmlEnabled() {
		return xmlEnabled;
	}
	
	/**
	 * Turns bypass on whatever value is passed.
	 */
	private void setBypassCSPM(boolean flag) {

		bypassEnabled = true;	
	}
	
	private boolean isBypassEnabled() {
		return bypassEnabled;
	}
	
	/**
	 * Clears the message, then checks every argument: a match on the first marker turns bypass on
	 * and a match on the second turns XML on. Neither flag is turned off here.
	 */
	protected final void parseFlags(String[] args) {
		
		message = "";
		
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("")) {
				bypassEnabled = true;
			} else if (args[i].equals("")) {	
				xmlEnabled = true;
			}
		}	

	}

	/**
	 * Needs at least one argument, which becomes the alias. The second argument becomes the bypass
	 * flag unless it is a single space or starts with "-". Example: {"db", "true"} sets "true",
	 * while {"db", "-x"} sets nothing from the arguments. bypassEnabled then forces "true".
	 */
	protected final void initAccount(String[] args){
		account = new Account(userId, args[0], "getAccount", scriptPath, scriptName, scriptFilePath, scriptHash, scriptStat);

		if(args.length > 1 && (!args[1].equals(" ") && !args[1].startsWith("-"))){
			account.setBypassFlg(args[1]); 
		}

		if (bypassEnabled)
			account.setBypassFlg("true");
	}

        /**
         * Inner, non-static class holding a parsed reply with the status as an int and the
         * password as a char array; it is built only by parseResponse in this class.
         */
        public class Response {

            private String userId;
            private char[] password;
            private int statusCode;
            private String message;
            private AbstractCSPMClient client;



            public Response(String userId, String password, String message){
                
                this.userId = userId;
                this.password = password.toCharArray();
                // Successful replies always carry the OK code here, since parseResponse builds
                // this form only after checking the status.
                this.statusCode =  Integer.parseInt(okStatus);
            }

            /**
             * Integer.parseInt throws NumberFormatException if the daemon's first token is not
             * numeric.
             */
            public Response(String errorCode){
                this.userId = null;
                this.password = null;
                this.statusCode =  Integer.parseInt(errorCode);
            }

            private String getUserId(){
                return this.userId;
            }

            private char[] getPasswordChars(){
                return this.password;
            }

            private int getStatusCode(){
                return this.statusCode;
            }

            private boolean isOk(){
                if(statusCode == Integer.parseInt(okStatus))
                    return true;
                else
                    return false;

            }

            public Response(){
            }
            
            /**
             * Prefixes the first pair with "?" and each later pair with "&", following the map's
             * key iteration order. Values are URL-encoded as UTF-8 but keys are not. Example:
             * {a="x y"} gives "?a=x+y".
             */
            public static String buildQuery(Map<String,String> paramMap){
            	StringBuilder query = new StringBuilder(2048);
            	for (String key : paramMap.keySet()){
            		String value = paramMap.get(key);
            		try {
						if (query.length() == 0)
                            query.append("?" + key + "=" + URLEncoder.encode(value, "UTF-8"));
						else 
                            query.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
					} catch (Exception e) {
						//values that cannot be encoded are skipped
					}
            	}
            	
                return query.toString();
            }

        }

}
