/*
 * Encodes byte arrays of lengths 0, 5, 6, 7 and 256 with Base64t, checks the text against
 * java.util.Base64, decodes it back to the same bytes, and checks that a three-character input
 * throws.
 */
package com.pridaria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

public class Base64tTest {

    @Test
    public void encodesAndDecodesEveryPaddingCase() throws Exception {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++)
            all[i] = (byte) i;
        // Lengths 5, 6 and 7 leave remainders 2, 0 and 1 after division by 3, so their text ends
        // in one "=", none and two "="; 0 gives empty text and 256 ends in two "=".
        for (int len : new int[] {0, 5, 6, 7, 256}) {
            byte[] data = java.util.Arrays.copyOf(all, len);
            byte[] enc = Base64t.encode(data);
            assertEquals(Base64.getEncoder().encodeToString(data), new String(enc, "US-ASCII"));
            assertArrayEquals(data, Base64t.decode(enc));
        }
    }

    @Test(expected = Exception.class)
    public void refusesTextThatIsNotWholeGroups() throws Exception {
        Base64t.decode("AQI".getBytes("US-ASCII"));
    }
}
