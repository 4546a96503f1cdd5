/*
 * startServer binds a listener to the given address and port and maps
 * /requestScript/retrieveCredentials to this servlet. doGet checks the alias and the shared key,
 * then asks the inherited lookup for the account and writes a reply whatever the outcome. The
 * reply goes out with HTTP 200 in every case, and the result code travels in the body.
 */
package com.pelrerix.cspm.client;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.jetty.servlet.ServletHandler;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.security.BaseSecurityProvider;

/**
 * Remote credential requests: GET
 * /requestScript/retrieveCredentials?aliasName=&lt;alias&gt;&amp;bypassCache=&lt;flag&gt;&amp;contentType=xml
 * on the configured address and port. Callers are not authenticated; the bind address is the
 * only limit. The reply carries the status code, account id and plain password, as
 * &lt;requestresult&gt; XML when contentType is xml and as one line "code accountId password"
 * otherwise.
 */
public class HttpRequestScript extends ScriptService {

	private static final long serialVersionUID = 1L;

	/**
	 * With start false the server comes back configured but not running, and the caller must start
	 * it.
	 */
	public static HttpServer startServer(InetAddress address, int port, boolean start) throws Exception {
		HttpServer server = new HttpServer();
		SocketListener listener = new SocketListener();
		listener.setInetAddress(address);
		listener.setPort(port);
		server.addListener(listener);

		HttpContext context = new HttpContext();
		context.setContextPath("/requestScript/*");
		ServletHandler handler = new ServletHandler();
		handler.addServlet("requestScript", "/retrieveCredentials/*", HttpRequestScript.class.getName());
		context.addHandler(handler);
		server.addContext(context);
		if (start) {
			server.start();
		}
		return server;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String alias = req.getParameter("aliasName");
		String bypass = req.getParameter("bypassCache");
		String code;
		// The literal text "null" is sent when no account is returned, matching the one-line reply
		// format.
		String accountId = "null";
		String password = "null";
		// A missing or empty alias gives 407 and is checked before the lock, and a locked daemon
		// gives 403; neither case reaches the lookup.
		if (alias == null || alias.length() == 0) {
			code = "407";
		} else if (BaseSecurityProvider.getSharedKey() == null) {
			code = "403";
		} else {
			// The caller's remote address serves as both the account's first field and the
			// execution id, and no XML field is requested.
			Account account = new Account(req.getRemoteAddr(), alias, "getAccount", "", "requestScript", "", "", "");
			Account result = lookup(account, bypass, req.getRemoteAddr(), false);
			code = result == null ? "406" : result.getErrorCode();
			// Account id and password are filled in only for code 400; the password arrives under
			// the fixed key and is decrypted to plain text here.
			if (result != null && "400".equals(code)) {
				accountId = result.getAccountID();
				password = CryptoManager.decryptFixedKey(result.getPassword());
			}
		}
		Logger2.logInfo("HttpRequestScript::doGet", "Remote request from " + req.getRemoteAddr() + " for " + alias + ": " + code);

		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		if ("xml".equalsIgnoreCase(req.getParameter("contentType"))) {
			resp.setContentType("text/xml; charset=UTF-8");
			// Values are XML-escaped in the XML form only; the plain line joins them with spaces
			// as they are.
			out.println("<requestresult><errorcode>" + code + "</errorcode><accountid>" + StringEscapeUtils.escapeXml(accountId)
					+ "</accountid><password>" + StringEscapeUtils.escapeXml(password) + "</password></requestresult>");
		} else {
			resp.setContentType("text/plain; charset=UTF-8");
			out.println(code + " " + accountId + " " + password);
		}
		out.flush();
	}
}
