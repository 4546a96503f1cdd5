package com.pelrerix.cspm.common.support;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The java.util.logging logger shared by the support and security classes, and whether its finer
 * levels are on (read once, when the class initializes).
 */
public final class LoggingConfig {

    private static final Logger logger = Logger.getLogger("com.pelrerix.cspm");

    public static final boolean fineLoggable = logger.isLoggable(Level.FINE);
    public static final boolean finerLoggable = logger.isLoggable(Level.FINER);

    public static Logger getLogger() {
        return logger;
    }
}
