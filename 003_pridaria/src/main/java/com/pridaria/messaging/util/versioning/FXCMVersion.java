/*
 * Parses and compares version strings made of an optional one-letter client type followed by up to
 * four dot-separated fields. It also checks a version against a static table of minimum versions
 * per named feature. Parsing fills a fixed four-slot array, comparison walks those slots in order,
 * and isSupported looks up the feature's minimum and compares against it. The public constructor
 * builds the running version from the package's manifest implementation version, prefixed with the
 * default client type.
 */
package com.pridaria.messaging.util.versioning;

import java.util.HashMap;
import java.util.Map;

public class FXCMVersion implements Comparable {

    public static final String FUNC_BATCH_MESSAGES = "batchMessages";
    public static final String UNKNOWN = "Unknown Implementation Version";

    /**
     * Maps a feature name to its minimum FXCMVersion; it is filled once in the static block and
     * only read by isSupported.
     */
    private static final Map cSupportedFunctions = new HashMap();

    static {
        cSupportedFunctions.put(FUNC_BATCH_MESSAGES, valueOf("J5.0.0509.2824"));
    }

    public FXCMVersion() {
        // Without a manifest entry the letter prefix is still added, so the version becomes a
        // single non-numeric major field that compares as text.
        String version = UNKNOWN;

        Package pkg = FXCMVersion.class.getPackage();
        if (pkg != null && pkg.getImplementationVersion() != null) {
            version = pkg.getImplementationVersion();
        }

        setVersion(mClientType + version);
    }

    private FXCMVersion(String aVersionNo) {
        setVersion(aVersionNo);
    }

    /**
     * Field initializers run before either constructor body, so parsing always starts from four
     * empty slots and client type J; unparsed fields stay empty, so J5.0 prints back as J5.0..
     */
    private String[] mVersions = {"", "", "", ""};

    private String mClientType = "J";

    private void setVersion (String aVersionNo) {
        if (aVersionNo != null) {
            String ver = aVersionNo;
            // Only the first character can become the client type, and only when it is a letter;
            // otherwise the default J stays.
            if (ver.length() > 0 && Character.isLetter(ver.charAt(0))) {
                mClientType = ver.substring(0, 1);
                ver = ver.substring(1);
            }
            // The limit of 5 keeps any fifth-and-beyond tail in one element, which setVersions
            // then drops because only four slots exist.
            String[] versions = ver.split("\\.", 5);
            setVersions(versions);
        }
    }

    public static FXCMVersion valueOf(String aVer) {
        return new FXCMVersion(aVer);
    }

    public boolean isSupported(String aFunctionName) {
        // Unknown feature names are unsupported. Example: 5.0.0510.1 against the minimum
        // 5.0.0509.2824 first differs at the third field, 510 > 509, so it is supported.
        FXCMVersion minVer = (FXCMVersion)cSupportedFunctions.get(aFunctionName);
        if (minVer == null) {
            return false;
        }
        return compareTo(minVer) >= 0;
    }

    public String getClientType() {
        return mClientType;
    }

    private void setVersions(String[] aVersions) {
        for (int i = 0; i < aVersions.length; i++) {
            if (i >= mVersions.length) {
                break;
            }
            mVersions[i] = aVersions[i];
        }
    }

    public String getMajor() {
        return mVersions[0];
    }

    public String getMinor() {
        return mVersions[1];
    }

    /**
     * Joins the last two fields with no separator, so 0509 and 2824 give 05092824.
     */
    public String getBuild() {
        return mVersions[2] + mVersions[3];
    }

    public String toString() {
        StringBuffer version = new StringBuffer();

        if (mClientType != null) {
            version.append(mClientType);
        }

        version.append(mVersions[0]);

        for (int i = 1; i < mVersions.length; i++) {
            version.append('.');
            version.append(mVersions[i]);
        }

        return version.toString();
    }

    /**
     * Compares field by field and stops at the first difference, ignoring client type. Fields that
     * both parse as long compare numerically, so 10 beats 9; otherwise they compare
     * case-insensitively as text, so an empty field against 1 is negative. A null or
     * non-FXCMVersion argument always gives -1.
     */
    public int compareTo (Object aObject) {
        if (aObject instanceof FXCMVersion) {
            FXCMVersion aVersion = (FXCMVersion) aObject;

            int res = 0;
            for (int i = 0; i < mVersions.length; i++) {
                if (i >= aVersion.mVersions.length) {
                    break;
                }

                String v1 = mVersions[i];
                String v2 = aVersion.mVersions[i];

                try {
                    long lv1 = Long.parseLong(v1);
                    long lv2 = Long.parseLong(v2);
                    res = (lv1 == lv2 ? 0 : (lv1 > lv2 ? 1 : -1));
                } catch (NumberFormatException e) {
                    res = v1.compareToIgnoreCase(v2);
                }
            
                if (res != 0) {
                    break;
                }
            }
        
            return res;
        }
        return -1;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
