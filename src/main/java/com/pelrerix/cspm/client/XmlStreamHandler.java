package com.pelrerix.cspm.client;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Callback SAX parser for cspm client response. The parser sets the account
 * fields to the values returned from the server.
 * 
 */
public final class XmlStreamHandler extends DefaultHandler {
    /**
     * Name of the element whose text is expected next; empty between elements.
     */
    private String currentElement = new String();
    private Account account; // the credential object to be populated.

    public XmlStreamHandler(final Account account) {
	this.account = account;
	if (this.account == null) {
	    Logger2.logSevere("XmlStreamHandler::XmlSteamHandler", "Null Account");
	}
    }

    // The following methods are from DefaultHandler
    /**
     * Remember the name of the element being read.
     */
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attribs) {
	currentElement = qName;
    }

    /**
     * Populate the credential object with response data.
     */
    public final void characters(final char[] ch, final int start, final int length) {
	final String value = new String(ch, start, length);
	// Text outside an open element, such as whitespace between tags, is ignored.
	if (!currentElement.equals("") && currentElement != null) {
	    // do not write credentials into the log
	    final boolean sensitive = currentElement.trim().equals("password")
		    || currentElement.trim().equals("contentKey");
	    Logger2.logFine("XmlStreamHandler::characters", "Server returns: "
		    + currentElement + " " + (sensitive ? "****" : value));
	    if (currentElement.trim().equals("accountid")) {
		account.setAccountID(value);
	    } else if (currentElement.trim().equals("password")) {
		account.setPassword(value);
	    } else if (currentElement.trim().equals("cacheAllow")) {
		account.setCacheAllow(value);
	    } else if (currentElement.trim().equals("cacheExpiry")) {
		account.setExpiryDateTime(value);
	    } else if (currentElement.trim().equals("errorCode")) {
		account.setErrorCode(value);
	    } else if (currentElement.trim().equals("executionUID")) {
		account.setExecutionId(value);
	    } else if (currentElement.trim().equals("checkExecutionID")) {
		account.setCheckExecutionId(value);
	    } else if (currentElement.trim().equals("checkPath")) {
		account.setCheckScriptPath(value);
	    } else if (currentElement.trim().equals("timeStamp")) {
		account.setTimeStamp(value);
	    } else if (currentElement.trim().equals("contentKey")) {
		account.setContentKey(value);
	    } else if (currentElement.trim().equals("scriptAuthorizationID")) {
		account.setScriptAuthorizationID(value);
	    } else if (currentElement.trim().equals("scriptPath")) {
		account.setScriptPath(value);
	    } else if (currentElement.trim().equals("scriptHash")) {
		account.setScriptHash(value);
	    } else if (currentElement.trim().equals("checkHash")) {
		account.setCheckScriptHash(value);
	    }
	}
	// Only the first characters call after a start tag is applied; later text chunks for the same
	// element are ignored.
	currentElement = "";
    }

    public final void endElement(final String uri, final String localName, final String qName) {
	currentElement = "";
    }

    public final void endDocument() {
	// Only a "400" response keeps its password; any other error code leaves the literal string
	// "null".
	if (!account.getErrorCode().equals("400")) {
	    account.setPassword("null");
	}
	Logger2.logInfo("XmlStreamHandler::endDocument", "Completed XML parsing");
    }

    public final Account getAccount() {
	return account;
    }

    /**
     * Determine if the cached credential has expired.
     * 
     * @return true if the expiry date is missing or has passed.
     */
    private static boolean isCacheExpired(final Account account) {
        Logger2.logFine("XmlStreamHandler::isCacheExpired", "Check for account: "
                + account.getAccountID() + "the expiry date "
                + account.getExpiryDateTime());
        // Expiry Date can be null when server is expecting no caching
        final String expiryDate = account.getExpiryDateTime();
        // Expiry is compared as text, so the order is correct only when both strings use the same
        // fixed-width, most-significant-first layout. An expiry equal to now still counts as
        // valid.
        if (!expiryDate.equals("null")
                && expiryDate.compareTo((CspmClientUtil.currentDateTimeString())) >= 0) {
            return false;
        }
        return true;
    }
}
