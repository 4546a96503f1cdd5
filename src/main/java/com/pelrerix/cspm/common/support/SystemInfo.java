package com.pelrerix.cspm.common.support;

import java.util.Map;

/**
 * Every value is read once, during class initialization. Later changes to system properties are
 * not seen here.
 */
public final class SystemInfo {

    /**
     * By comparison to system properties, environment variables are more difficult to change within a running JVM
     */
    public static final Map environment;
    public static final String osName;
    public static final String osArch;
    public static final String osVersion;


    /**
     * Current user name
     */
    public static final String userName;
    /**
     * Current working dir for the JVM Usefull for calculating relative paths
     */
    public static final String userDir;
    /**
     * OS path separator
     */
    public static final String fileSeparator;
    /**
     * For OS specific logic
     */
    public static final boolean isSunOs;
    public static final boolean isWindows;
    private static boolean isOs400;

    
    static {
        // System.getenv returns an unmodifiable map.
        environment = System.getenv();
        osName = System.getProperty("os.name");
        osArch = System.getProperty("os.arch");
        osVersion = System.getProperty("os.version");
        userName = System.getProperty("user.name");
        userDir = System.getProperty("user.dir");
        fileSeparator = System.getProperty("file.separator");

        isSunOs = osName.toLowerCase().startsWith("sun");

        isWindows = osName.toLowerCase().startsWith("win");
    }   // end static

    /**
     * True on HP-UX
     */
    private static boolean isHpUx;
    private static String dataModel;
    /**
     * True when the JVM reports a 64 bit data model (never on HP-UX)
     */
    public static final boolean is64Bit;
    static {
        osName.toLowerCase().startsWith("os/400");
        isHpUx = osName.equalsIgnoreCase("HP-UX");
        dataModel = System.getProperty("sun.arch.data.model");
        // sun.arch.data.model is not set by every JVM; when it is missing the result is false.
        // HP-UX always gives false.
        is64Bit = (isHpUx) ? false : (dataModel != null && dataModel.equals("64"));
    }   // end static

    /**
     * Path of the client config file, from the cspm_client_config_file system property
     */
    public static final String clientConfigFile;
    static {
        clientConfigFile = System.getProperty("cspm_client_config_file");
    }   // end static

    /**
     * The properties used to turn on script logging
     */
    public static final String scriptLoggingEnabled;
    public static final String consoleLoggingEnabled;
    static {
        scriptLoggingEnabled = System.getProperty("enable.script.logging");
        consoleLoggingEnabled = System.getProperty("enable.console.logging");
    }   // end static

    /**
     * Value will be set (not null) when the server is installed, else null
     */
    private static String serverInstallPath;
    /**
     * True when the server install path is set
     */
    public static final boolean isServerInstall;
    static {
        serverInstallPath = System.getProperty("cspm.server.install");
        // Any value of the property, even an empty one, counts as a server install.
        isServerInstall = (serverInstallPath == null) ? false : true;
    }   // end static

    /**
     * Value of the cpa.agent.app system property
     */
    public static final String cpaAgentApp;
    static {
        cpaAgentApp = System.getProperty("cpa.agent.app");
    }   // end static

    /**
     * The catalina.home system property, null if not set
     */
    private static String catalinaHome;
    /**
     * True when a client config file is set
     */
    private static boolean hasClientConfigFile;
    public static final boolean hasCatalinaHome;
    private static boolean hasCpaAgent;
    private static boolean isStandardClassLoader;
    private static boolean classLoaderFlag;
    static {
        catalinaHome = System.getProperty("catalina.home");
        // Static blocks run in source order. This one reads clientConfigFile and cpaAgentApp, so
        // it must stay after the blocks that set them.
        hasClientConfigFile = (clientConfigFile == null) ? false : true;
        hasCatalinaHome = (catalinaHome == null) ? false : true;
        hasCpaAgent = (cpaAgentApp == null) ? false : true;
        String loaderClassName = LoggingConfig.class.getClassLoader().getClass().getCanonicalName();

         if (loaderClassName != null) {
            loaderClassName.equals("org.apache.catalina.loader.StandardClassLoader");
         }
    }   // end static
    /**
     * True when loaded by org.apache.catalina.loader.WebappClassLoader
     */
    public static final boolean isWebappClassLoader;
    static {
        String loaderClassName = LoggingConfig.class.getClassLoader().getClass().getCanonicalName();
        // The loader is compared by class name, so this check works without loading any Tomcat
        // class.
        isWebappClassLoader = (loaderClassName != null && loaderClassName.equals("org.apache.catalina.loader.WebappClassLoader"));
    }   // end static
}
