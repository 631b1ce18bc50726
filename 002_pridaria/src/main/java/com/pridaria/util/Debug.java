/*
 * Builds a readable debug form of a query by replacing each "?" marker with the matching input
 * parameter of an XRemoteCommand and wrapping the text into lines. Also dumps a Hashtable's
 * entries as key/value pairs, either to the info log or into a caller's buffer.
 */
package com.pridaria.util;

import com.pridaria.xml.xengine.xparser.XRemoteCommand;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Debug {
  /**
   * Parameters are numbered from 1 in marker order, and a "?" inside a quoted literal is copied
   * rather than replaced; e.g. "a = ? and b = 'x?'" with String parameter "z" gives "a = 'z' and b
   * = 'x?'".
   */
  public static String debugPrepareQuery(String asQuery, XRemoteCommand asCommand) {
    final String PARAM_MARKER = "?";
    final String WHITESPACE = "\t ";
    final String STRING_MARKER = "'";
    // Null, blank or marker-free queries come back unchanged, apart from trimming.
    if (asQuery == null || (asQuery = asQuery.trim()).length() == 0
        || asQuery.indexOf(PARAM_MARKER) < 0)
      return asQuery;

    // Delimiters are returned as tokens so markers, quotes and whitespace can be told apart.
    StringTokenizer st = new StringTokenizer(asQuery, PARAM_MARKER + WHITESPACE + STRING_MARKER,
        true);
    String rc = "";
    String currLine = "";
    boolean prevWhiteSpace = false;
    String token;
    for (int i = 1; st.hasMoreTokens();) {
      token = st.nextToken();
      if (token.equals(PARAM_MARKER)) {
        try {
          Object obj = asCommand.getInParameterValue(i);
          String t = obj instanceof String ? STRING_MARKER : "";
          currLine += t + obj + t;
          i++;
          prevWhiteSpace = false;
        } catch (Exception e) {
          // an unreadable parameter is left out and its index is not advanced
        }
      } else if (token.equals(STRING_MARKER)) {
        currLine += token;
        prevWhiteSpace = false;
        // Copies through the closing quote; an unterminated literal takes the rest of the query.
        while (st.hasMoreTokens()) {
          token = st.nextToken();
          currLine += token;
          if (token.equals(STRING_MARKER))
            break;
        }
      } else if (WHITESPACE.indexOf(token) >= 0) {
        // A run of whitespace becomes one space, or ends the line once it is past 40 characters.
        if (!prevWhiteSpace) {
          if (currLine.length() > 40) { // new line
            if (rc.length() > 0)
              rc += "\n";
            rc += currLine;
            currLine = "";
          } else
            currLine += " ";
          prevWhiteSpace = true;
        }
      } else {
        prevWhiteSpace = false;
        currLine += token;
      }
    }

    // Appends the last partial line.
    if (rc.length() > 0)
      rc += "\n";
    rc += currLine;

    return rc;
  }

  /**
   * Logs nothing unless info is enabled; each entry yields two log lines.
   */
  public static void printHashtable(Hashtable ht) {
    Log log = LogFactory.getLog(Debug.class);
    if (log.isInfoEnabled()) {
      Set entries = ht.entrySet();
      Map.Entry entry;
      for (Iterator i = entries.iterator(); i.hasNext();) {
        entry = (Map.Entry) i.next();
        log.info(" key=\"" + entry.getKey() + "\"");
        log.info(" value=\"" + entry.getValue() + "\"");
      }
    }
  }

  /**
   * Writes each key and value on its own newline-terminated line, with no log-level check.
   */
  public static void printHashtable(Hashtable ht, StringBuffer buf) {
    Set entries = ht.entrySet();
    Map.Entry entry;
    for (Iterator i = entries.iterator(); i.hasNext();) {
      entry = (Map.Entry) i.next();
      buf.append(" key=\"" + entry.getKey() + "\"\n");
      buf.append(" value=\"" + entry.getValue() + "\"\n");
    }
  }
}
