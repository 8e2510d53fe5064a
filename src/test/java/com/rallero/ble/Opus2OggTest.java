package com.rallero.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class Opus2OggTest {

    /** 21 packets of 20 ms (SILK, mono), each with its u16 little-endian length before it */
    private static final String RAW = "sine-20ms.opus";
    private static final int PACKETS = 21;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ffmpegDecodesTheWholeRecording() throws Exception {
        byte[] raw;
        try (InputStream in = getClass().getResourceAsStream(RAW)) {
            raw = in.readAllBytes();
        }
        // 13 copies make 273 packets, more than one Ogg page (255 segments) holds
        File opus = tmp.newFile("received_audio.opus");
        try (OutputStream out = Files.newOutputStream(opus.toPath())) {
            for (int i = 0; i < 13; i++) out.write(raw);
        }
        File ogg = new File(tmp.getRoot(), "received_audio.ogg");
        Opus2Ogg.convertOpus2Ogg(opus.getPath(), ogg.getPath());

        File pcm = new File(tmp.getRoot(), "decoded.pcm");
        File log = new File(tmp.getRoot(), "ffmpeg.log");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", ogg.getPath(),
                "-f", "s16le", "-ac", "1", "-ar", "48000", pcm.getPath())
                .redirectError(log).redirectOutput(log).start();
        ffmpeg.waitFor(30, TimeUnit.SECONDS);
        // page CRC or granule faults show up as errors or as a wrong length
        assertEquals("", Files.readString(log.toPath()));
        assertEquals(0, ffmpeg.exitValue());
        assertEquals(13 * PACKETS * 960 * 2, pcm.length());
        // the last page's granule position is the length players show: 48 kHz samples
        byte[] bytes = Files.readAllBytes(ogg.toPath());
        int lastPage = new String(bytes, StandardCharsets.ISO_8859_1).lastIndexOf("OggS");
        assertEquals(13 * PACKETS * 960, ByteBuffer.wrap(bytes, lastPage + 6, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
    }
}
