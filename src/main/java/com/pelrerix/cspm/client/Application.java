package com.pelrerix.cspm.client;

import java.security.SecureRandom;

/**
 * This is an abstract version of the applications that starts the system
 * according to the user data. Currently used for <tt>CSPM</tt> Client, and
 * <tt>CSPM</tt> Client Agent.
 * 
 * 
 */
public abstract class Application {

    static {
	// Runs once when the first subclass is loaded. setSeed adds the time to the generator's seed
	// rather than replacing it.
	synchronized (Application.class) {
	    final SecureRandom random = new SecureRandom();
	    random.setSeed(System.currentTimeMillis());
	}
    }

    /**
     * The application will start based on the defined params of the instance.
     */
    public abstract void start();
}
