package com.pelrerix.cspm.errors;

import java.util.ResourceBundle;

/**
 * A message bundle that also resolves the numeric codes of ErrorCodes to their messages.
 */
public abstract class ErrorMessageBundle extends ResourceBundle {

    public abstract String getErrorMessage(int code);
}
