/*
 * Reads a URL entry's settings from its configuration attributes and turns the params attribute
 * into a key/value table.
 */
package com.pridaria.messaging.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

@SuppressWarnings({"JavaDoc"})
public class UrlElement extends ConfigElement implements IHostXDefs {
    public UrlElement() {
        super("url");
    }

    public String getName() {
        return this.getAttribute("name");
    }

    public String getUrlString() {
        return this.getAttribute("urlString");
    }

    public String getProtocol() {
        return this.getAttribute("protocol");
    }

    public String getSecure() {
        return this.getAttribute("secure");
    }

    // Entries are separated by ';' and parsed as properties lines, so "a=1; b=2" gives a=1 and
    // b=2, since Properties.load skips leading blanks. Returns null when the attribute is absent
    // or yields no entries.
    public Hashtable getParams() {
        Hashtable ret = null;
        String s = this.getAttribute("params");

        if (s != null) {
            // turn the ';'-separated list into properties lines
            s = s.replace('\r', ' ');
            s = s.replace('\n', ' ');
            // With line breaks already turned into spaces, each ';' now ends exactly one
            // properties line.
            s = s.replace(';', '\n');
            s = s + '\n';

            Properties p = new Properties();
            InputStream stream = null;

            try {
                stream = new ByteArrayInputStream(s.getBytes());
                // A load failure is swallowed, and the method still goes on with whatever p holds.
                p.load(stream);
            } catch(Exception e) {
            }
            finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch(Exception e) {
                    }
                }
            }

            if (p.size() > 0) {
                // Properties extends Hashtable, so it is returned directly.
                ret = p;
            }
        }

        return ret;
    }
}
