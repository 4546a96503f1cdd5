package com.pelrerix.cspm.client;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class SaxParserHolder {

  private static SAXParser parser;
  private static SAXParserFactory parserFactory;

  /**
   * This constructor is used to assure that the SAX parser is only created once.
   */
  public SaxParserHolder() {
    try {
      if (null == parserFactory) {
        parserFactory = SAXParserFactory.newInstance();
        // Keep the parser from resolving external entities.
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }

      if (null == parser) {
        parser = parserFactory.newSAXParser();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  /**
   * Creates the shared factory and parser if they do not exist yet.
   */
  @SuppressWarnings("unused")
  private static void initParser() {
    try {
      if (null == parserFactory) {
        parserFactory = SAXParserFactory.newInstance();
        // Keep the parser from resolving external entities.
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }

      if (null == parser) {
        parser = parserFactory.newSAXParser();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  public static SAXParser getParser() {
    return parser;
  }

  @SuppressWarnings("unused")
  private static SAXParserFactory getParserFactory() {
    return parserFactory;
  }
}
