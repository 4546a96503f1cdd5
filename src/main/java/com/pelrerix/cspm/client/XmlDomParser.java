package com.pelrerix.cspm.client;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Parses an XML stream into a DOM document. External entities are not resolved, as in
 * SaxParserHolder. A stream that does not parse throws an IllegalArgumentException.
 */
public final class XmlDomParser {

  private XmlDomParser() {
  }

  public static Document parse(final InputStream input) {
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return factory.newDocumentBuilder().parse(input);
    } catch (Exception e) {
      throw new IllegalArgumentException("XML parse failed: " + e.getMessage(), e);
    }
  }

  public static Document parseDocument(final InputStream input) {
    return parse(input);
  }
}
