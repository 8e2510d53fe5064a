/*
 * Static byte helpers that pack and unpack 16- and 32-bit little-endian values, render bytes as
 * uppercase two-digit hex, and insert colons into 12-character MAC text.
 */
package com.rallero.ble.core;

/**
 * Byte helpers of the BLE library: little-endian conversions and hex strings without separators.
 */
public final class Utils {

    private Utils() {
    }

    public static byte[] short_to_bb_le(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] int_to_bb_le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static short bb_to_short_le(byte[] bytes) {
        // Only the first two bytes are read, and a shorter array throws. For example, {0x34, 0x12}
        // gives 0x1234.
        return (short) ((bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);
    }

    public static int bb_to_int_le(byte[] bytes) {
        // The fourth byte carries the sign, so {0, 0, 0, 0x80} gives Integer.MIN_VALUE.
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
    }

    public static String byteToHexString(byte value) {
        // The mask keeps negative bytes to two digits, so (byte) -1 prints "FF".
        return String.format("%02X", value & 0xFF);
    }

    public static String hexByteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(byteToHexString(b));
        }
        return sb.toString();
    }

    /** "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; a string of other length is returned as it is. */
    public static String formatMacAddress(String mac) {
        if (mac == null || mac.length() != 12) {
            return mac;
        }
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(mac, i, i + 2);
        }
        // Only letters change case, so lowercase hex input comes out uppercase.
        return sb.toString().toUpperCase();
    }
}
