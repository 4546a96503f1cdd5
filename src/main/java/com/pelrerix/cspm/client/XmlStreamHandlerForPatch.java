/*
 * SAX handler that collects the statusCode, version, fileURL, scheduleDate and useSchedule values
 * of a response into a map keyed by those same tag names, for getResponseValues() after parsing.
 * Other tags are ignored.
 */
package com.pelrerix.cspm.client;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Callback SAX parser for cspm client response.
 *
 */
public final class XmlStreamHandlerForPatch extends DefaultHandler {
    private String currentElement = new String();
    // cache the values with key-value pairs
    private HashMap responseValues = new HashMap();

    // The following methods are from DefaultHandler
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attribs) {
	currentElement = qName;
    }

    /**
     * Only the first text chunk after a start tag is kept, since currentElement is cleared at the
     * end of this method; a repeated tag overwrites its earlier value.
     */
    public final void characters(final char[] ch, final int start, final int length) {
	String value = new String(ch, start, length);
	if (!currentElement.equals("") && currentElement != null) {
	    // All values, including fileURL, are logged unmasked at fine level.
	    Logger2.logFine("XmlStreamHandlerForPatch::characters", "Server returns: "
		    + currentElement + " " + value);
	    if (currentElement.trim().equals("statusCode")) {
		responseValues.put("statusCode", value);
	    } else if (currentElement.trim().equals("version")) {
		responseValues.put("version", value);
	    } else if (currentElement.trim().equals("fileURL")) {
		responseValues.put("fileURL", value);
	    } else if (currentElement.trim().equals("scheduleDate")) {
		responseValues.put("scheduleDate", value);
	    } else if (currentElement.trim().equals("useSchedule")) {
		responseValues.put("useSchedule", value);
	    }
	}
	currentElement = "";
    }

    /**
     * Clearing the tag here means text following a closing tag is not stored under it.
     */
    public final void endElement(final String uri, final String localName, final String qName) {
	currentElement = "";
    }

    public final void endDocument() {
	Logger2.logInfo("XmlStreamHandlerForPatch::endDocument", "Completed XML parsing");
    }

    public final HashMap getResponseValues() {
	return responseValues;
    }
}
