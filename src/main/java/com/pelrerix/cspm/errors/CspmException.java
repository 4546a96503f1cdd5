package com.pelrerix.cspm.errors;

import java.text.MessageFormat;
import java.util.ResourceBundle;

// Exception carrying a numeric error code; messages can be resolved from the message resource bundle.
public final class CspmException extends Exception {

    private static final String MESSAGE_BUNDLE_NAME = "com.pelrerix.cspm.server.app.MessageResource";
    /**
     * The bundle is loaded once when the class initializes. A missing bundle, or one that is not
     * an ErrorMessageBundle, makes class initialization fail, and after that no constructor can
     * run.
     */
    private static final ErrorMessageBundle messageBundle = (ErrorMessageBundle) ResourceBundle.getBundle(MESSAGE_BUNDLE_NAME);
    /**
     * Keep this value unchanged so that serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 7237467647384152334L;
    /**
     * This defaults to 0 for every constructor that does not assign it.
     */
    private int errorCode;
    private String detail;
    private String[] arguments;

    /**
     * Instantiates a new CSMP exception.
     */
    public CspmException() {
    }

    /**
     * Instantiates a new CSMP exception.
     *
     * @param message
     *            the detail message
     */
    public CspmException(final String message) {
        super(message);
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     * @param message
     *            the detail message
     */
    public CspmException(final int errorCode, final String message) {
        // A call with an int and a String picks this constructor over the varargs one, so the text
        // is used as the message and no bundle lookup happens.
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     * @param message
     *            the detail message
     * @param detail
     *            the string of details
     */
    private CspmException(final int errorCode, final String message,
                          final String detail) {
        super(message);
        this.errorCode = errorCode;
        this.detail = detail;
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     * @param message
     *            the detail message
     * @param detail
     *            the string of details
     * @param arguments
     *            the arguments of the error message
     */
    private CspmException(final int errorCode, final String message,
                          final String detail, final String[] arguments) {
        super(message);
        this.errorCode = errorCode;
        this.detail = detail;
        this.arguments = arguments;
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     * @param message
     *            the detail message
     * @param detail
     *            the string of details
     * @param arguments
     *            the arguments of the error message
     * @param cause
     *            the cause( which is saved for later retrieval by the getCause(
     *            ) method)
     */
    private CspmException(final int errorCode, final String message,
                          final String detail, final String[] arguments, final Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.detail = detail;
        this.arguments = arguments;
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param cause
     *            the cause( which is saved for later retrieval by the getCause(
     *            ) method)
     */
    public CspmException(final Throwable cause) {
        // No code is set, so errorCode stays 0. Throwable fills the message from the cause's
        // toString.
        super(cause);
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     * @param message
     *            the detail message
     * @param cause
     *            the cause( which is saved for later retrieval by the getCause(
     *            ) method)
     */
    private CspmException(final int errorCode, final String message,
                          final Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;

    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *              the error code
     * @param cause
     *              the cause( which is saved for later retrieval by the getCause( ) method)
     * @param args
     *              the arguments formatted into the message of the error code
     */
    private CspmException(final int errorCode, final Throwable cause,
                          final Object... args) {
        // Called with no extra arguments, varargs passes an empty array rather than null, so
        // MessageFormat still runs. Quotes and braces in the pattern are then interpreted, not
        // shown as written. For example, the pattern "{0} failed" with args {"x"} gives "x
        // failed".
        super( (
                args != null) ? MessageFormat.format(messageBundle.getErrorMessage(errorCode), args)
                        : messageBundle.getErrorMessage(errorCode), cause);
        this.errorCode = errorCode;

    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     * @param args
     *            the arguments formatted into the message of the error code
     */
    private CspmException(final int errorCode, final Object... args) {
        // This follows the same varargs rule as above: only an explicit null skips MessageFormat.
        super( (
                args != null) ? MessageFormat.format(messageBundle.getErrorMessage(errorCode), args)
                        : messageBundle.getErrorMessage(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param key
     *            message key in the message resource bundle
     * @param args
     *            the arguments formatted into the message of the key
     * @param cause
     *            the cause( which is saved for later retrieval by the getCause(
     *            ) method)
     */
    private CspmException(final int errorCode, final String key,
                          final Object[] args, final Throwable cause) {
        // Unlike the varargs constructors, an empty array also skips MessageFormat here, so the
        // bundle text is used exactly as written.
        super( (
                args != null) && (args.length != 0) ? MessageFormat
                        .format(messageBundle.getString(key), args) : messageBundle.getString(key), cause);
        this.errorCode = errorCode;

    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     * @param key
     *            message key in the message resource bundle
     * @param args
     *            the arguments formatted into the message of the key
     */
    private CspmException(final int errorCode, final String key,
                          final Object[] args) {
        super( (
                args != null) && (args.length != 0) ? MessageFormat
                        .format(messageBundle.getString(key), args) : messageBundle.getString(key));
        this.errorCode = errorCode;
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param key
     *            message key in the message resource bundle
     * @param args
     *            the arguments formatted into the message of the key
     */
    private CspmException(final String key, final Object[] args) {
        // No code is set here, so errorCode stays 0.
        super( (
                args != null) && (args.length != 0) ? MessageFormat
                        .format(messageBundle.getString(key), args) : messageBundle.getString(key));
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     * @param cause
     *            the cause( which is saved for later retrieval by the getCause(
     *            ) method)
     */
    private CspmException(final int errorCode, final Throwable cause) {
        // The bundle message is used as written, so any {0}-style placeholders stay literal.
        super(messageBundle.getErrorMessage(errorCode), cause);
        this.errorCode = errorCode;
    }

    /**
     * Instantiates a new CSPM exception.
     *
     * @param errorCode
     *            the error code
     */
    private CspmException(final int errorCode) {
        super(messageBundle.getErrorMessage(errorCode));

        this.errorCode = errorCode;
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    private int getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the error code.
     *
     * @param errorCode
     *            the new error code
     */
    private void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Gets the string of details.
     *
     * @return the string of details
     */
    private String getDetail() {
        return this.detail;
    }

    /**
     * Sets the string of details.
     *
     * @param detail
     *            the new string of details
     */
    private void setDetail(final String detail) {
        this.detail = detail;
    }

    /**
     * Gets the arguments of the error message.
     *
     * @return the arguments of the error message
     */
    private String[] getArguments() {
        // This returns the stored array itself, so changes made by the caller show up in this
        // exception.
        return this.arguments;
    }

    /**
     * Sets the arguments of the error message.
     *
     * @param arguments
     *            the new arguments of the error message
     */
    private void setArguments(final String[] arguments) {
        // The array reference is kept, not copied.
        this.arguments = arguments;
    }

}
