package com.pridaria.util;

import com.pridaria.xml.xengine.xparser.XRemoteCommand;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Collection of functions to be used within the processs of debugging
*/
public class Debug {

/** Rebuilds a readable SQL text from a query with <code>?</code> placeholders,
substituting the parameter values of the given command, as a
<code>PreparedStatement</code> would.
 * {@link #printHashtable(Hashtable) printHashtable}  
 * {@link #printHashtable(Hashtable,StringBuffer) parametrized printHashtable} 
The syntax of a <code>java.util.StringTokenizer</code> is as follows: <P>
<code>
StringTokenizer <br>
public StringTokenizer(String str,
java.lang.String delim,
boolean returnDelims)
</code> 
where the returnDelims argument specifies wheter the delimiters are to be included as tokens.
@param asQuery is the querry (with ?s and 's) that will be filled in
@param moRmtCmdEx <code>XRemoteCommand</code> used as source for query parameters
 */
	public static String debugPrepareQuery(String asQuery, XRemoteCommand moRmtCmdEx) {
		// Each single character in these strings becomes its own token, because the tokenizer
		// below is built with returnDelims true.
		String delimiters = "?";
		String ignore = "\t ";
		String delim = "'";
		
		// A null, blank or placeholder-free query comes back unchanged, except that a non-null
		// query is trimmed.
		if((asQuery == null)
		|| ((asQuery = asQuery.trim()).length() == 0)
		|| (asQuery.indexOf('?') < 0)) {
			return asQuery;
		}

		java.util.StringTokenizer st = new java.util.StringTokenizer(asQuery,delimiters + ignore + delim,true);
		String 	rc   = "";
		String 	currLine = "";
		boolean prevWhiteSpace = false;
		// Parameter indexes start at 1, as in PreparedStatement.
		for(int i = 1;st.hasMoreTokens();) {
			String token = st.nextToken();
		
			// parameter placeholder: substitute the next parameter value
			if(token.equals(delimiters)) {
 				try {
					// If the value cannot be read, nothing is written for this placeholder, and the
					// next placeholder still asks for the next index.
					Object obj = moRmtCmdEx.getInParameterValue(i++);
					// Only String values get quotes; a null value prints as null without quotes.
					String t = (obj instanceof String) ? "'" : "";
					currLine += t + obj + t;  
					prevWhiteSpace = false;
				}
				catch (Exception e) {}
				continue;
			}
			
  			// A quoted literal is copied as is, so a '?' or whitespace inside it is never treated
  			// specially. If the closing quote is missing, the rest of the query is copied.
  			if(token.equals(delim)) {
				// accumulate quoted string
				currLine += token;
				while(st.hasMoreTokens()) {
					token = st.nextToken();
					currLine += token;
					if(token.equals(delim)) {
						break;
					}
				}
				prevWhiteSpace = false;
				continue;
			}

			// A run of whitespace becomes one space. Once the line is over 40 characters, the line
			// is emitted at that point and the whitespace is dropped. For example, a 41-character
			// line ends at the next space.
			if(ignore.indexOf(token) >= 0) {
				if(!prevWhiteSpace) {
					if(currLine.length() > 40) {
						if(rc.length() > 0) {
							rc += "\n";
						}
						rc += currLine;
						currLine = "";
					}
					else {
						currLine += " ";
					}
					prevWhiteSpace = true;
				}
				continue;
			}

			prevWhiteSpace = false;
			currLine += token;
		}
	
		// Adds the last line, which may be under 40 characters.
		if(rc.length() > 0) {
			rc += "\n";
		}
		rc += currLine;
	
		return rc;
	} //method

/** Prints out the elements of the object using {@link org.apache.commons.logging Apache Commons Logging} 
at info level
 * {@link #printHashtable(Hashtable) printHashtable}  
 * {@link #printHashtable(Hashtable,StringBuffer) parametrized printHashtable} 
@param aoObj <code>Hashtable</code> object which elements are to be printed out.
 */
	public static void printHashtable(Hashtable aoObj) {

		Log log = LogFactory.getLog (Debug.class);
		if (log.isInfoEnabled()) { 
        	Iterator i = aoObj.entrySet ().iterator ();
        	while (i.hasNext ()) {
				Map.Entry entry = (Map.Entry) i.next ();
				log.info (" key=\"" + entry.getKey () + "\"");
				log.info (" value=\"" + entry.getValue () + "\"");
			}
		}
    }

/** Prints out elements of an object into string buffer
Could be called with <code>new StringBuffer</code> and sent to a
{@link com.pridaria.util.logging logging} system 
 * {@link #printHashtable(Hashtable) printHashtable}  
 * {@link #printHashtable(Hashtable,StringBuffer) parametrized printHashtable} 
@param aoObj <code>Hashtable</code> object which elements are to be printed out.
@param aoStrBuffer Elements are printed out into this string buffer
 */
	public static void printHashtable(Hashtable aoObj, StringBuffer aoStrBuffer) {
	   	Iterator i = aoObj.entrySet ().iterator ();
	   	while (i.hasNext ()) {
			Map.Entry entry = (Map.Entry) i.next ();
			aoStrBuffer.append (" key=\"" + entry.getKey () + "\"\n");
			aoStrBuffer.append (" value=\"" + entry.getValue () + "\"\n");
		}
	}
	
} //class Debug
