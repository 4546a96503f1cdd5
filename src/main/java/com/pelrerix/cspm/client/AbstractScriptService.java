package com.pelrerix.cspm.client;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.pelrerix.cspm.common.security.BaseSecurityProvider;

/**
 * The local script service. A GET with the ClientAuthData header unlocks the daemon (see
 * ClientAuthenticator): 200 when the shared key is set from it, 406 when it cannot be decoded,
 * 304 when the daemon is already unlocked. Any other GET asks for a credential: the caller is
 * checked with authenticateLocalUser, the account is served from the cache unless bypassed,
 * otherwise from the credential server, and the reply is one line, "code accountId password xml",
 * with password and xml under the fixed key and "null" for a missing value. A caller that fails
 * the check gets 401, and a daemon that is still locked answers 403.
 */
public abstract class AbstractScriptService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public AbstractScriptService() {
		super();
	}

	protected abstract boolean authenticateLocalUser(HttpServletRequest req);

	protected abstract String generateScriptHash(String script);

	protected abstract String processScriptPath(String scriptPath);

	protected abstract String processScriptFilePath(String scriptFilePath);

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String auth = req.getHeader("ClientAuthData");
		if (auth != null) {
			unlock(auth, resp);
			return;
		}

		String reply;
		if (!authenticateLocalUser(req)) {
			Logger2.logWarning("AbstractScriptService::doGet", "Script request refused, digest check failed");
			reply = "401 null null null";
		} else if (BaseSecurityProvider.getSharedKey() == null) {
			Logger2.logWarning("AbstractScriptService::doGet", "Script request refused, client daemon not yet authenticated");
			reply = "403 null null null";
		} else {
			String executionId = req.getParameter("executionUID");
			String bypassFlg = req.getParameter("bypassFlg");
			Account account = new Account(executionId, req.getParameter("targetServerAlias"),
					req.getParameter("commandName"), processScriptPath(req.getParameter("scriptPath")),
					req.getParameter("scriptName"), processScriptFilePath(req.getParameter("scriptFilePath")),
					generateScriptHash(req.getParameter("scriptHash")), req.getParameter("scriptStat"));
			Account result = lookup(account, bypassFlg, executionId, Boolean.parseBoolean(req.getParameter("getXMLIndicator")));
			if (result == null) {
				reply = "406 null null null";
			} else {
				reply = result.getErrorCode() + " " + result.getAccountID() + " " + result.getPassword() + " "
						+ result.getXMLField();
			}
		}
		resp.setContentType("text/plain; charset=UTF-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		out.println(reply);
		out.flush();
	}

	/**
	 * Asks for the account with a getAccount event from this service (xml: whether the XML field
	 * is wanted too).
	 */
	protected final Account lookup(Account account, String bypassFlg, String executionId, boolean xml) {
		account.setBypassFlg(bypassFlg);
		ClientEvent event = new ClientEvent(this);
		event.setEventName("getAccount");
		event.setAccount(account);
		event.setXmlRequested(xml);
		return retrieveAccount(event, account, bypassFlg, executionId);
	}

	/**
	 * The cached account unless bypassFlg is "true", otherwise the account from the credential
	 * server. Null while the daemon has not logged in yet.
	 */
	protected Account retrieveAccount(ClientEvent event, Account account, String bypassFlg, String executionId) {
		if (!Boolean.parseBoolean(bypassFlg)) {
			Account cached = AccountCache.getInstance().getAccount(account, event.isXmlRequested(), executionId);
			if (cached != null) {
				Logger2.logInfo("AbstractScriptService::retrieveAccount", "Served from cache: " + account.getTargetAlias());
				return cached;
			}
		}
		return EventDispatcher2.getInstance().lookupAccount(event, executionId);
	}

	private static void unlock(String auth, HttpServletResponse resp) {
		if (BaseSecurityProvider.getSharedKey() != null) {
			resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return;
		}
		String password = CSPMAgentServlet.decodeAuthData(auth, "CSPM_CLIENT_HOME");
		if (password == null) {
			resp.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
			return;
		}
		BaseSecurityProvider.setSharedKey(password.getBytes());
		Logger2.logInfo("AbstractScriptService::unlock", "Client daemon authenticated");
		resp.setStatus(HttpServletResponse.SC_OK);
	}
}
