/*
 * Picks the Application subclass to run from the configured application type and instantiates it
 * through its no-argument constructor.
 */
package com.pelrerix.cspm.client;

import java.util.HashMap;

/**
 * Responsible for loading the appropriate application: <tt>ApplicationCSPM</tt>
 * for the application type <tt>cspm</tt> and <tt>CSPMAgentServer</tt> for
 * <tt>cspm_agent</tt>.
 * 
 * 
 */
public final class ApplicationLoader {
    private static String applicationType;
    private static Object lock = new Object();

    /**
     * Maps "cspm" and "cspm_agent" to their Application classes; any other type has no entry.
     */
    private static final HashMap applicationClasses;

    static {
	applicationClasses = new HashMap();
	applicationClasses.put("cspm", ApplicationCSPM.class);
	applicationClasses.put("cspm_agent", CSPMAgentServer.class);
    }

    /**
     * Constructing a loader reads the type from configuration; createApplication() uses whatever
     * type was last set.
     */
    public ApplicationLoader() {
	initConfiguration();
    }

    public static Application createApplication() throws IllegalAccessException, InstantiationException {
	Class appClass = (Class) applicationClasses.get(applicationType);
	// An unknown or unset type, for example "agent" or null, prints a message and exits with
	// status 0.
	if (appClass == null) {
	    System.out.println("Failed to load class for application type: "
		    + applicationType + ". Exiting...");
	    System.exit(0);
	}
	return (Application) appClass.newInstance();
    }

    private static void initConfiguration() {
	new Configuration(true);
	applicationType = Configuration.getApplicationType();
    }

    public static String getApplicationType() {
	return applicationType;
    }

    public static void setApplicationType(final String applicationType) {
	synchronized (lock) {
	    ApplicationLoader.applicationType = applicationType;
	}
    }

}
