/*
 * Reads an update-check reply through XmlDomParser in its constructor and keeps the text of the
 * first statusCode, version, fileURL, scheduleDate and useSchedule elements in a map returned by
 * getValues. A key is added only when its element exists and has a child node, so callers must
 * expect missing keys. The no-arg constructor leaves the map null.
 */
package com.pelrerix.cspm.client;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses an update check response into a map of its element values.
 */
public class UpdateCheckResponse {

  private HashMap values;

  public UpdateCheckResponse(InputStream input) {
    values = new HashMap();

    Document dom = XmlDomParser.parse(input);
    
    NodeList nodes = dom.getElementsByTagName("statusCode");
    Node node = nodes.item(0);
    if (null != node && null != node.getFirstChild()) {
      values.put("statusCode", node.getFirstChild().getNodeValue());
    }

    nodes = dom.getElementsByTagName("version");
    node = nodes.item(0);
    if (null != node && null != node.getFirstChild()) {
      values.put("version", node.getFirstChild().getNodeValue());
    }

    nodes = dom.getElementsByTagName("fileURL");
    node = nodes.item(0);
    if (null != node && null != node.getFirstChild()) {
      values.put("fileURL", node.getFirstChild().getNodeValue());
    }

    nodes = dom.getElementsByTagName("scheduleDate");
    node = nodes.item(0);
    if (null != node && null != node.getFirstChild()) {
      values.put("scheduleDate", node.getFirstChild().getNodeValue());
    }

    nodes = dom.getElementsByTagName("useSchedule");
    node = nodes.item(0);
    if (null != node && null != node.getFirstChild()) {
      values.put("useSchedule", node.getFirstChild().getNodeValue());
    }
  }

  /**
   * Returns the live map, not a copy; every value it holds is a String.
   */
  public final HashMap getValues() {
    return values;
  }

  public UpdateCheckResponse() {
  }

  private static String escapeSql(String str) {
    if ( !StringUtils.containsAny(str, "")) {
      return str;
    }
    String[] searchChars = {"", "'", "\"", "", "\n", "\t", "%", "_", "\\", ""};
    String[] replaceChars = {"\\0", "\\'", "\\\"", "", "", "", "\\%", "\\_", "\\\\", ""};
    // replaceEach pairs each search string with the replacement at the same index, so the two
    // arrays must stay aligned and equal in length; an apostrophe, for instance, becomes a
    // backslash followed by the apostrophe.
    String replacedStr = StringUtils.replaceEach(str, searchChars, replaceChars);
    return replacedStr;
  }

}
