package com.pridaria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class.
 */
public class Util {

	/**
	 * Returns file contents as InputStream instance.
	 * 
	 * @param aFileName
	 *            absolute/relative file path
	 * @return file contents as InputStream instance
	 */
	public static InputStream getFileAsStream(String aFileName) throws Exception {
		// A null name throws. The trimmed name is tried first as a path on disk, then as a context
		// class loader resource. Returns null when neither exists, and the caller must close the
		// stream.
		if (aFileName == null)
			throw new Exception("Filename parameter is null");

		InputStream ret = null;
		String f = aFileName.trim();

		/**
		 * First try loading direct absolute/relative path.
		 */
		File mFile = new File(f);
		if (mFile.exists())
			ret = new FileInputStream(mFile);
		else {
			/**
			 * Then try to load as classpath resource.
			 */
			ret = Thread.currentThread().getContextClassLoader().getResourceAsStream(f);
		}

		return ret;
	}

	/**
	 * Method executes object method.
	 * 
	 * @param aObject
	 *            object instance
	 * @param aMethod
	 *            method name
	 * @param aMethodParams
	 *            method params
	 * @param aMethodArgs
	 *            method arguments
	 * @return result if any
	 * @throws Exception
	 */
	public static Object callMethodOnObject(Object aObject, String aMethod, Class[] aMethodParams, Object[] aMethodArgs)
			throws Exception {
		Method method = aObject.getClass().getMethod(aMethod, aMethodParams);
		return method.invoke(aObject, aMethodArgs);
	}

	/**
	 * Returns currently executing method.
	 * 
	 * @return currently executing method
	 */
	public static String getCurrentlyExecutingMethod() {
		// The version string is parsed as a number, so "1.4" gives 1.4 and "11" gives 11.0. Frame
		// [1] of a fresh exception is the caller of this method.
		if (Double.parseDouble(System.getProperty("java.specification.version")) >= 1.4) {
			try {
				StackTraceElement stackTraceElement = new Exception().getStackTrace()[1];
				return stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "()";
			} catch (Exception e) {
				// ignore
			}
		} else {
			StringWriter sw = new StringWriter();
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(sw);
				(new Exception()).printStackTrace(pw);
				String input = sw.getBuffer().toString();
				StringTokenizer tok = new StringTokenizer(input, "\n");

				// Skip the exception line and this method's own frame, so the third line is the
				// caller, e.g. "\tat a.B.c(B.java:5)" becomes "a.B.c()".
				tok.nextToken();
				tok.nextToken();

				String line = tok.nextToken();

				int paren = line.indexOf('(');
				line = line.substring(0, paren);
				int at = line.indexOf("at");
				line = line.substring(at + 3);
				return line + "()";
			} finally {
				if (pw != null)
					pw.close();
			}
		}

		// Reached only when the stack trace lookup throws.
		return null;
	}

	/**
	 * Loads text file as properties instance.
	 * 
	 * @param aFileName
	 *            absolute path to file or file path within classpath
	 * @return textfile as properties instance
	 * @throws Exception
	 */
	public static Properties loadProperties(String aFileName) throws Exception {
		if (aFileName == null)
			throw new Exception("Filename parameter is null");

		String f = aFileName.trim();
		InputStream is = getFileAsStream(f);
		if (is == null)
			throw new Exception("Could not open stream to file: " + f);

		Properties ret = new Properties();
		try {
			ret.load(is);
		} finally {
			is.close();
		}

		boolean found = false;

		// Each pass merges one "include.file*" key, removes it and restarts the enumeration,
		// because the table was just changed. The loop ends when no such key is left. Included
		// files are loaded recursively. A key already present wins over an included one. An
		// include that fails to load is logged and its key is still removed.
		do {
			/**
			 * Search for included property files.
			 */
			found = false;

			Enumeration en = ret.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				if (key.startsWith("include.file")) {
					found = true;

					try {
						Properties subRet = loadProperties((String) ret.get(key));
						if (subRet != null) {
							Enumeration sub = subRet.keys();
							while (sub.hasMoreElements()) {
								String subKey = (String) sub.nextElement();
								if (!ret.containsKey(subKey))
									ret.put(subKey, subRet.get(subKey));
							}
						}
					} catch (Exception e) {
						Log log = Util.getLog("com.pridaria.database");
						log.error("Unable to read " + key + "=" + ret.get(key));
					}

					ret.remove(key);
					break;
				}
			}
		} while (found);

		return ret;
	}

	/**
	 * Splits string to list of tokens by given delimiter.
	 * 
	 * @param aStr
	 *            input string
	 * @param aDelim
	 *            delimiter string
	 * @return list of tokens
	 */
	public static Vector split(String aStr, String aDelim) {
		Vector v = new Vector();

		if (aStr == null || aDelim == null)
			return v;

		StringBuffer sb = new StringBuffer("");
		// Only the first character of aDelim is used, and an empty aDelim makes charAt throw.
		// Example with ',': "a,,b" gives [a, "", b], ",a" gives [a], "a," gives [a], and "" gives
		// [].
		char del = aDelim.charAt(0);

		for (int i = 0; i < aStr.length(); i++) {
			char ch = aStr.charAt(i);

			if (ch == del) {
				if (i != 0) {
					v.addElement(sb.toString());
					sb.delete(0, sb.length());
				}
			} else {
				sb.append(ch);
				if (i == aStr.length() - 1) {
					v.addElement(sb.toString());
					sb.delete(0, sb.length());
					return v;
				}
			}
		}

		return v;
	}

	/**
	 * Splits string to array of tokens by given delimiter.
	 * 
	 * @param aStr
	 *            input string
	 * @param aDelim
	 *            delimiter string
	 * @return list of tokens
	 */
	public static String[] splitToArray(String aStr, String aDelim) {
		Vector v = Util.split(aStr, aDelim);
		String[] ret = new String[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * Return commons logging instance.
	 * 
	 * @param aClazz
	 *            class instance
	 * 
	 * @return commons logging instance
	 */
	public static Log getLog(Class aClazz) {
		return LogFactory.getLog(aClazz);
	}

	/**
	 * Return commons logging instance.
	 * 
	 * @param aLogName
	 *            log name
	 * 
	 * @return commons logging instance
	 */
	public static Log getLog(String aLogName) {
		return LogFactory.getLog(aLogName);
	}

	/**
	 * Parses map of parameters by formatted string.
	 * 
	 * @param aParams
	 *            formatted string ( param1=value1;param2=value2)
	 * @return map of parameters
	 */
	public static Map parseParams(String aParams) {
		Map map = new HashMap();

		if (aParams != null) {
			// Input is split into lines, then into ';' pairs. A pair is kept only if it splits
			// into exactly two parts, so "a=1;b;c=x=y;d=" gives {a=1}. A later duplicate key
			// replaces the earlier value.
			String[] lines = splitToArray(aParams, "\n");
			for (int i = 0; i < lines.length; i++) {
				String[] tokens = splitToArray(lines[i], ";");

				for (int j = 0; j < tokens.length; j++) {
					String token = tokens[j];

					String[] keyvalue = splitToArray(token, "=");
					if (keyvalue.length == 2) {
						String key = keyvalue[0];
						String value = keyvalue[1];

						if (key != null && value != null)
							map.put(key, value);
					}
				}
			}
		}

		return map;
	}

	/**
	 * Returns map of parameters to formatted string.
	 * 
	 * @param aMap
	 *            param map
	 * @return formatted string ( param1=value1;param2=value2 )
	 */
	public static String parseParams(Map aMap) {
		StringBuffer buffer = new StringBuffer();

		if (aMap != null) {

			// Pair order follows the map's iteration order. Keys and values are written without
			// escaping, so '=' or ';' inside them will not parse back.
			Object[] objects = aMap.keySet().toArray();
			for (int i = 0; i < objects.length; i++) {
				Object key = objects[i];

				buffer.append(key).append("=").append(aMap.get(key));

				if (i < objects.length - 1)
					buffer.append(";");
			}
		}

		return buffer.toString();
	}

	/**
	 * Returns exception stacktrace as string.
	 * 
	 * @param aException
	 *            input exception
	 * @return exception stacktrace as string
	 */
	public static String getStackTraceAsString(Exception aException) {
		if (aException == null)
			return "";

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		try {
			// Output looks like " [ java.io.IOException ] msg" followed by the printed stack
			// trace.
			pw.print(" [ ");
			pw.print(aException.getClass().getName());
			pw.print(" ] ");
			pw.print(aException.getMessage());

			aException.printStackTrace(pw);

			return sw.toString();
		} finally {
			try
			{
				pw.close();
				sw.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true if string is empty.
	 * 
	 * @param aStr
	 *            input string
	 * @return true if string is empty.
	 */
	public static boolean isEmpty(String aStr) {
		// Uses trim(), which removes characters up to ' ', while isBlank uses
		// Character.isWhitespace. The two can disagree on some characters.
		return (aStr == null || aStr.trim().length() == 0);
	}

	/**
	 * Returns true if string is blank.
	 * 
	 * @param aStr
	 *            input string
	 * @return true if string is blank.
	 */
	public static boolean isBlank(String aStr) {
		int strLen;
		if (aStr == null || (strLen = aStr.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(aStr.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns project version from manifest file.
	 * 
	 * @param clz
	 *            class instance
	 * @return project version from manifest file.
	 */
	public static String getProjectVersion(Class clz) {
		return getManifestValue(clz, "Project-Version");
	}

	/**
	 * Returns main attribute value from manifest file.
	 * 
	 * @param clz
	 *            class instance
	 * @param name
	 *            attribute name
	 * @return attribute value from manifest file.
	 */
	public static String getManifestValue(Class clz, String name) {
		String ret = null;
		try {
			// Needs the class to come from a jar file. Any failure, such as a class directory or a
			// missing manifest, returns null.
			URL url = clz.getProtectionDomain().getCodeSource().getLocation();
			JarFile jarFile = new JarFile(url.getFile());
			try {
				Manifest manifest = jarFile.getManifest();
				ret = manifest.getMainAttributes().getValue(name);
			} finally {
				jarFile.close();
			}
		} catch (Exception e) {
			 
		}
		return ret;
	}

	/**
	 * Clears the console.
	 */
	public static void clearConsole() {
		try {
			final String os = System.getProperty("os.name");

			// On Windows it runs "cls" with inherited IO and waits for it. Elsewhere it runs
			// "clear" the same way. Failures are ignored.
			if (os.contains("Windows")) {
				new ProcessBuilder("cmd", "/c", "cls").inheritIO().start().waitFor();
			} else {
				new ProcessBuilder("clear").inheritIO().start().waitFor();
			}
		} 
		catch (Exception e) {
		}
	}

	/**
	 * Return default string instead of null or empty string.
	 * @param aStr input string
	 * @param aDefault default string
	 * @return string 
	 */
	public static String avoidEmpty(String aStr, String aDefault) {
		return isEmpty(aStr) ? aDefault : aStr;
	}

	/**
	 * Returns jar version from class package metadata. 
	 * Please note the method works only for jar libraries.
	 * Use getProjectVersion instead for class files.
	 * 
	 * @param clzName
	 *            class name
	 * @return jar version from class package metadata
	 */
	public static String getJarVersion(String clzName) {
		// Returns "n/a" when the class cannot be loaded.
		String ret = "n/a";

		try {
			ret = getJarVersion(Class.forName(clzName));
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Returns jar version from class package metadata. 
	 * Please note the method works only for jar libraries. 
	 * Use getProjectVersion instead for class files.	 
	 * 
	 * @param clz
	 *            class instance
	 * @return jar version from class package metadata
	 */
	public static String getJarVersion(Class clz) {

		// May be null when the package has no implementation version. A project version from the
		// manifest is appended, e.g. "1.2 (3.4)".
		String ret = clz.getPackage().getImplementationVersion();

		String prjVersion = getProjectVersion(clz);
		if (prjVersion != null) {
			ret += " (" + prjVersion + ")";
		}

		return ret;
	}

}
