/*
 * Checks that WsPdu packs a command, an optional JSON object and an optional binary tail into one
 * byte frame, and that parse and parseCommand read it back. As the expected arrays show, the frame
 * is an 8-byte header (total size, a constant 1, the command byte, the JSON length) followed by
 * the JSON text and then the raw bytes.
 */
package com.rallero.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class WsPduTest {

    @Test
    public void commandWithJsonAndBinaryRoundTrips() {
        WsPdu pdu = new WsPdu();
        pdu.command = WsCmdManager.CMD_OTA_START;
        pdu.jsonData = new WsPdu.JsonData();
        pdu.jsonData.offset = 4096;
        pdu.jsonData.length = 3;
        pdu.binData = new byte[]{7, 8, 9};
        byte[] bytes = WsPdu.toBytes(pdu);

        String json = "{\"offset\":4096,\"length\":3}";    // unset fields are left out
        // The size counts the whole frame: 8 header bytes + 26 JSON characters + 3 binary bytes =
        // 37. That fits in the first byte, so the byte after it is 0.
        int size = 8 + json.length() + 3;
        assertArrayEquals(new byte[]{(byte) size, 0, 0, 1, 18, 0, (byte) json.length(), 0}, Arrays.copyOf(bytes, 8));
        assertEquals(json, new String(bytes, 8, json.length(), StandardCharsets.UTF_8));
        // parseCommand returns just the command byte from the header, without decoding the JSON or
        // the binary tail.
        assertEquals(WsCmdManager.CMD_OTA_START, WsPdu.parseCommand(bytes));

        WsPdu read = WsPdu.parse(bytes);
        assertEquals(18, read.command);
        assertEquals(json, read.json);
        assertEquals(Integer.valueOf(4096), read.jsonData.offset);
        // A key absent from the JSON comes back as null, so the JsonData fields are boxed types.
        assertNull(read.jsonData.uid);
        assertArrayEquals(pdu.binData, read.binData);
    }

    @Test
    public void commandWithoutJsonIsTheBareHeader() {
        WsPdu heartbeat = new WsPdu();
        heartbeat.command = WsCmdManager.CMD_HEARTBEAT;
        byte[] bytes = WsPdu.toBytes(heartbeat);
        // With no JSON and no binary tail, the frame is the header alone: size 8 and JSON length
        // 0.
        assertArrayEquals(new byte[]{8, 0, 0, 1, 3, 0, 0, 0}, bytes);

        WsPdu read = WsPdu.parse(bytes);
        assertEquals(3, read.command);
        // An empty body parses to null jsonData and null binData, not to empty objects.
        assertNull(read.jsonData);
        assertNull(read.binData);
        // Four bytes are shorter than the header, so parseCommand returns -1 instead of reading
        // past the end.
        assertEquals(-1, WsPdu.parseCommand(new byte[]{8, 0, 0, 1}));
    }
}
