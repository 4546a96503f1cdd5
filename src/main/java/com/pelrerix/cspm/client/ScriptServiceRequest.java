/*
 * Gives AbstractDaemonClient an account, set before use, and the fixed request path
 * RequestServer/ScriptService.
 */
package com.pelrerix.cspm.client;

public final class ScriptServiceRequest extends AbstractDaemonClient {

    public ScriptServiceRequest(Account account) {
        super();
        this.account = account;
    }

    @Override
    protected final String getRequestPath() {
        return "RequestServer/ScriptService";
    }
}
