package com.pelrerix.cspm.server.app;

import java.util.Collections;
import java.util.Enumeration;

import com.pelrerix.cspm.errors.ErrorMessageBundle;

/**
 * The message bundle CspmException loads. It holds no texts of its own, so a key is reported as
 * itself and a code as "Error code" followed by the number.
 */
public class MessageResource extends ErrorMessageBundle {

    @Override
    public String getErrorMessage(int code) {
        return "Error code " + code;
    }

    @Override
    protected Object handleGetObject(String key) {
        return key;
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.emptyEnumeration();
    }
}
