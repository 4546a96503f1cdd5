/*
 * SAX handler that turns a flat server response into a map from field name to text, which
 * getResponseValues() returns after parsing. startElement() remembers the tag, characters() stores
 * its text under a fixed key and then forgets the tag, and endElement() forgets it too. Text
 * outside the listed tags, such as whitespace between elements, is never stored.
 */
package com.pelrerix.cspm.client;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlStreamHandlerForKeyMgm extends DefaultHandler {
    private String currentElement = new String();
    // cache the values with key-value pairs
    private HashMap responseValues = new HashMap();

    // The following methods are from DefaultHandler
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attribs) {
	currentElement = qName;
    }

    /**
     * Only the first characters() call after a start tag is stored, because currentElement is
     * reset at the end; a repeated element overwrites the earlier value.
     */
    public final void characters(final char[] ch, final int start, final int length) {
	String value = new String(ch, start, length);
	if (!currentElement.equals("") && currentElement != null) {
	    // do not write credentials into the log
	    final boolean sensitive = currentElement.trim().equals("password")
		    || currentElement.trim().equals("contentKey")
		    || currentElement.trim().equals("clientToken");
	    // Values of password, contentKey and clientToken are logged as **** instead of their text.
	    Logger2.logFine("XmlStreamHandlerForKeyMgm::characters", "Server returns: "
		    + currentElement + " " + (sensitive ? "****" : value));
	    if (currentElement.trim().equals("errorCode")) {
		responseValues.put("errorCode", value);
	    } else if (currentElement.trim().equals("errorMessage")) {
		responseValues.put("errorMessage", value);
	    } else if (currentElement.trim().equals("commandName")) {
		responseValues.put("commandName", value);
	    } else if (currentElement.trim().equals("eventId")) {
		responseValues.put("eventId", value);
	    } else if (currentElement.trim().equals("eventType")) {
		responseValues.put("eventType", value);
	    } else if (currentElement.trim().equals("contentKey")) {
		responseValues.put("contentKey", value);
	    } else if (currentElement.trim().equals("accountid")) {
		responseValues.put("accountid", value);
	    } else if (currentElement.trim().equals("password")) {
		responseValues.put("password", value);
	    } else if (currentElement.trim().equals("executionUID")) {
		responseValues.put("executionUID", value);
	    } else if (currentElement.trim().equals("scriptAuthorizationID")) {
		responseValues.put("scriptAuthorizationID", value);
	    } else if (currentElement.trim().equals("name")) {
		// Three tags are renamed: name becomes scriptName, filePath becomes scriptFilePath and ID
		// becomes scriptID; every other key matches its tag.
		responseValues.put("scriptName", value);
	    } else if (currentElement.trim().equals("filePath")) {
		responseValues.put("scriptFilePath", value);
	    } else if (currentElement.trim().equals("ID")) {
		responseValues.put("scriptID", value);
	    } else if (currentElement.trim().equals("pollServer")) {
		responseValues.put("pollServer", value);
	    } else if (currentElement.trim().equals("clientToken")) {
		responseValues.put("clientToken", value);
	    }
	}
	currentElement = "";
    }

    public final void endElement(final String uri, final String localName, final String qName) {
	currentElement = "";
    }

    public final void endDocument() {
	Logger2.logInfo("XmlStreamHandlerForKeyMgm::endDocument", "Completed XML  parsing");
    }

    /**
     * Call after parsing has finished; the map is the handler's own field, so parsing again with
     * the same handler adds to it.
     */
    public final HashMap getResponseValues() {
	return responseValues;
    }
}
