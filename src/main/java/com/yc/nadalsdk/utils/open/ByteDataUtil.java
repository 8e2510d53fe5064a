package com.yc.nadalsdk.utils.open;

public class ByteDataUtil {
    private static final ByteDataUtil INSTANCE = new ByteDataUtil();

    public static ByteDataUtil getInstance() {
        return INSTANCE;
    }

    /** a followed by b */
    public byte[] copyTwoArrays(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
