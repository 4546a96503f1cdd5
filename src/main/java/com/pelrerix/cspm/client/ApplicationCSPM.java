/*
 * Starts the client's local HTTP endpoints on Jetty and ties their lifetime to the JVM. start()
 * loads configuration, calls startHttpServices(), then starts the background agent and registers a
 * shutdown hook that calls stopServers(). startHttpServices() always builds the script server on
 * the loopback address and may add a second servlet to that server's context. It starts the
 * push-back server on every interface unless its port is the disabled value, and starts the remote
 * request server only for a valid address and port. The three server fields are filled there and
 * reset to null by stopServers().
 */
package com.pelrerix.cspm.client;

import java.net.InetAddress;

import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.servlet.ServletHandler;

/**
 * Starts the <tt>CSPM</tt> Client which is basically an HTTP Server that listens for requests
 * from two servlets: <tt>ScriptService</tt>, <tt>CSPMService</tt>.
 * 
 * 
 */
public class ApplicationCSPM extends Application {
    /**
     * Context path segment that createHttpServer builds into every server; addNonJniServlet finds
     * the script server's context again by this same name, so the two must agree.
     */
    private static final String REQUEST_SERVER_NAME = "RequestServer";
    private static final String NON_JNI_SCRIPT_SERVICE_CLASS = "com.pelrerix.cspm.client.NonJniScriptService";
    private static final String SCRIPT_SERVICE_CLASS = "com.pelrerix.cspm.client.ScriptService";
    private static final String CSPM_SERVICE_CLASS = "com.pelrerix.cspm.client.CSPMService";
    private static final String NON_JNI_SCRIPT_SERVICE_NAME = "NonJniScriptService";
    private static final String NON_JNI_REQUEST_SERVER_NAME = "NonJniRequestServer";
    /**
     * Compared as a string with the configured push-back port; when they match, no push-back
     * server is created and the client polls instead.
     */
    private static String disabledPortValue = "1";
    
    private static Configuration configuration;
    @SuppressWarnings("unused")
    private ClientService scriptService;
    /**
     * Stays null when its server is not started; stopServers() checks each field before stopping
     * it.
     */
    private HttpServer cspmServer = null;
    private HttpServer scriptServer = null;
    private HttpServer requestScriptServer = null; // listen for HTTP remote
                                                    // access to get credentials
                                                    // from CSPM
    private static final String LOCALHOST_ADDRESS = "127.0.0.1";

    public ApplicationCSPM() {
    }

    /**
     * Starts the <tt>HttpServer</tt> and creates an <tt>ScriptService</tt> and
     * <tt>CSPMService</tt> classes.
     */
    public final void start() {

	// Configuration is built first; the static settings read in the rest of this method come after
	// it.
	configuration = new Configuration(true); // cspm
	if (!Configuration.cacheEnabled) {
	   Logger2.logWarning("ApplicationCSPM::setupServer", "Caching credentials is disabled");
	}
	Configuration.setSaveCacheToFileInd("true");
	Configuration.setEventIdFilePath();
	if (Configuration.getCryptoType().equalsIgnoreCase("CRYPTO_TYPE_FIPS")) {
	    Logger2.logWarning("ApplicationCSPM::initAppConfig", "CPA Client is in FIPS mode");
	}
	// On any failure startHttpServices() ends the process, so the agent and shutdown hook below
	// are set up only once the servers are running.
	startHttpServices();

	new ClientService();
	InitAgent.getInstance().start();

	// Runs stopServers() when the JVM exits; an exception there is logged rather than rethrown, so
	// it does not disturb the shutdown.
	Runtime.getRuntime().addShutdownHook(new Thread() {
	    public final void run() {
		try {
		    stopServers();
		} catch (Exception e) {
		    Logger2.logWarning("ApplicationCSPM::shutDown", "Shutdown error: "
			    + e.getMessage());
		}
	    }
	});

    }

    /**
     * Each server is stopped before it is destroyed, and only if non-null; the fields are then
     * cleared, so a repeated call only logs again.
     */
    public final void stopServers() throws InterruptedException {
	if (cspmServer != null) {
	    cspmServer.stop();
	    cspmServer.destroy();
	}
	if (scriptServer != null) {
	    scriptServer.stop();
	    scriptServer.destroy();
	}
	if (requestScriptServer != null) {
	    requestScriptServer.stop();
	    requestScriptServer.destroy();
	}
	cspmServer = null;
	scriptServer = null;
	requestScriptServer = null;
	Logger2.logWarning("ApplicationCSPM::shutDownServer", "Shutdown the Server");
    }

    final void startHttpServices() {
	try {
	    // Binding the script server to the loopback address keeps it reachable from this host
	    // only.
	    final InetAddress localhost = InetAddress.getByName(LOCALHOST_ADDRESS);
	    scriptServer = createHttpServer(Configuration.scriptServerPort,
		    "ScriptService", SCRIPT_SERVICE_CLASS, localhost);
	    // Started before the non-JNI servlet is added; addNonJniServlet() needs this server to
	    // exist because it looks up its context.
	    scriptServer.start();

	    //Will only start Non-JNI services if Non-JNI security is supported.
	    if  (Configuration.isNonJniSecuritySupported())
		addNonJniServlet();

	    // start cspm client port at the same time
	    if (!Configuration.pushbackServerPort.equals(disabledPortValue)) { // "1" means listen port is disabled
		cspmServer = createHttpServer(Configuration.pushbackServerPort,
			"CSPMService", CSPM_SERVICE_CLASS, null); // cspm core always listening on all
								    // interfaces
		cspmServer.start();
	    } else {
		Configuration.setPollServerForEvent("true"); // need
								// polling
								// server
		Logger2.logWarning("ApplicationCSPM::setupServer",
			"Listening port for CSPM Server is disabled");
	    }

	    final InetAddress httpRequestScriptBindAddress = Configuration
		    .getHttpRequestScriptAddress();
	    final int httpRequestScriptBindPort = Configuration
		    .getHttpRequestScriptPort();

	    // The remote request server starts only for a port from 1 to 65535 and a non-null address;
	    // for example port 0 or an unset address skips it and requestScriptServer stays null.
	    if (httpRequestScriptBindPort > 0 && httpRequestScriptBindPort <= 65535
		    && httpRequestScriptBindAddress != null) {
		if (httpRequestScriptBindAddress.getHostAddress().equals(LOCALHOST_ADDRESS)) {
		    Logger2.logInfo("ApplicationCSPM::setupServer",
			    "Security information. Remote users will be able to request credentials from http://"
				    + httpRequestScriptBindAddress.getHostAddress()
				    + ":"
				    + httpRequestScriptBindPort
				    + "/requestScript/retrieveCredentials?aliasName=<targetalias>&bypassCache=<flag>&contentType=xml");
		} else {
		    Logger2.logWarning("ApplicationCSPM::setupServer",
			    "Security warning. Remote users will be able to request credentials from http://"
				    + httpRequestScriptBindAddress.getHostAddress()
				    + ":"
				    + httpRequestScriptBindPort
				    + "/requestScript/retrieveCredentials?aliasName=<targetalias>&bypassCache=<flag>&contentType=xml");
		}
		requestScriptServer = HttpRequestScript.startServer(
			httpRequestScriptBindAddress, httpRequestScriptBindPort, true);
	    }

	} catch (Throwable e) {
	    // Any Throwable, including a non-numeric port string or a failure to bind, ends the
	    // process with status 1 after logging and printing the stack trace.
	    Logger2.logSevere("ApplicationCSPM::setupServer",
		    "Failed to start Http Server message: " + e.getMessage() + ", exiting...");
	    e.printStackTrace();
	    System.exit(1);
	}
	Logger2.logInfo("ApplicationCSPM::initHttpService", "CSPM Daemon is on line...");
    }

    /**
     * Adds a second servlet to the script server's existing context; it relies on createHttpServer
     * having put a ServletHandler into the context found under /RequestServer/.
     */
    private void addNonJniServlet()
    {
        Logger2.logInfo("addNonJNIServletToHttpServerForScript", "Entering method");

        final HttpContext context = scriptServer
                .getContext("/" + REQUEST_SERVER_NAME + "/");
        final ServletHandler handler = (ServletHandler) context
                .getHandler(ServletHandler.class);

        Logger2.logInfo("addNonJNIServletToHttpServerForScript", "Request Server: "
                + NON_JNI_REQUEST_SERVER_NAME);
        Logger2.logInfo("addNonJNIServletToHttpServerForScript", "Script Service: /"
                + NON_JNI_SCRIPT_SERVICE_NAME + "/*");
        Logger2.logInfo("addNonJNIServletToHttpServerForScript", "Script Service: "
                + NON_JNI_SCRIPT_SERVICE_CLASS);

        // Maps requests under /RequestServer/NonJniScriptService/ on the script server's port to
        // the non-JNI service class.
        handler.addServlet(NON_JNI_REQUEST_SERVER_NAME,
                "/" + NON_JNI_SCRIPT_SERVICE_NAME + "/*", NON_JNI_SCRIPT_SERVICE_CLASS);
    }

    /**
     * Initialize an HTTP server based on the specified params.
     * 
     * @param bindPort
     *            Port to listen
     * @param serviceName
     *            The name of this service
     * @param className
     *            class of the service
     * @param address
     *            The address. If null listen on all address.
     * @return HttpServer
     */
    private static HttpServer createHttpServer(final String bindPort, final String serviceName,
	    final String className, final InetAddress address) {
	// Builds one listener and one context per server; the caller must start() the returned server.
	final HttpServer server = new HttpServer();
	SocketListener listener = new SocketListener();
	if (address != null) {
	    listener.setInetAddress(address);
	}
	// Integer.parseInt throws NumberFormatException on a non-numeric port string, which reaches
	// the catch in startHttpServices().
	listener.setPort(Integer.parseInt(bindPort));
	listener.setLingerTimeSecs(0);
	server.addListener(listener);

	// **************create context and servlet***********************
	// a single ".../RequestServer" context is used
	final HttpContext context = new HttpContext();
	context.setContextPath("/" + REQUEST_SERVER_NAME + "/*");
	server.addContext(context);

	context.addHandler(new ResourceHandler());
	server.addContext(context);

	// servlet handler provides the capabilities to deal with servlets
	final ServletHandler handler = new ServletHandler();
	context.addHandler(handler);

	// The servlet path is appended to the context path, so for example the script server answers
	// under /RequestServer/ScriptService/ and the push-back server under
	// /RequestServer/CSPMService/.
	handler.addServlet("requestServer", "/" + serviceName + "/*", className);
	return server;
    }
    
    private static void initConfiguration()
    {
        configuration = new Configuration(true); // cspm
        if (!Configuration.cacheEnabled)
        {
           Logger2.logWarning("ApplicationCSPM::setupServer", "Caching credentials is disabled");
        }
        Configuration.setSaveCacheToFileInd("true");
        Configuration.setEventIdFilePath();
        if (Configuration.getCryptoType().equalsIgnoreCase("CRYPTO_TYPE_FIPS"))
        {
            Logger2.logWarning("ApplicationCSPM::initAppConfig", "CPA Client is in FIPS mode");
        }
    }
}
