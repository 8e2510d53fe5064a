package com.yc.nadalsdk.utils.open;

public class ByteUtil {
    /** big-endian number of length bytes at offset */
    public static int byteArrayToInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = value << 8 | data[offset + i] & 0xFF;
        }
        return value;
    }

    /** a coordinate in degrees as a big-endian int of millionths of a degree */
    public static void encodeGps(double degrees, byte[] dst, int offset) {
        int value = (int) Math.round(degrees * 1000000);
        for (int i = 0; i < 4; i++) {
            dst[offset + i] = (byte) (value >> (24 - 8 * i));
        }
    }
}
