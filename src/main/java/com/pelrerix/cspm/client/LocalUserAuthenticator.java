package com.pelrerix.cspm.client;

import javax.servlet.http.HttpServletRequest;

import com.pelrerix.cspm.client.crypto.CryptoManager;

public final class LocalUserAuthenticator {
	private CryptoManager digester = null;

	public LocalUserAuthenticator() {
		this.digester = CryptoManager.getNonJniInstance();
	}

	/**
	 * Accepts a request only when the DIGEST header equals CryptoManager.encryptValue of the
	 * Configuration.trustString header. That header, read as epoch milliseconds, must also be at most 2
	 * minutes old.
	 */
	private boolean isAuthenticatedRequest(final HttpServletRequest request) {
		final String ha1 = request.getHeader("DIGEST");
		final String cs = request.getHeader(Configuration.trustString);

		if (cs != null && ha1 != null) {
			final String hv2 = CryptoManager.encryptValue(cs);
			if (hv2 != null && ha1.equals(hv2)) {
				final long ct = System.currentTimeMillis();
				// Parsed only after the digest matches. A non-numeric value throws
				// NumberFormatException.
				final long ut = Long.parseLong(cs);
				// 2 * 60 * 1000 = 120000 ms. A timestamp in the future passes this check.
				if (ct > (ut + 2 * 60 * 1000)) {
					// expired request
					Logger2.logWarning("CspmClientUtil::authenticateLocalUser", "ct: " + ct + ". ut: " + ut);
					return false;
				}
				return true;
			} else {
				// digest mismatch; the expected digest is not logged
				Logger2.logWarning("CspmClientUtil::authenticateLocalUser", "hv2: " + (hv2 == null ? "null" : "mismatch"));
				return false;
			}
		} else {
			// error - these should be present,
			Logger2.logWarning("CspmClientUtil::authenticateLocalUser", "cs: " + cs + ". ha1: " + ha1);
			return false;
		}
	}
}
