/*
 * Compresses a whole array in one pass into zlib format, through one shared instance.
 */
package app.transfer;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * 离线地图块压缩：zlib (java.util.zip.Deflater)
 */
public class ByteCompressor {
    private static final ByteCompressor INSTANCE = new ByteCompressor();

    public static ByteCompressor getInstance() {
        return INSTANCE;
    }

    public byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The capacity is only a starting size, e.g. 66 for 100 input bytes; the stream grows when
        // the output is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // end releases the deflater's native memory; the output is complete once finished() is
        // true.
        deflater.end();
        return out.toByteArray();
    }
}
