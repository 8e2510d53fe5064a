/*
 * Round-trips WifiPackage. packageData writes an 8-byte header (size, version, command, JSON
 * length), then the JSON as UTF-8, then the binary bytes. readData parses the same layout back,
 * and it throws IllegalArgumentException when the buffer's length disagrees with the header.
 */
package com.yc.nadalsdk.bean.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class WifiPackageTest {

    @Test
    public void packsCommandJsonAndBinaryAndReadsThemBack() {
        byte[] bin = {1, 2, 3};
        // The JSON is 9 characters, but 中 takes 3 UTF-8 bytes, so it encodes to 8 + 3 = 11 bytes;
        // the frame is 8 + 11 + 3 = 22.
        byte[] frame = new WifiPackage(1, 0x0203, "{\"a\":\"中\"}", bin).packageData();
        // 8-byte header, 11 UTF-8 bytes of JSON, 3 binary bytes; size and JSON length little-endian
        assertEquals(22, frame.length);
        // Command 0x0203 appears as 3, 2: the low byte comes first, like the size and JSON length
        // fields.
        assertArrayEquals(new byte[]{22, 0, 0, 1, 3, 2, 11, 0}, java.util.Arrays.copyOf(frame, 8));

        WifiPackage read = new WifiPackage();
        read.readData(frame);
        assertEquals(1, read.getVersion());
        assertEquals(0x0203, read.getCommand());
        assertEquals("{\"a\":\"中\"}", read.getJsonData());
        assertArrayEquals(bin, read.getBinData());

        WifiPackage noJson = new WifiPackage();
        noJson.readData(new WifiPackage(1, 7, null, bin).packageData());
        // A null JSON is packed with length 0 and reads back as an empty string, not null.
        assertEquals("", noJson.getJsonData());
        assertArrayEquals(bin, noJson.getBinData());
    }

    @Test
    public void rejectsFrameWhoseLengthDisagreesWithHeader() {
        byte[] frame = new WifiPackage(1, 5, "{}", new byte[]{9}).packageData();
        byte[] longer = java.util.Arrays.copyOf(frame, frame.length + 1);
        // A single trailing byte is enough to be rejected. The 5-byte buffer is shorter than the
        // header itself.
        assertThrows(IllegalArgumentException.class, () -> new WifiPackage().readData(longer));
        assertThrows(IllegalArgumentException.class, () -> new WifiPackage().readData(new byte[5]));
    }
}
