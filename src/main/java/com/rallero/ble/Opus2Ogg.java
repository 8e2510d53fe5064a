package com.rallero.ble;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the raw Opus data that syncFile receives into an Ogg Opus file (RFC 7845).
 * <p>
 * Raw framing (the recorder's own is not known, so this one is chosen): the file is a sequence of
 * Opus packets, each preceded by its length in bytes as an unsigned 16-bit little-endian number,
 * the byte order of the recorder protocol. Nothing else: no file header.
 * <p>
 * The channel count comes from the first packet's TOC byte; granule positions count 48 kHz
 * samples, worked out from each packet's TOC byte. Pre-skip is 0.
 */
public final class Opus2Ogg {

    private static final int SERIAL = 1;
    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04C11DB7 : r << 1;
            }
            CRC_TABLE[i] = r;
        }
    }

    private Opus2Ogg() {
    }

    public static void convertOpus2Ogg(String inPath, String outPath) throws IOException {
        List<byte[]> packets = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inPath)))) {
            while (true) {
                int low = in.read();
                if (low < 0) break;
                int length = low | in.readUnsignedByte() << 8;
                if (length == 0) throw new IOException("Empty Opus packet at packet " + packets.size());
                byte[] packet = new byte[length];
                in.readFully(packet);
                packets.add(packet);
            }
        } catch (EOFException e) {
            throw new IOException("Truncated Opus packet after packet " + packets.size(), e);
        }
        if (packets.isEmpty()) throw new IOException("No Opus packets in " + inPath);

        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
            int channels = (packets.get(0)[0] & 0x04) != 0 ? 2 : 1;
            ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
            head.put("OpusHead".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) channels)
                    .putShort((short) 0).putInt(48000).putShort((short) 0).put((byte) 0);
            int sequence = 0;
            writePage(out, List.of(head.array()), 0x02, 0, sequence++);

            byte[] vendor = Opus2Ogg.class.getSimpleName().getBytes(StandardCharsets.UTF_8);
            ByteBuffer tags = ByteBuffer.allocate(16 + vendor.length).order(ByteOrder.LITTLE_ENDIAN);
            tags.put("OpusTags".getBytes(StandardCharsets.US_ASCII)).putInt(vendor.length).put(vendor).putInt(0);
            writePage(out, List.of(tags.array()), 0, 0, sequence++);

            List<byte[]> page = new ArrayList<>();
            int segments = 0;
            long granule = 0;
            for (int i = 0; i < packets.size(); i++) {
                byte[] packet = packets.get(i);
                int packetSegments = packet.length / 255 + 1;
                if (segments + packetSegments > 255) {
                    writePage(out, page, 0, granule, sequence++);
                    page.clear();
                    segments = 0;
                }
                page.add(packet);
                segments += packetSegments;
                granule += samples(packet);
            }
            writePage(out, page, 0x04, granule, sequence);
        }
    }

    /** Samples at 48 kHz in a packet, from its TOC byte (RFC 6716, 3.1). */
    private static int samples(byte[] packet) {
        int config = (packet[0] & 0xFF) >> 3;
        int frameSize;
        if (config < 12) {
            frameSize = new int[]{480, 960, 1920, 2880}[config & 3];    // SILK: 10, 20, 40, 60 ms
        } else if (config < 16) {
            frameSize = (config & 1) == 0 ? 480 : 960;                 // Hybrid: 10, 20 ms
        } else {
            frameSize = 120 << (config & 3);                           // CELT: 2.5, 5, 10, 20 ms
        }
        int code = packet[0] & 3;
        int frames = code == 0 ? 1 : code < 3 ? 2 : packet.length > 1 ? packet[1] & 0x3F : 0;
        return frameSize * frames;
    }

    /** One Ogg page holding whole packets; granule is the end of its last packet. */
    private static void writePage(OutputStream out, List<byte[]> packets, int headerType, long granule, int sequence)
            throws IOException {
        ByteArrayOutputStream lacing = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] packet : packets) {
            for (int left = packet.length; left >= 0; left -= 255) {
                lacing.write(Math.min(left, 255));
                if (left < 255) break;
            }
            body.write(packet);
        }
        ByteBuffer page = ByteBuffer.allocate(27 + lacing.size() + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        page.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) headerType)
                .putLong(granule).putInt(SERIAL).putInt(sequence).putInt(0)
                .put((byte) lacing.size()).put(lacing.toByteArray()).put(body.toByteArray());
        byte[] bytes = page.array();
        int crc = 0;
        for (byte b : bytes) {
            crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ b) & 0xFF];
        }
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(22, crc);
        out.write(bytes);
    }
}
