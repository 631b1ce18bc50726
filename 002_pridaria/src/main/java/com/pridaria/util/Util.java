package com.pridaria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * General-purpose utility functionality class.
 */
public class Util {

    /**
     * Returns file as {@link InputStream}.
     *
     * @param aFileName  File name.
     * @return File as input stream.
     * @throws Exception
     */
    public static InputStream getFileAsStream(final String aFileName)
        throws Exception {

        // Returns null when the name is neither an existing file nor a resource on the context
        // class loader. The caller owns the stream and must close it.
        InputStream ret = null;

        if (aFileName == null) {
            throw new Exception("Filename parameter is null");
        }

        File mFile = new File(aFileName);

        if (mFile.exists()) {
            ret = new FileInputStream(mFile);
        } else {
            // Fallback for names that are classpath resources rather than paths on disk.
            ret =
                Thread.currentThread()
                    .getContextClassLoader()
                    .getResourceAsStream(aFileName);
        }
        return ret;
    }

    /**
     * Calls a method on an object using the Reflection API.
     *
     * @param aObject  Object.
     * @param aMethod  Method.
     * @param aMethodParams  Method params.
     * @param aMethodArgs  Method args.
     * @return Object returned from the method call.
     * @throws Exception
     */
    public static Object
        callMethodOnObject(Object aObject, String aMethod, Class[] aMethodParams, Object[] aMethodArgs)
            throws Exception {
        // getMethod finds only public methods, inherited ones included, and aMethodParams must
        // match the declared parameter types exactly. A null aObject throws NullPointerException.
        Method method =
            aObject.getClass().getMethod(aMethod, aMethodParams);
        return method.invoke(aObject, aMethodArgs);
    }

    /**
     * Returns the name of the method where the call originated from. Builds and returns
     * a String representation of the current program stack that will have the
     *
     * <pre>
     * full-classname + "." + method-name + "()"
     * </pre>
     *
     * format.
     *
     */
    public static String getCurrentlyExecutingMethod() {

        // Specification versions such as "1.4" or "11" parse as numbers, so newer JVMs take the
        // first branch.
        if (
            Double.parseDouble(System.getProperty("java.specification.version"))
                >= 1.4) {
            try {
                // Java 1.4 and later allows using a typesafe version:
                StackTraceElement stackTraceElement =
                    new Exception().getStackTrace()[1];

                // Frame 0 is this method itself, so frame 1 is its caller.
                return new StringBuffer()
                    .append(stackTraceElement.getClassName())
                    .append(".")
                    .append(stackTraceElement.getMethodName())
                    .append("()")
                    .toString();
            } catch (Exception e) {
                // A JVM may omit frames, so an index past the end of the trace ends up here and
                // null is returned.
                return null;
            }

        } else {

            // JVM v1.3 and older do not have the convenient StackTraceElement
            // class, we have to get the stack trace and parse from there.
            // Not the best way to do it. Everything is assumed to be in a specific
            // order or else the algorytm breaks.

            StringWriter sw = new StringWriter();
            PrintWriter pw = null;

            try {
                pw = new PrintWriter(sw);
                (new Exception()).printStackTrace(pw);
                String input = sw.getBuffer().toString();
                StringTokenizer tok = new StringTokenizer(input, "\n");
                // Token order is fixed: exception name, this method, then the caller.
                tok.nextToken(); // 'java.lang.Exception'
                tok.nextToken(); // current method, where the stack trace was created

                String line = tok.nextToken(); // the method where the current method was invoked
                // but just in case there are more below it, just trimming them:

                int paren = line.indexOf('(');
                // Lines look like "\tat pkg.Cls.method(Src.java:12)". Cutting at '(' drops the
                // source position and any trailing '\r'.
                line = line.substring(0, paren);
                int at = line.indexOf("at");

                // Skips "at " so that only the qualified method name remains.
                line = line.substring(at + 3);
                return new StringBuffer().append(line).append("()").toString();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    /**
     * Loads and returns {@link Properties} object.
     *
     * @param aFileName  File name.
     * @return {@link Properties} object.
     * @throws Exception
     */
    public static Properties loadProperties(final String aFileName)
        throws Exception {

        Properties ret = null;

        if (aFileName == null) {
            throw new Exception("Filename parameter is null");
        }

        InputStream is = getFileAsStream(aFileName);

        if (is == null) {
            throw new Exception(
                "Could not open stream to file: " + aFileName);
        }

        ret = new Properties();
        try {
            ret.load(is);
        } finally {
            is.close();
        }
        // Resolves every key starting with "include.file" by loading the named file recursively.
        // Include chains must not loop back, since each include is a fresh recursive call.
        boolean found;
        do {
            found = false;
            Enumeration en = ret.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();

                if (key.startsWith("include.file")) {
                    found = true;
                    Properties subRet =
                        Util.loadProperties(
                            (String) ret.get(key));

                    if (subRet != null) {
                        Enumeration sub = subRet.keys();
                        while (sub.hasMoreElements()) {
                            String subKey = (String) sub.nextElement();
                            // Keys already present win, so the including file overrides its
                            // includes. Among several includes the order is the Hashtable's, not
                            // the file's.
                            if (!ret.containsKey(subKey)) {
                                ret.put(subKey, subRet.get(subKey));
                            }
                        }
                    }
                    // The include key is removed, and the scan restarts because the table was
                    // changed. The loop ends once no include key is left.
                    ret.remove(key);
                    break;

                }
            }
        } while (found);

        return ret;
    }

    /**
     * Splits a string on the first character of the delimiter.
     *
     * @param aStr
     * @param aDelim
     * @return
     */
    public static Vector split(final String aStr, final String aDelim) {

        // Leading delimiters are skipped, inner repeats give empty tokens, and a trailing one adds
        // nothing. For example ";a;;b;" gives ["a", "", "b"]. Only the first character of aDelim
        // is used, so an empty aDelim throws.
        Vector v = new Vector();

        if (aStr != null && aDelim != null) {

            char ch;
            StringBuffer sb = new StringBuffer("");
            char del = aDelim.charAt(0);
            for (int i = 0; i < aStr.length(); i++) {

                ch = aStr.charAt(i);
                if (ch == del) {
                    if (i != 0) {
                        v.addElement(sb.toString());
                        sb.delete(0, sb.length());
                    }
                } else {
                    sb.append(ch);
                    // The last token is flushed only when the string does not end with the
                    // delimiter.
                    if (i == aStr.length() - 1) {
                        v.addElement(sb.toString());
                        sb.delete(0, sb.length());
                        break;
                    }
                }
            }
        }

        return v;
    }

    /**
     * Splits a string into an array, see {@link #split(String, String)}.
     *
     * @param aStr
     * @param aDelim
     * @return
     */
    public static String[] splitToArray(
            final String aStr,
            final String aDelim) {
        // Null input gives an empty array.
        Vector v = Util.split(aStr, aDelim);
        String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }

    /**
     * Gets logger.
     * @param aClazz
     * @return
     */
    public static Log getLog(final Class aClazz) {
        return LogFactory.getLog(aClazz);
    }

    /**
     * Gets logger.
     * @param aLogName
     * @return
     */
    public static Log getLog(final String aLogName) {
        return LogFactory.getLog(aLogName);
    }

    /**
     * Parses "key=value" pairs separated by ';' or new lines into a map.
     *
     * @param aParams
     * @return
     */
    public static Map parseParams(final String aParams) {

        Map map = new HashMap();

        if (aParams != null) {
            String[] lines = Util.splitToArray(aParams, "\n");
            for (int i = 0; i < lines.length; i++) {
                String[] tokens = Util.splitToArray(lines[i], ";");
                for (int j = 0; j < tokens.length; j++) {
                    String token = tokens[j];
                    String[] keyvalue = Util.splitToArray(token, "=");
                    // Only exactly two parts are kept. "a=b=c", "a=" and "=b" are all dropped, and
                    // a later duplicate key overwrites an earlier one.
                    if (keyvalue.length == 2) {
                        String key = keyvalue[0];
                        String value = keyvalue[1];
                        if (key != null && value != null) {
                            map.put(key, value);
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * Formats a map as "key=value" pairs separated by ';'.
     *
     * @param aMap
     * @return
     */
    public static String parseParams(final Map aMap) {

        StringBuffer buffer = new StringBuffer();

        if (aMap != null) {
            // Pairs follow the map's key order. Keys and values are not escaped, so a ';' or '='
            // in them will not parse back, and a null value is written as "null".
            Object[] objects = aMap.keySet().toArray();
            for (int i = 0; i < objects.length; i++) {
                Object key = objects[i];
                buffer.append(key).append("=").append(aMap.get(key));
                if (i < objects.length - 1) {
                    buffer.append(";");
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Returns the exception class, message and stack trace as a string.
     *
     * @param aException
     * @return
     */
    public static String getStackTraceAsString(final Exception aException) {

        String ret = "";

        if (aException == null) {
            return ret;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            // The printed trace also starts with the class and message, so both appear twice. A
            // null message prints as "null".
            pw.print(" [ ");
            pw.print(aException.getClass().getName());
            pw.print(" ] ");
            pw.print(aException.getMessage());
            aException.printStackTrace(pw);
            ret = sw.toString();
        } finally {
            try {
                pw.close();
                sw.close();
            } catch (Exception e) {
                // nothing to do
            }
        }

        return ret;
    }

    /**
     * Checks whether a string is null or blank.
     *
     * @param aStr
     * @return
     */
    public static boolean isEmpty(String aStr) {
        // trim() removes all characters up to ' ', so whitespace-only strings count as empty.
        return ((aStr == null) || (aStr.trim().length() == 0));
    }

    /**
     * Returns the default if the string is null or blank.
     *
     * @param aStr
     * @param aDefault
     * @return
     */
    public static String avoidEmpty(String aStr, String aDefault) {
        return isEmpty(aStr) ? aDefault : aStr;
    }

}
