/*
 * Helpers for reading connection parameters: one returns a named option or a default, one splits a
 * semicolon-separated "name=value" string into a map, and one parses an integer with a fallback.
 */
package com.pridaria.messaging.util.pdas;

import com.pridaria.messaging.util.ConParams;

import java.util.Map;
import java.util.StringTokenizer;

public class Utils {
  public static String getOptionalParam(ConParams aParams, String aParamName, String aDefaultValue) {
    return aParams.getOptionalParameter(aParamName, aDefaultValue);
  }

  // parse "name=value" pairs separated by ';' into the map, returns the number of pairs found
  public static int parseParams(Map aHashtable, String aParams) {
    int nCount = 0;
    if (aParams != null) {
      // The input is copied so characters can be removed in place without touching the caller's
      // string.
      StringBuffer s = new StringBuffer(aParams);
      // delete all quotes and line breaks from string
      int i= 0;
      // The index only advances when nothing is removed, because a deletion shifts the next
      // character into position i.
      while (i < s.length()) {
        switch (s.charAt(i)) {
          case '\n' :
          case '\r' :
          case '"'  : s = s.deleteCharAt(i);
          break;
          default   : i++;
        }
      }
      // cut by parts
      StringTokenizer semicolonSeparated = new StringTokenizer(s.toString(), ";");
      String sToken, sName, sValue;
      int iEquSeparatedPos;
      while (semicolonSeparated.hasMoreTokens()) {
        sToken = semicolonSeparated.nextToken().trim();
        iEquSeparatedPos = sToken.indexOf('=');
        // A position above zero requires a non-empty name, so a token like "=x" is ignored; a
        // repeated name overwrites the earlier value but is still counted.
        if (iEquSeparatedPos > 0) {
          sName = sToken.substring(0, iEquSeparatedPos).trim();
          sValue = sToken.substring(iEquSeparatedPos + 1).trim();
          aHashtable.put(sName, sValue);
          nCount++;
        }
      }
    }
    return nCount;
  }

  /**
   * A null, non-numeric, padded or out-of-int-range string returns aDefault instead of throwing.
   */
  public static int safeInt(String aField, int aDefault) {
    if (aField == null) {
      return aDefault;
    }
    try {
      return Integer.parseInt(aField);
    }
    catch (Exception e) {
      return aDefault;
    }
  }
}
