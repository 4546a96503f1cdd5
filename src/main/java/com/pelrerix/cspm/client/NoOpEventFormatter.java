package com.pelrerix.cspm.client;

import java.util.HashMap;

/**
 * Event formatter whose execution, architecture, version, command and script appenders append nothing.
 *
 */
public class NoOpEventFormatter extends CSPMAgentService {
    /**
     * Appends nothing.
     */
    @Override
    public final void appendExecutionInfo(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }

    /**
     * Appends nothing.
     */
    @Override
    public final void appendArchInfo(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }

    /**
     * Appends nothing.
     */
    @Override
    public final void appendVersionInfo(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }

    /**
     * Appends nothing.
     */
    @Override
    public final void appendCommandInfo(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }

    /**
     * Appends nothing.
     */
    @Override
    public final void appendScriptInfo(HashMap kvMap, EventInterface ei, StringBuilder sb) {
    }
}
