/*
 * Starts the agent process: the static configuration is loaded, an embedded HTTP server is bound
 * to the configured port, a login check must pass before the helper agents start, and a hook is
 * registered to stop the server when the JVM exits. setupServer relies on initAppConfig having
 * filled Configuration.cspmAgentPort, and the server field is shared with the shutdown hook.
 */
package com.pelrerix.cspm.client;

import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.servlet.ServletHandler;

/**
 * Starts the CSPM agent: loads the configuration, runs the embedded
 * HTTP server hosting the agent servlet and registers a shutdown hook.
 */
public class CSPMAgentServer extends Application {

	private static Configuration configuration;

    /**
     * Assigned by setupServer and read later by the shutdown hook, which checks it for null before
     * stopping it.
     */
    private HttpServer server;
    private CspmAgentPatchAgent monitor;

    
	/**
	 * Order matters: the configuration is loaded first because setupServer reads
	 * Configuration.cspmAgentPort, and the HTTP server is already listening before the login check
	 * runs.
	 */
	@Override
	public final void start() {

        initAppConfig();

        setupServer();
        
        // Make sure the agent is logged into the server, otherwise quit
        if (!new KeyService().clientLogin()) {
            // The shutdown hook is not registered yet, so exiting here skips the server stop and
            // the shutdown log entry.
            System.exit(0);
        }
        new CspmAgentPatchAgent();
        InitAgent.setupLogAgent();
        
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    if (server != null) {
                        // Stopping comes before destroy so listeners close before the server's
                        // resources are released.
                        server.stop();
                        server.destroy();
                    }

                    Logger2.logWarning("ApplicationCSPMAgent::shutDown", "Shutdown the application");
                } catch (Exception e) {
                	Logger2.logWarning("ApplicationCSPMAgent::shutDown", "Shutdown error: " + e.getMessage());
                }
            }
            }
        );
	}


    private void setupServer() {
        try {
            String port = Configuration.cspmAgentPort;
            String servletName = "CSPMAgentServlet";
            String servletClassName = "com.pelrerix.cspm.client.CSPMAgentServlet";
            
            // createServer only wires listener, context and servlet; the port is not bound until
            // start is called.
            server = createServer(port, servletName, servletClassName);

            server.start();
        } catch (Exception e) {
        	Logger2.logSevere("ApplicationCSPMAgent::setupServer", "Failed to start Http Server message: " + e.getMessage() + ", exiting");
            e.printStackTrace();
            // Status 3 marks a server startup failure, unlike the status 0 used when login fails.
            System.exit(3);
        }

        Logger2.logInfo("ApplicationCSPMAgent::setupServer", "CSPM Agent is on line...");
    }


    private static HttpServer createServer(String port, String servletName,
                                              String servletClassName)
        {
            HttpServer server = new HttpServer();

            SocketListener listener = new SocketListener();
            // A non-numeric port such as "abc" throws NumberFormatException here, which
            // setupServer catches and turns into exit status 3.
            listener.setPort(Integer.parseInt(port));
            // A linger time of 0 closes sockets at once instead of waiting to send buffered data.
            listener.setLingerTimeSecs(0);
            server.addListener(listener);

            HttpContext context = new HttpContext();

            context.setContextPath("/CSPMAgent/*");
            server.addContext(context);
            context.addHandler(new ResourceHandler());

            ServletHandler servletHandler = new ServletHandler();
            context.addHandler(servletHandler);

            // Combined with the context path, a request to /CSPMAgent/CSPMAgentServlet/anything is
            // routed to the servlet class.
            servletHandler.addServlet("cspmagent", "/" + servletName + "/*",
                                      servletClassName);

            return server;
        }


    private static void initAppConfig() {

    	/***
    	 *  Invoking this constructor initializes the configuration settings.
    	 */
    	
		new Configuration(true); 
		
		// The comparison ignores case, so "crypto_type_fips" also matches; this branch only logs.
		if (Configuration.getCryptoType().equalsIgnoreCase("CRYPTO_TYPE_FIPS")){
			Logger2.logInfo("ApplicationCSPMAgent::initAppConfig", "CPA Proxy is in FIPS mode");
		}
    }
    

}
