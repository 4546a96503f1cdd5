/*
 * Turns XML messages from the server into a HashMap that callers read through getResults.
 * parseEvent reads a single event: fixed top-level fields plus name/value pairs from
 * commandParameters, with service, serviceToUpdate and task collected into lists.
 * parseStatusResponse reads status and error fields, then passes the text of the first content
 * element to parseEvents, which re-parses it as a list of event maps. collapseCacheEvents then
 * folds the cache-related events in that list into one cleanupCache entry. Both parse methods read
 * the stream given to the constructor and write into the same results map, and the remaining
 * static helpers are string, list and gzip utilities.
 */
package com.pelrerix.cspm.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for parsing an XML string containing a single event
 * for execution by CPA.
 * 
 */
public class EventXmlParser {

  /**
   * Parameter names whose values accumulate into lists; each string is used both to match a
   * parameter name and as the results key for its list.
   */
  private static String serviceToUpdateKey = "serviceToUpdate";
  private static String serviceKey = "service";
  private static String taskKey = "task";

  // This member will contain the HashMap of XML element values.
  private HashMap results;

  // This member is the XML in the form of an InputStream.
  private InputStream input;

  private static String listSeparator = ",";

  /**
   * Stores the stream and starts an empty results map; nothing is read until parseEvent or
   * parseStatusResponse is called, and both read this same stream and write into the same map, so
   * calling both merges their keys.
   */
  public EventXmlParser(InputStream input) {
    results = new HashMap();
    this.input = input;
  }

  /**
   * This method parses an event message returned from the server.
   */
  public final void parseEvent() {
    // These lists are put into results before parsing and then filled in place, so the three keys
    // always map to a list, empty when no matching parameter appears.
    ArrayList servicesToUpdate = new ArrayList();
    ArrayList serviceList = new ArrayList();
    ArrayList taskList = new ArrayList();

    Document dom = XmlDomParser.parse(input);

    // Held across loop iterations and cleared after every parameter, so a parameter lacking a name
    // or value never inherits the previous one's.
    String parameterName = null;
    String parameterValue = null;

    // Initialize the multi-value fields.
    results.put(serviceToUpdateKey, servicesToUpdate);
    results.put(serviceKey, serviceList);
    results.put(taskKey, taskList);

    // Each single-value field takes the text of the first matching node's first child from
    // anywhere in the document; when the element is missing or empty the key is left out of
    // results rather than stored as null.
    NodeList nodes = dom.getElementsByTagName("eventId");
    Node node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("eventId", status);
      }
    }

    nodes = dom.getElementsByTagName("eventType");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("eventType", status);
      }
    }

    nodes = dom.getElementsByTagName("errorCode");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("errorCode", status);
      }
    }

    nodes = dom.getElementsByTagName("errorMessage");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("errorMessage", status);
      }
    }
    
    nodes = dom.getElementsByTagName("contentKey");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("contentKey", status);
      }
    }

    nodes = dom.getElementsByTagName("commandName");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("commandName", status);
      }
    }

    nodes = dom.getElementsByTagName("cpa_agent_provider");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("cpa_agent_provider", status);
      }
    }

    // Every parameter under every commandParameters element is read; within a parameter, the first
    // name and first value descendants give the pair.
    NodeList commandParameters = dom.getElementsByTagName("commandParameters");
    for (int index = 0; index < commandParameters.getLength(); index++) {
      Element element = (Element) commandParameters.item(index);
      NodeList parameters = element.getElementsByTagName("parameter");

      for (int valueIndex = 0; valueIndex < parameters.getLength(); valueIndex++) {
        Element parameter = (Element) parameters.item(valueIndex);
        NodeList nameNode = parameter.getElementsByTagName("name");

        Node name = nameNode.item(0);
        if (null != name) {
          if (name.getFirstChild() != null) {
            parameterName = name.getFirstChild().getNodeValue();
          }
        }

        NodeList valueNode = parameter.getElementsByTagName("value");

        Node value = valueNode.item(0);
        if (value != null) {
          if (value.getFirstChild() != null) {
            parameterValue = value.getFirstChild().getNodeValue();
          }
        }
        
        // Both strings must be non-empty before trimming, so a value of only spaces passes and is
        // stored as an empty string after trim.
        if (null != parameterName 
            && parameterName.length() > 0 
            && null != parameterValue
          && parameterValue.length() > 0) {
          // Shuck leading and trailing whitespace.
          parameterValue = parameterValue.trim();

          // Example: parameters service=a, service=b and mode=x leave results with service mapped
          // to [a, b] and mode mapped to x.
          if (parameterName.equals(serviceToUpdateKey)) {
            servicesToUpdate.add(parameterValue);
          }
          else if (parameterName.equals(serviceKey)) {
            serviceList.add(parameterValue);
          }
          else if (parameterName.equals(taskKey)) {
            taskList.add(parameterValue);
          }
          else {
            // Any other name goes straight into results, so a later parameter with the same name
            // replaces the earlier one, and a parameter named like a top-level field such as
            // eventId replaces the value read above.
            results.put(parameterName, parameterValue);
          }
        }
        parameterName = null;
        parameterValue = null;
      }
    }
  }

  /**
   * Reads statusCode, statusMessage, errorCode and errorMessage the same way as parseEvent, then
   * parses the text of the first content element into a list of event maps stored under content.
   */
  public final void parseStatusResponse() {
    Document dom = XmlDomParser.parse(input);
    NodeList nodes = dom.getElementsByTagName("statusCode");
    Node node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("statusCode", status);
      }
    }

    nodes = dom.getElementsByTagName("statusMessage");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("statusMessage", status);
      }
    }

    nodes = dom.getElementsByTagName("errorCode");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("errorCode", status);
      }
    }

    nodes = dom.getElementsByTagName("errorMessage");
    node = nodes.item(0);
    if (node != null) {
      if (node.getFirstChild() != null) {
        String status = node.getFirstChild().getNodeValue();
        results.put("errorMessage", status);
      }
    }

    NodeList events = dom.getElementsByTagName("content");
    ArrayList formattedEvents = new ArrayList();
    // The list is registered before parsing so content is present, and empty, when the message
    // carries no events.
    results.put("content", formattedEvents);
    node = events.item(0);
    // Events are parsed only when content has a first child whose text is non-empty; otherwise the
    // list stays empty and a fine-level log entry is written.
    if (node != null 
        && node.getFirstChild() != null 
        && node.getFirstChild().getNodeValue().length() > 0) {
      String status = node.getFirstChild().getNodeValue();
      this.parseEvents(status, formattedEvents);
    }
    else {
      Logger2.logFine("XMLJDomParserService::parseXMLForCSPMEvent",
          "Empty event content");
    }

  }

  /**
   * Re-parses the content text as XML, builds one HashMap per event and appends them to
   * formattedEvents, then collapses the cache events in that list.
   */
  private void parseEvents(String str, ArrayList formattedEvents) {
    StringBuilder modifiedStr = new StringBuilder();
    // The content text may hold several sibling events; wrapping it in one xml root makes it a
    // well-formed document with a single root element.
    modifiedStr.append("<xml>");
    modifiedStr.append(str);
    modifiedStr.append("</xml>");

    // The wrapped text is encoded as UTF-8 bytes for the parser.
    Document dom = XmlDomParser.parse(new ByteArrayInputStream(modifiedStr.toString().getBytes(StandardCharsets.UTF_8)));
    NodeList events = dom.getElementsByTagName("");
    if (0 == events.getLength()) {
      // When the first lookup finds no elements, every event element in the wrapped document is
      // used.
      events = dom.getElementsByTagName("event");
    }
    HashMap event;
    String parameterName = null;
    String parameterValue = null;
    for (int index = 0; index < events.getLength(); index++) {
      // A new map per event; each field below copies the text of the first matching descendant of
      // this event and is skipped when the element is absent or has no child.
      event = new HashMap();
      Element element = (Element) events.item(index);
      NodeList nodes = element.getElementsByTagName("commandName");

      Node node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "commandName";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }
      
      nodes = element.getElementsByTagName("eventId");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "eventId";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("eventType");
      node = nodes.item(0);
      if (node != null) {
        if (node.getFirstChild() != null) {
          parameterName = "eventType";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("contentKey");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "contentKey";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("accountid");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "accountid";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("password");
      node = nodes.item(0);
      if (node != null) {
        if (node.getFirstChild() != null) {
          parameterName = "password";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("executionUID");
      node = nodes.item(0);
      if (node != null) {
        if (node.getFirstChild() != null) {
          parameterName = "executionUID";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("scriptAuthorizationID");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "scriptAuthorizationID";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      // Two source tags are renamed: name is stored as scriptName and filePath as scriptFilePath;
      // name matches the first descendant with that tag at any depth inside the event.
      nodes = element.getElementsByTagName("name");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "scriptName";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("filePath");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "scriptFilePath";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "scriptID";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("pollServer");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "pollServer";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      nodes = element.getElementsByTagName("accountNumericalID");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "accountNumericalID";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      // A scriptID element, when present, is written last and so replaces any scriptID value
      // stored earlier for this event.
      nodes = element.getElementsByTagName("scriptID");
      node = nodes.item(0);
      if (null != node) {
        if (node.getFirstChild() != null) {
          parameterName = "scriptID";
          parameterValue = node.getFirstChild().getNodeValue();
          event.put(parameterName, parameterValue);
        } else {
          parameterName = null;
          parameterValue = null;
        }
      }

      // An event with no recognized fields is still added, as an empty map.
      formattedEvents.add(event);
    }
    // Runs once over the whole list after every event is built, so cache events from anywhere in
    // the content are merged.
    collapseCacheEvents(formattedEvents);

  }

  /**
   * Replaces all cache related events in the list by a single cleanupCache event.
   * @param events
   */
  private static void collapseCacheEvents(ArrayList events) {
    // Walk list of events looking for cache events to collect
    //  and remove from the events list
    HashMap event;
    String eventType;
    ArrayList scriptAuthorizationIdList = new ArrayList();
    ArrayList eventIdList = new ArrayList();
    // remove(i--) steps the index back so the element shifted into slot i is checked next.
    // Example: for [A cache, B, C cache], A is removed at i 0, B is kept at i 0 and C is removed
    // at i 1, leaving [B] before the cleanupCache map is appended.
    for ( int i = 0; i < events.size(); i++ ) {
      event = (HashMap)events.get(i);
      // Every event map must carry an eventType; a map without one, including an empty map that
      // parseEvents can add, makes equals throw NullPointerException.
      eventType = (String)event.get("eventType");

      if ( eventType.equals("notifyAccountUpdateEvent")
        || eventType.equals("notifyTargetAliasUpdateEvent")
        || eventType.equals("notifyScriptAuthDeleteEvent")
        || eventType.equals("notifyScriptUpdateEvent")
        || eventType.equals("notifyTargetServerUpdateEvent")
        || eventType.equals("notifyTargetApplicationUpdateEvent")
        || eventType.equals("notifyScriptAuthUpdateEvent")) {
        
        // remember relevant info so that correct operation of engine
        //  can be sent to cache once.
        eventIdList.add(event.get("eventId"));
        // The two lists grow together, one entry per removed event, so index k in both refers to
        // the same event; null is added when the event had no such key.
        scriptAuthorizationIdList.add(event.get("scriptAuthorizationID"));
        
        // remove the event from the events list
        events.remove(i--);
        
      }     
    }
    
    // The cleanupCache entry is added only when at least one event was removed, and it goes at the
    // end of the list, after the events that were kept.
    if ( scriptAuthorizationIdList.size() > 0 ) {
      HashMap cacheCommandNode = new HashMap();
      cacheCommandNode.put("eventType","cleanupCache");
      cacheCommandNode.put("eventId","dummpy");
      cacheCommandNode.put("scriptAuthorizationID","dummy");
      cacheCommandNode.put("scriptAuthorizationIDList", scriptAuthorizationIdList);
      cacheCommandNode.put("eventIdList", eventIdList);
      events.add(cacheCommandNode);
    }
  }

  /**
   * Returns the map itself, so changes by the caller show up in this parser's state; values are
   * Strings except the service, serviceToUpdate, task and content lists.
   */
  public final HashMap getResults() {
    return results;
  }

  /**
   * Leaves results and input unset, so getResults returns null on an instance built this way.
   */
  public EventXmlParser() {
  }
  
  /**
   * Gzips the string's bytes in the platform default charset; an IOException while writing is
   * ignored and the bytes gathered so far are returned. Closing the GZIPOutputStream writes the
   * gzip trailer, which is why toByteArray is read only after the finally block.
   */
  private static byte[] compress(String str) {
    if (str == null)
      return null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GZIPOutputStream outZip = null;
    try {
      outZip = new GZIPOutputStream(out);
      outZip.write(str.getBytes());
    }
    catch (IOException e) {
      //Nothing to do
    }
    finally {
      try {
        if(outZip != null) outZip.close();
      } catch(IOException e) {
        //Nothing to do
      }
    }
    return out.toByteArray();
  }
  
  /**
   * Reverses compress: gunzips the bytes and decodes them with the platform default charset,
   * returning null for null input or when the data is not valid gzip or reading fails.
   */
  private static String decompress(byte[] data) {
    if(data == null) return null;
    InputStreamReader bins = null;
    StringWriter sw = null;    
    try {
      ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
      GZIPInputStream gzipIn = new GZIPInputStream(byteIn);
      bins = new InputStreamReader(gzipIn);
      sw = new StringWriter();
      char[] chars = new char[1024];
      // Reads up to 1024 chars at a time until read returns -1 at end of stream.
      for (int len; (len = bins.read(chars)) > 0 ;)
          sw.write(chars, 0, len);      
      return sw.toString();
    } catch (IOException e) {
      return null;
    } finally {
      try {
        if(sw != null) sw.close();
      } catch(IOException e){
        // Nothing to do
      }
      try {
        // Closing the reader also closes the gzip and byte streams it wraps.
        if(bins != null) bins.close();
      } catch(IOException e) {
        //Nothing to do
      }      
    }
  }
  
  /**
   * Splits with String.split, so delim is a regular expression and trailing empty parts are
   * dropped; each part goes through new Integer, which throws NumberFormatException for an empty
   * middle part or one with spaces, such as "1, 2". Null or blank input gives an empty list.
   */
  private static ArrayList splitToIntegers(String str, String delim ) {
    if ( null == str || str.trim().length() <= 0) {
      return new ArrayList(0);
    }
    String[] parts = str.split(delim);
    int len = parts.length;
    ArrayList list = new ArrayList(len);
    for ( int i = 0; i < len; i++ ) {
      list.add(new Integer(parts[i]));
    }
    return list;
  }
  
  /**
   * Same splitting as splitToIntegers but keeps the parts as untrimmed strings; "a,,b" with ","
   * gives [a, , b].
   */
  private static ArrayList splitToStrings( String str, String delim ) {
    if ( null == str || str.trim().length() <= 0) {
      return new ArrayList(0);
    }
    String[] parts = str.split(delim);
    int len = parts.length;
    ArrayList list = new ArrayList(len);
    for ( int i = 0; i < len; i++ ) {
      list.add(parts[i]);
    }
    return list;
  }
  
  /**
   * Appends every part followed by the separator, then cuts the last separator off. Example: [1,
   * 2, 3] with ", " builds "1, 2, 3, " and returns "1, 2, 3"; null or empty input returns an empty
   * string, and null parts are written as null.
   */
  private static String joinObjects(Object[] parts, String separator ) {
    StringBuilder resultString = new StringBuilder();
    if ( null != parts ) {       
      for (Object part : parts) {
        resultString.append(part).append(separator);
      }
    }
    if ( 0 == resultString.length()) return "";
    return resultString.substring(0, resultString.length()-separator.length());
  }

  /**
   * Same scheme as joinObjects for primitive ints: [4, 5] with "-" gives "4-5".
   */
  private static String joinInts(int[] parts, String separator ) {
    StringBuilder resultString = new StringBuilder();
    if ( null != parts ) {       
      for (int part : parts) {
        resultString.append(part).append(separator);
      }
    }
    if ( 0 == resultString.length()) return "";
    return resultString.substring(0, resultString.length()-separator.length());
  }

  /**
   * Public form of the same scheme, following the collection's iteration order.
   */
  public static String joinCollection(Collection parts, String separator ) {
    StringBuilder resultString = new StringBuilder();
    if ( null != parts ) {       
      for (Object part : parts) {
        resultString.append(part).append(separator);
      }
    }
    if ( 0 == resultString.length()) return "";
    return resultString.substring(0, resultString.length()-separator.length());
  }
  
  /**
   * Writes the separator only between elements, so nothing is trimmed: [a, b] with ";" gives
   * "a;b", and a null or empty list gives an empty string.
   */
  public static String joinList(List parts, String separator ) {
    StringBuilder resultString = new StringBuilder();
    int len = 0;
    if ( null != parts && (len = parts.size()) > 0 ) {
      resultString.append(parts.get(0));
      for (int i = 1; i < len; i++) {
        resultString.append(separator).append(parts.get(i));
      }
    }
    return resultString.toString();
  }
  
  /**
   * Array counterpart of joinList with the same output.
   */
  private static String joinStrings(String[] parts, String separator ) {
    StringBuilder resultString = new StringBuilder();
    int len = 0;
    if ( null != parts && (len = parts.length) > 0 ) {
      resultString.append(parts[0]);
      for (int i = 1; i < len; i++) {
        resultString.append(separator).append(parts[i]);
      }
    }
    return resultString.toString();
  }
  
  /**
   * Passing through a TreeSet drops duplicates and sorts by natural order, so [3, 1, 3] becomes
   * [1, 3]; elements must be mutually comparable and non-null or TreeSet throws.
   */
  private static ArrayList uniqueSorted(ArrayList parts) {
    if ( null == parts ) {
      return null;
    }
    return( new ArrayList(new TreeSet(parts)));
  }
  
  /**
   * Shortens a separated string longer than maxWidth by replacing tokens
   * after the first one with "...".
   */
  private static String abbreviate(String str, int maxWidth, String separatorChar) {
    
    // Inputs that cannot be abbreviated come back unchanged, as does any string no longer than
    // maxWidth.
    if (str == null || separatorChar == null || maxWidth <= 0 || str.length() == 0 || separatorChar.length() == 0) {
      return str;
    }
    String resultStr = str;
    
    if (str.length() > maxWidth) {
      StringTokenizer st = new StringTokenizer(str, separatorChar);
      if (st.hasMoreTokens()) {
        int  width = str.length();        
        // The target cut is the overflow plus room for "..." and two separators. Example:
        // "aa,bbb,cc,dddd" (14 chars) with maxWidth 10 and "," gives 14 + 5 - 10 = 9.
        int charsToRemove = width + (3 + (separatorChar.length() << 1)) - maxWidth;

        // Prime the first Token
        String firstToken = st.nextToken() + separatorChar;
        int consumed = 0;

        // If the first token along is greater then we are expecting
        //     set the consumbed count up so the while loop below short circuits
        if (firstToken.length() > maxWidth) { 
          // A first token wider than maxWidth is dropped and counted as consumed, so the result
          // then starts with the ellipsis.
          consumed = firstToken.length();
          firstToken = "";
        } 

        // Skips tokens after the first until their lengths plus separators reach charsToRemove; in
        // the example bbb, cc and dddd add up to 4, 7 and 12, so all three are dropped and the
        // result is "aa,...,". Tokens left over are appended after the ellipsis, each followed by
        // a separator.
        while (consumed < charsToRemove) {
          if (st.hasMoreTokens()) {
            String tokStr = st.nextToken();
            consumed += tokStr.length() + separatorChar.length();
          } else {
            break;
          }      
        } 

        // Re-insert the leading separator if detected in the incoming original string
        if (str.indexOf(separatorChar) == 0) { 
          // StringTokenizer skips separators at the start, so a leading separator in the input is
          // put back in front of the first token.
          firstToken = separatorChar + firstToken;
        }
        
        resultStr = firstToken + "..." + separatorChar;
        while (st.hasMoreTokens()) {
            resultStr += st.nextToken() + separatorChar;
        }
        if (0 == resultStr.length()) {
          // Need more special processing
          int end = (str.length() - maxWidth -3);
          if (end < 0 ) end = 0; 
            resultStr = "..." + str.substring(end);
        }
      } 
    }

   return resultStr;
  }
  
  @SuppressWarnings("unused")
  private static void extractStringValues(String regExp, ArrayList staticTextList, ArrayList placeHolderlist) {
    
    if ( -1 == regExp.indexOf('@') ) {
      staticTextList.add(regExp);
      return;
    }
    // If there are adjacent @@ characters, it is difficult to figure out correct
    //   combination of text parts without additional special delimiters, so we give up 
    //   and keep the text as it is.
    if ( -1 != regExp.indexOf("@@")) {
      System.out.println("Double @@ chars detected, please separate them with space etc characters.");
      staticTextList.add(regExp);
      return;
    }
    int count = 0;
    for ( char ch : regExp.toCharArray() ) {
      if ( '@' == ch ) {
        count++;
      }
    }
    if ( 0 != count%2) {
      // uneven number; cannot handle.
      staticTextList.add(regExp);
      System.out.println("StringUtils.extractStringValue Uneven number of token @.");
      return;
    }
    String str;
    int index = 0;
    StringTokenizer st = new StringTokenizer(regExp, "@");
    while ( st.hasMoreTokens() && null != (str = st.nextToken())) {
      if ( 0 == index && 0 == regExp.indexOf('@')) {
        staticTextList.add("");
        placeHolderlist.add(str.trim());
      }
      else {
        staticTextList.add(str);     
        if ( st.hasMoreTokens() && null != (str = st.nextToken())) {
          placeHolderlist.add(str.trim());
        }
        else
          return;
      }
      index++;
    }
  }
  
  /**
   * Checks if two strings are equal. If both are "" or null, equals will return
   * true. If str1 = "" and str2 = null, true will be returned. 
   * @param str1 
   * @param str2
   * @return true if either both string are equal ( or null) or one string 
   * is null or empty string while the other is/are empty string/null.
   */
  private static boolean equalsOrBothEmpty(String str1, String str2 ) {
    
    if (null==str1 || str1.equals("")) {
      if (null==str2 || str2.equals("")) {
        return true;
      } else {
        return false;
      }      
    }
    // Only reached with a non-empty str1, so a null or empty str2 gives false here and the
    // comparison is case-sensitive.
    return str1.equals(str2);
  }
  
  /**
   * Replaces every occurrence of oldPattern in str with newPattern, both taken
   * as literal text.
   * 
   * @param 
   *     str - the string that will be modified.
   * @param 
   *     oldPattern - the string that will be replaced; must not be empty.
   * @param 
   *     newPattern - the string that will replace each occurrence of oldPattern.
   * @return
   *    string with every occurrence of oldPattern replaced by the newPattern 
   */
  private static String replaceAllLiteral(String str, String oldPattern, String newPattern) {
    if ( oldPattern.equals("")) {
      throw new IllegalArgumentException("Old pattern must have content.");
    }
    int index   = 0;
    int current = 0;
    StringBuilder resultStr = new StringBuilder();
    // Scans left to right without overlap, resuming after each match, so the inserted text is
    // never rescanned; "a.b.c" with "." and "-" yields "a-b-c".
    while ( -1 != (index = str.indexOf(oldPattern, current))) {
      resultStr.append(str.substring(current, index));      
      resultStr.append(newPattern);
      current = index+oldPattern.length();
    }
    resultStr.append(str.substring(current));
    return resultStr.toString();
  }
  
  /**
   * Searches the str for occurrences of the pattern.  Return the count.
   * @param 
   *     str - the string to be searched.
   * @param 
   *     pattern - the pattern to evaluate
   * @return
   *     number of times the pattern was found. 
   */
  private static int countOccurrences( String str, String pattern ) {
    int count = 0;
    int index = 0;
    // Matches do not overlap, since the search restarts after each one: "aaaa" with "aa" counts 2.
    while ( -1 != (index = str.indexOf(pattern,index))) {
      count++;
      index += pattern.length();
    }
    return count;
  }
  
  /**
   * Searches the elems array for occurrences of the str.
   * @param 
   *     elems - the array to be searched.
   * @param 
   *     str - the string to search for in elems.
   * @return
   *     true if the str is found, otherwise false is returned. 
   */
  private static boolean containsString(String[] elems, String str, boolean caseSensitive) {
    // A null str throws NullPointerException; null elements never match.
    for ( String curElem : elems ) {
      if ( caseSensitive ) {
        if ( str.equals(curElem))
          return true;
      } else {
        if ( str.equalsIgnoreCase(curElem))
          return true;
      }
    }
    return false;
  }  
  
  /**
   * Trims the incoming string if it is not null.
   * @param str
   * @return null if str is null otherwise str.trim();
   */
  private static String trimSafe( String str) {
    return null == str ? null : str.trim();
  }
  
  /**
   * Process the incoming parameter
   * @param src
   * @return true if str is null, length 0, or if every character is a white-space character.
   */
  private static boolean isBlank(String src) {
    if ( null == src || 0 == src.length() ) {
      return true;
    }
    // Character.isWhitespace decides, so tabs and line breaks count as blank.
    for ( int i = 0; i < src.length(); i++ ) {
      if ( !Character.isWhitespace(src.charAt(i))) 
        return false;
    }
    return true;
  }
  
  private static String convertLineSeparators(final String input) { 
    if ( isBlank(input)) return input;
    
    String lineSeparator = System.getProperty("line.separator");
    return input.replaceAll("", lineSeparator);
  }

  private static String stripControls(final String input) {
    if ( isBlank(input)) return input;
    
    return input.replaceAll("", "");
  }

}
