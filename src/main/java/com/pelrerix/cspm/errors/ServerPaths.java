/*
 * Builds the server's directory and file paths from one install home, computing each on first
 * request and caching it in a static field that is never reset. The home comes from the
 * CSPM_SERVER_HOME environment variable or a per-platform default. Config and lib sit under its
 * cspmserver folder, module folders under cspmserver_modules, and the Tomcat tree under
 * cspmserver_thirdparty/tomcat unless CATALINA_HOME overrides it on Windows. Home-based
 * directories end with a separator and Tomcat-based ones do not, so their children prepend one.
 * Only configDir is public, and no locking guards the caches.
 */
package com.pelrerix.cspm.errors;

import com.pelrerix.cspm.common.support.SystemInfo;

public final class ServerPaths
{

    /**
     * Read only while home is still uncached; changing the variable after the first lookup has no
     * effect.
     */
    private static String cspmHomeKey    = "CSPM_SERVER_HOME";
    /**
     * Consulted only on Windows, by tomcatDir.
     */
    private static String catalinaHomeKey    = "CATALINA_HOME";

    /**
     * Cache for resolveHome; most path methods build on it, directly or through another cached
     * path.
     */
    private static String home = null;
    private static String serverHome = null;


    private static String configDir = null;
    private static String configXmlPath = null;
    private static String loggingXmlPath = null;
    private static String authenticationXmlPath = null;
    private static String authorizationXmlPath = null;
    private static String encryptionXmlPath = null;
    private static String systemConfigPath = null;

    private static String libDir = null;

    private static String modulesDir = null;
    private static String authenticationModulesDir = null;
    private static String authorizationModulesDir = null;
    private static String cryptoDir = null;
    private static String reportsDir = null;
    private static String serverPatchesDir = null;
    private static String targetApplicationsDir = null;
    private static String viewPasswordDir = null;

    private static String thirdPartyDir = null;
    private static String tomcatDir = null;
    private static String tomcatConfDir = null;
    private static String tomcatLogsDir = null;

    private static String webappsDir = null;
    private static String cspmWebappDir = null;
    private static String caNimSmDir = null;
    private static String caNimUmDir = null;
    private static String webInfDir = null;
    private static String cspmWebInfDir = null;
    private static String faceletsDir = null;
    private static String includesDir = null;
    private static String webInfLibDir = null;
    private static String serverXmlPath = null;


    private static String cspmWarPath = null;
    private static String caNimSmWarPath = null;
    private static String caNimUmWarPath = null;


    /**
     * Returns the cached home if it is set. Any Throwable from the environment lookup is treated
     * as an unset variable, which selects the platform default. A set value has every double quote
     * removed and gets a trailing separator if it lacks one, so on a host whose separator is / a
     * quoted /srv/cspm becomes /srv/cspm/, and an empty value becomes just the separator.
     */
    private static String resolveHome()
    {
        if (home != null)
            return home;

        String envValue = null;

        try
        {
            envValue = (String) SystemInfo.environment.get(cspmHomeKey);
        }
        catch (Throwable t)
        {
            envValue = null;
        }

        if (envValue == null)
        {
            // Both defaults already end with a separator, so they skip the check below and are
            // cached as they are.
            home = SystemInfo.isWindows ? "C:\\Program Files\\Pelrerix\\CSPM\\" : "/opt/pelrerix/";
            return home;
        }

        StringBuilder builder = new StringBuilder();
        envValue = envValue.replaceAll("\"", "");
        if (!envValue.endsWith(SystemInfo.fileSeparator))
        {
            envValue = envValue + SystemInfo.fileSeparator;
        }
        builder.append(envValue);

        home = builder.toString();

        return home;
    }

    private static String serverHomeDir()
    {
        if (serverHome == null)
        {
            // With home /opt/pelrerix/ this gives /opt/pelrerix/cspmserver/, and configDir then
            // gives /opt/pelrerix/cspmserver/config/.
            serverHome = resolveHome() + "cspmserver" + SystemInfo.fileSeparator;
        }

        return serverHome;
    }

    /**
     * The only public method; its first call also fills the serverHome and home caches, and the
     * config file paths below append bare file names to its result.
     */
    public static String configDir()
    {
        if (configDir == null)
        {
            configDir = serverHomeDir() + "config" + SystemInfo.fileSeparator;
        }

        return configDir;
    }

    /**
     * Each config file path is configDir plus a file name with no extra separator, since configDir
     * already ends with one.
     */
    private static String configXmlPath()
    {
        if (configXmlPath == null)
        {
            configXmlPath = configDir() + "config.xml";
        }

        return configXmlPath;
    }

    private static String loggingXmlPath()
    {
        if (loggingXmlPath == null)
        {
            loggingXmlPath = configDir() + "logging.xml";
        }

        return loggingXmlPath;
    }

    private static String authenticationXmlPath()
    {
        if (authenticationXmlPath == null)
        {
            authenticationXmlPath = configDir() + "authentication.xml";
        }

        return authenticationXmlPath;
    }

    private static String authorizationXmlPath()
    {
        if (authorizationXmlPath == null)
        {
            authorizationXmlPath = configDir() + "authorization.xml";
        }

        return authorizationXmlPath;
    }

    private static String encryptionXmlPath()
    {
        if (encryptionXmlPath == null)
        {
            encryptionXmlPath = configDir() + "encryption.xml";
        }

        return encryptionXmlPath;
    }

    private static String systemConfigPath()
    {
        if (systemConfigPath == null)
        {
            systemConfigPath = configDir() + "systemConfiguration.properties";
        }

        return systemConfigPath;
    }

    /**
     * Sits beside config under cspmserver, giving /opt/pelrerix/cspmserver/lib/ with the
     * non-Windows default home.
     */
    private static String libDir()
    {
        if (libDir == null)
        {
            libDir = serverHomeDir() + "lib" + SystemInfo.fileSeparator;
        }
        return libDir;
    }


    /**
     * Built from home rather than serverHome, so modules sit beside cspmserver instead of inside
     * it; with the non-Windows default home, cryptoDir gives
     * /opt/pelrerix/cspmserver_modules/crypto/.
     */
    private static String modulesDir()
    {
        if (modulesDir == null)
        {
            modulesDir = resolveHome() + "cspmserver_modules" + SystemInfo.fileSeparator;
        }
        return modulesDir;
    }

    private static String authenticationModulesDir()
    {
        if (authenticationModulesDir == null)
        {
            authenticationModulesDir = modulesDir() + "authentication" + SystemInfo.fileSeparator;
        }

        return authenticationModulesDir;
    }

    private static String authorizationModulesDir()
    {
        if (authorizationModulesDir == null)
        {
            authorizationModulesDir = modulesDir() + "authorization" + SystemInfo.fileSeparator;
        }

        return authorizationModulesDir;
    }

    private static String cryptoDir()
    {
        if (cryptoDir == null)
        {
            cryptoDir = modulesDir() + "crypto" + SystemInfo.fileSeparator;
        }
        return cryptoDir;
    }

    private static String reportsDir()
    {
        if (reportsDir == null)
        {
            reportsDir = modulesDir() + "reports" + SystemInfo.fileSeparator;
        }
        return reportsDir;
    }

    private static String serverPatchesDir()
    {
        if (serverPatchesDir == null)
        {
            serverPatchesDir = modulesDir() + "serverPatches" + SystemInfo.fileSeparator;
        }
        return serverPatchesDir;
    }

    private static String targetApplicationsDir()
    {
        if (targetApplicationsDir == null)
        {
            targetApplicationsDir = modulesDir() + "targetapplications" + SystemInfo.fileSeparator;
        }
        return targetApplicationsDir;
    }

    private static String viewPasswordDir()
    {
        if (viewPasswordDir == null)
        {
            viewPasswordDir = modulesDir() + "viewPassword" + SystemInfo.fileSeparator;
        }
        return viewPasswordDir;
    }

    /**
     * Uses the same expression that tomcatDir writes into this cache when it runs first, so either
     * call order yields the same value.
     */
    private static String thirdPartyDir()
    {
        if (thirdPartyDir == null)
        {
            thirdPartyDir = resolveHome() + "cspmserver_thirdparty" + SystemInfo.fileSeparator;
        }
        return thirdPartyDir;
    }

    /**
     * On Windows, a non-blank CATALINA_HOME is trimmed, stripped of double quotes and cached
     * without a trailing separator, and the bundled folder is skipped. Unlike resolveHome, this
     * lookup has no Throwable guard. Otherwise the method fills the thirdPartyDir cache if it is
     * empty and appends tomcat.
     */
    private static String tomcatDir()
    {
        if (tomcatDir == null)
        {

            // On Windows, CATALINA_HOME takes precedence over the bundled Tomcat
            if (SystemInfo.isWindows)
            {
                String catalinaHome = (String) SystemInfo.environment.get(catalinaHomeKey);
                if (catalinaHome != null && !catalinaHome.trim().isEmpty())
                {
                    catalinaHome = catalinaHome.trim().replaceAll("\"", "");
                    tomcatDir = catalinaHome;
                    return tomcatDir;
                }
            }

            StringBuilder builder = new StringBuilder();
            // Fills the shared cache directly instead of calling thirdPartyDir, with the same
            // value.
            if (thirdPartyDir == null)
            {
                thirdPartyDir = resolveHome() + "cspmserver_thirdparty" + SystemInfo.fileSeparator;
            }
            builder.append(thirdPartyDir);
            builder.append("tomcat");
            // With the default home on a non-Windows host this is
            // /opt/pelrerix/cspmserver_thirdparty/tomcat.
            tomcatDir = builder.toString();
        }


        return tomcatDir;
    }

    /**
     * tomcatDir has no trailing separator, so one is inserted before conf; with CATALINA_HOME set
     * to C:\tomcat on Windows, this gives C:\tomcat\conf.
     */
    private static String tomcatConfDir()
    {
        if (tomcatConfDir == null)
        {
            tomcatConfDir = tomcatDir() + SystemInfo.fileSeparator + "conf";
        }

        return tomcatConfDir;
    }

    private static String tomcatLogsDir()
    {
        if (tomcatLogsDir == null)
        {
            tomcatLogsDir = tomcatDir() + SystemInfo.fileSeparator + "logs";
        }

        return tomcatLogsDir;
    }

    /**
     * Parent of the three web application folders and of the .war archives built next to them.
     */
    private static String webappsDir()
    {
        if (webappsDir == null)
        {
            webappsDir = tomcatDir() + SystemInfo.fileSeparator + "webapps";
        }
        return webappsDir;
    }

    private static String cspmWebappDir()
    {
        if (cspmWebappDir == null)
        {
            cspmWebappDir = webappsDir() + SystemInfo.fileSeparator + "cspm";
        }

        return cspmWebappDir;
    }

    private static String caNimSmDir()
    {
        if (caNimSmDir == null)
        {
            caNimSmDir = webappsDir() + SystemInfo.fileSeparator + "ca-nim-sm";
        }

        return caNimSmDir;
    }

    private static String caNimUmDir()
    {
        if (caNimUmDir == null)
        {
            caNimUmDir = webappsDir() + SystemInfo.fileSeparator + "ca-nim-um";
        }

        return caNimUmDir;
    }

    /**
     * The WEB-INF folder of the cspm web application; cspmWebInfDir, faceletsDir, includesDir and
     * webInfLibDir each append one more name to it.
     */
    private static String webInfDir()
    {
        if (webInfDir == null)
        {
            webInfDir = cspmWebappDir() + SystemInfo.fileSeparator + "WEB-INF";
        }

        return webInfDir;
    }

    private static String cspmWebInfDir()
    {
        if (cspmWebInfDir == null)
        {
            cspmWebInfDir = webInfDir() + SystemInfo.fileSeparator + "cspm";
        }

        return cspmWebInfDir;
    }

    private static String faceletsDir()
    {
        if (faceletsDir == null)
        {
            faceletsDir = webInfDir() + SystemInfo.fileSeparator + "facelets";
        }

        return faceletsDir;
    }

    private static String includesDir()
    {
        if (includesDir == null)
        {
            includesDir = webInfDir() + SystemInfo.fileSeparator + "includes";
        }

        return includesDir;
    }

    private static String webInfLibDir()
    {
        if (webInfLibDir == null)
        {
            webInfLibDir = webInfDir() + SystemInfo.fileSeparator + "lib";
        }

        return webInfLibDir;
    }

    /**
     * If tomcatConfDir is still empty, fills it with the same formula that tomcatConfDir uses,
     * then appends a separator and server.xml. With the non-Windows default home this gives
     * /opt/pelrerix/cspmserver_thirdparty/tomcat/conf/server.xml.
     */
    private static String serverXmlPath()
    {
        if (serverXmlPath == null)
        {
            StringBuilder builder = new StringBuilder();
            if (tomcatConfDir == null)
                tomcatConfDir = tomcatDir() + SystemInfo.fileSeparator + "conf";
            builder.append(tomcatConfDir);
            builder.append(SystemInfo.fileSeparator);
            builder.append("server.xml");
            serverXmlPath = builder.toString();
        }

        return serverXmlPath;
    }

    /**
     * Appends .war directly to the webapp folder path, which has no trailing separator, so the
     * archive sits beside the folder: .../webapps/cspm becomes .../webapps/cspm.war.
     */
    private static String cspmWarPath()
    {
        if (cspmWarPath == null)
        {
            StringBuilder builder = new StringBuilder();

            builder.append(cspmWebappDir());

            builder.append(".war");

            cspmWarPath = builder.toString();
        }

        return cspmWarPath;
    }

    /**
     * If caNimSmDir is empty, fills it with the same formula that caNimSmDir uses, then appends
     * .war, giving webapps/ca-nim-sm.war under the Tomcat directory.
     */
    private static String caNimSmWarPath()
    {
        if (caNimSmWarPath == null)
        {
            StringBuilder builder = new StringBuilder();

            if (caNimSmDir == null)
                caNimSmDir = webappsDir() + SystemInfo.fileSeparator + "ca-nim-sm";
            builder.append(caNimSmDir);

            builder.append(".war");

            caNimSmWarPath = builder.toString();
        }

        return caNimSmWarPath;
    }

    /**
     * Follows the same pattern for ca-nim-um, yielding webapps/ca-nim-um.war under the Tomcat
     * directory.
     */
    private static String caNimUmWarPath()
    {
        if (caNimUmWarPath == null)
        {
            StringBuilder builder = new StringBuilder();

            if (caNimUmDir == null)
                caNimUmDir = webappsDir() + SystemInfo.fileSeparator + "ca-nim-um";
            builder.append(caNimUmDir);

            builder.append(".war");

            caNimUmWarPath = builder.toString();
        }

        return caNimUmWarPath;
    }
}
