/*
 * Checks the byte helpers: an int written high byte first at an offset, a hex dump of a range, and
 * string copies whose count is in bytes.
 */
package com.lanvezo.ott.mediaplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void byteHelpers() {
        byte[] b = new byte[6];
        // 0x01020304 at offset 1 fills bytes 1 to 4 with 01 02 03 04 and leaves both ends zero.
        utils.intToByteArray(0x01020304, b, 1);
        assertEquals("00 01 02 03 04 00 ", utils.ByteArrayToPrintString(b, 0, 6));
        assertEquals(3, utils.stringToByteArray("abcdef", b, 3));
        // Asking for a range past the 6-byte array still returns only bytes 3 to 5.
        assertEquals("61 62 63 ", utils.ByteArrayToPrintString(b, 3, 10));
        assertEquals("播放", new String(b, 0, utils.stringToByteArray("播放", b, 0))); // 6 bytes, 2 chars
    }
}
