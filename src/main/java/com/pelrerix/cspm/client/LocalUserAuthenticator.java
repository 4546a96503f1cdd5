package com.pelrerix.cspm.client;

import javax.servlet.http.HttpServletRequest;

import com.pelrerix.cspm.client.crypto.CryptoManager;

public final class LocalUserAuthenticator {
	private CryptoManager digester = null;

	public LocalUserAuthenticator() {
		this.digester = CryptoManager.getNonJniInstance();
	}

	/**
	 * Accepts a request only when the DIGEST header equals CryptoManager.cbcMacFixedKey of the
	 * Configuration.trustString header. That header, read as epoch milliseconds, must also be at most 2
	 * minutes old.
	 */
	private boolean isAuthenticatedRequest(final HttpServletRequest request) {
		final String digest = request.getHeader("DIGEST");
		final String timestamp = request.getHeader(Configuration.trustString);

		if (timestamp != null && digest != null) {
			final String expectedDigest = CryptoManager.cbcMacFixedKey(timestamp);
			if (expectedDigest != null && digest.equals(expectedDigest)) {
				final long now = System.currentTimeMillis();
				// Parsed only after the digest matches. A non-numeric value throws
				// NumberFormatException.
				final long requestTime = Long.parseLong(timestamp);
				// 2 * 60 * 1000 = 120000 ms. A timestamp in the future passes this check.
				if (now > (requestTime + 2 * 60 * 1000)) {
					// expired request
					Logger2.logWarning("CspmClientUtil::authenticateLocalUser", "ct: " + now + ". ut: " + requestTime);
					return false;
				}
				return true;
			} else {
				// digest mismatch; the expected digest is not logged
				Logger2.logWarning("CspmClientUtil::authenticateLocalUser", "hv2: " + (expectedDigest == null ? "null" : "mismatch"));
				return false;
			}
		} else {
			// error - these should be present,
			Logger2.logWarning("CspmClientUtil::authenticateLocalUser", "cs: " + timestamp + ". ha1: " + digest);
			return false;
		}
	}
}
