package com.pelrerix.cspm.client;

import java.util.HashMap;

/**
 * Event provider whose updateCredentials, listAccount, updateServiceCredentials, restartService and
 * getServiceStatus handlers do nothing.
 *
 */
public class NoOpEventFormatter extends CSPMAgentService {
    /**
     * Does nothing.
     */
    @Override
    public final void onUpdateCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }

    /**
     * Does nothing.
     */
    @Override
    public final void onListAccount(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }

    /**
     * Does nothing.
     */
    @Override
    public final void onUpdateServiceCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }

    /**
     * Does nothing.
     */
    @Override
    public final void onRestartService(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }

    /**
     * Does nothing.
     */
    @Override
    public final void onGetServiceStatus(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }
}
