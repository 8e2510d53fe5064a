package com.yc.nadalsdk.watchface.open;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class WatchFaceUtil {
    private static final WatchFaceUtil INSTANCE = new WatchFaceUtil();

    public static WatchFaceUtil getInstance() {
        return INSTANCE;
    }

    public long calculateCrc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    public byte[] readBinToByte(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
