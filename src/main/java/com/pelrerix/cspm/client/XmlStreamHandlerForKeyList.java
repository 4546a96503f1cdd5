/*
 * SAX handler that collects the text of every errorCode and v element, in document order, into one
 * list that getValues() returns after parsing.
 */
package com.pelrerix.cspm.client;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlStreamHandlerForKeyList extends DefaultHandler {
    private String currentElement = new String();
    // cache the values
    private ArrayList values = new ArrayList();

    public final void startElement(final String uri, final String localName, final String qName, final Attributes attribs) {
	currentElement = qName;
    }

    /**
     * Only the first text chunk after a start tag is taken, since currentElement is cleared at the
     * end; for example <errorCode>0</errorCode><v>a</v><v>b</v> gives [0, a, b].
     */
    public final void characters(final char[] ch, final int start, final int length) {
	String value = new String(ch, start, length);
	if (!currentElement.equals("") && currentElement != null) {
	    Logger2.logFine("XmlStreamHandlerForKeyMgm::characters", "Server returns: "
		    + currentElement + " " + value);
	    if (currentElement.trim().equals("errorCode")) {
		values.add(value);
	    } else if (currentElement.trim().equals("v")) {
		values.add(value);
	    }
	}
	currentElement = "";
    }

    /**
     * Clearing here stops text between elements from being attributed to the element just closed.
     */
    public final void endElement(final String uri, final String localName, final String qName) {
	currentElement = "";
    }

    public final void endDocument() {
	Logger2.logInfo("XmlStreamHandlerForKeyMgm::endDocument", "Completed XML parsing");
    }

    public final ArrayList getValues() {
	return values;
    }
}
