/*
 * Implements the script-service hooks by delegating local-user authentication to CspmClientUtil
 * and leaving script hashes, script paths and script file paths unchanged, unlike
 * NonJniScriptService.
 */
package com.pelrerix.cspm.client;

import javax.servlet.http.HttpServletRequest;

public class ScriptService extends AbstractScriptService {

	private static final long serialVersionUID = -191324660780454217L;

	public ScriptService() {
		super();
	}

	@Override
	protected final boolean authenticateLocalUser(HttpServletRequest req) {
		return CspmClientUtil.authenticateLocalUser(req);
	}
	
	@Override
	protected final String generateScriptHash(String script) {
		return script;
	}

	@Override
	protected final String processScriptPath(String scriptPath) {
		return scriptPath;
	}

	@Override
	protected final String processScriptFilePath(String scriptFilePath) {
		return scriptFilePath;
	}
}
