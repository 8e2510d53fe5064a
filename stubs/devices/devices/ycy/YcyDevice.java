package devices.ycy;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import devices.AccessPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Stand-in for a YCY device (watch, headset, glasses and voice recorder in one), a device that is
 * not rebuilt here (test/host scope). It is the BLE peer of the nadal SDK through Robolectric's
 * Bluetooth shadows: it offers service 0xAE00 with three write/notify pairs (AE01/AE02 the main
 * channel, AE05/AE06 the headset and glasses channel 0x11A1-0x11A7) and answers the frames the
 * managers send from its own state: it keeps every setting it is sent and reads it back to info
 * queries, reports its identity, battery and clock, heart-rate warnings it recorded, its menstrual
 * reminders, takes AI training plans (checked by CRC32) and split uploads (checked by their XOR or
 * CRC32), and holds recordings, copies of the files it is given, which it lists, sends and deletes.
 * Frames it cannot read, such as empty ones, get no answer. It takes firmware from the JL OTA
 * protocol on its main channel and from the ACTS OTA protocol on its OTA service (e49a25f8 with
 * write e49a25e0 and notify e49a28e1), see {@link Firmware}. While in range it offers its hotspot
 * (SSID its name) to the phone's scan and network requests. In Wi-Fi mode {@link YcyWifiLink}
 * connects to the app's server and serves the same recordings.
 */
public class YcyDevice {

    public static final UUID SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CHANNELS = 3;
    private static final UUID ACTS_SERVICE = UUID.fromString("e49a25f8-f69a-11e8-8eb2-f2801f1b9fd1");
    private static final UUID ACTS_WRITE = UUID.fromString("e49a25e0-f69a-11e8-8eb2-f2801f1b9fd1");
    private static final UUID ACTS_NOTIFY = UUID.fromString("e49a28e1-f69a-11e8-8eb2-f2801f1b9fd1");

    public final String name;
    public final String mac;
    public volatile String serialNumber;
    public volatile int battery = 86;
    public final String firmware = "1.0.7";
    /** seconds the device clock is ahead of this machine's */
    public volatile long clockOffset;
    public volatile int timeZoneByte = 128, offsetByte;
    /** settings as sent, key (module or channel << 8) | sub-command */
    public final Map<Integer, byte[]> settings = new java.util.concurrent.ConcurrentHashMap<>();
    /** heart-rate warnings: the event summaries as the device stores them */
    public final List<byte[]> heartRateWarnings = new ArrayList<>();
    public final Map<Long, Recording> recordings = new TreeMap<>();
    public volatile byte[] aiTrainPlan;
    /** the last firmware image it took */
    public volatile byte[] firmwareImage;
    public final AccessPoint hotspot;
    public final YcyWifiLink wifi = new YcyWifiLink(this);

    final ExecutorService inbox = daemon("YcyDevice");
    /** the phone's Bluetooth stack: write completions come on its own thread, a moment after the write */
    private final ExecutorService stack = daemon("YcyDevice-gatt");
    private volatile Link link;
    private final Map<Integer, Split> splits = new LinkedHashMap<>();
    private Upload upload;
    private final Firmware jlOta = new Firmware(0, (byte) 0x4A, (byte) 0x4C), actsOta = new Firmware(CHANNELS, (byte) 0x41, (byte) 0x43);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "YcyDevice-hotspot");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> offering;

    /** One recording: its session (its start time, seconds), file type and bytes. */
    public static class Recording {
        public final long session;
        public final int type;
        public final byte[] data;

        Recording(long session, int type, byte[] data) {
            this.session = session;
            this.type = type;
            this.data = data;
        }
    }

    /** A device holding copies of files as its recordings. */
    public YcyDevice(String name, List<File> files) throws IOException {
        this.name = name;
        this.serialNumber = name;
        int h = name.hashCode();
        mac = String.format("D0:5F:%02X:%02X:%02X:%02X", h >>> 24, h >> 16 & 0xFF, h >> 8 & 0xFF, h & 0xFF);
        hotspot = new AccessPoint(0x1C1C, name, new byte[]{(byte) 0xD2, 0x5F, (byte) (h >>> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h});
        for (File f : files) {
            long session = f.lastModified() / 1000;
            while (recordings.containsKey(session)) session++;
            recordings.put(session, new Recording(session, 0, Files.readAllBytes(f.toPath())));
        }
        // menstrual reminders it offers: 01 period on, 02 ovulation off, 04 fertile on
        settings.put(0x01E6 << 8 | 0x01, new byte[]{1, 1, 1, 2, 1, 0, 4, 1, 1});
    }

    /** Records a heart-rate warning: from, to (seconds), lowest and highest rate, the limit, and samples of 5 s. */
    public void addHeartRateWarning(int from, int to, int min, int max, int limit, int... samples) {
        ByteBuffer b = ByteBuffer.allocate(13 + samples.length * 5);
        b.putInt(from).putInt(to).put((byte) min).put((byte) max).put((byte) limit).putShort((short) samples.length);
        for (int i = 0; i < samples.length; i++) b.putInt(from + i * 5).put((byte) samples[i]);
        synchronized (heartRateWarnings) {
            heartRateWarnings.add(b.array());
        }
    }

    /** Comes in range: a connectGatt to its address reaches it, the phone's scan shows its hotspot. */
    public YcyDevice inRange() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::onConnect);
        ScanResult seen = new ScanResult();
        seen.SSID = hotspot.ssid;
        seen.BSSID = android.net.MacAddress.fromBytes(hotspot.bssid).toString();
        seen.capabilities = "[WPA2-PSK-CCMP][ESS]";
        seen.frequency = 2412;
        seen.level = -48;
        scanResults(List.of(seen));
        offering = timer.scheduleWithFixedDelay(hotspot::offer, 0, 200, TimeUnit.MILLISECONDS);
        return this;
    }

    private static void scanResults(List<ScanResult> results) {
        shadowOf((WifiManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /** Goes out of range: the link drops, new connections find nothing, its hotspot goes. */
    public void outOfRange() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> { });
        if (offering != null) offering.cancel(false);
        scanResults(List.of());
        hotspot.withdraw();
        Link l = link;
        link = null;
        if (l != null) l.app.onConnectionStateChange(l.gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    public boolean isConnected() {
        return link != null;
    }

    /** The device sends a frame of its own on a channel (0 main, 2 headset and glasses). */
    public void push(int channel, byte[] frame) {
        inbox.execute(() -> send(channel, frame));
    }

    private void onConnect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic[] notify = new BluetoothGattCharacteristic[CHANNELS];
        for (int i = 0; i < CHANNELS; i++) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(1 + 2 * i),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify[i] = new BluetoothGattCharacteristic(uuid(2 + 2 * i), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify[i].addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify[i]);
            shadowOf(gatt).allowCharacteristicNotification(notify[i]);
        }
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattService acts = new BluetoothGattService(ACTS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        acts.addCharacteristic(new BluetoothGattCharacteristic(ACTS_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = Arrays.copyOf(notify, CHANNELS + 1);
        notify[CHANNELS] = new BluetoothGattCharacteristic(ACTS_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify[CHANNELS].addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        acts.addCharacteristic(notify[CHANNELS]);
        shadowOf(gatt).allowCharacteristicNotification(notify[CHANNELS]);
        shadowOf(gatt).addDiscoverableService(acts);
        Link l = new Link(gatt, shadowOf(gatt).getGattCallback(), notify);
        shadowOf(gatt).setGattCallback(l);
        inbox.execute(() -> {
            link = l;
            gatt.connect();
        });
    }

    static ExecutorService daemon(String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static UUID uuid(int n) {
        return UUID.fromString(String.format("0000ae%02x-0000-1000-8000-00805f9b34fb", n));
    }

    /** The GATT callback between the app's and the shadow: it sees the app's writes. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic[] notify;
        volatile int mtu = 23;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic[] notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) link = null;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            this.mtu = mtu;
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] frame = ch.getValue().clone();
            int channel = ch.getUuid().equals(ACTS_WRITE) ? CHANNELS : (ch.getUuid().equals(uuid(5))) ? 2 : ch.getUuid().equals(uuid(3)) ? 1 : 0;
            stack.execute(() -> {
                pause(1); // a write completes a moment later, then the device reads it
                app.onCharacteristicWrite(g, ch, status);
                inbox.execute(() -> receive(channel, frame));
            });
        }
    }

    private void send(int channel, byte[] frame) {
        Link l = link;
        if (l == null) return;
        synchronized (l) {
            l.notify[channel].setValue(frame);
            l.app.onCharacteristicChanged(l.gatt, l.notify[channel]);
        }
    }

    private static byte[] frame(int head, int flag, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head >> 8);
        out.write(head);
        out.write(flag >> 8);
        out.write(flag);
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    private static byte[] tlv(int tag, int tagSize, byte[] value) {
        byte[] t = tagSize == 2 ? new byte[]{(byte) (tag >> 8), (byte) tag} : new byte[]{(byte) tag};
        return concat(t, new byte[]{(byte) value.length}, value);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** Sends data as numbered frames [head][flag][index]... and a closing [head][flag][end]... */
    private void sendInParts(int channel, int head, int flag, byte[] data, boolean wideIndex, byte[] end) {
        int room = link == null ? 20 : link.mtu - 3 - (wideIndex ? 6 : 5);
        int index = 0;
        for (int off = 0; off < data.length || index == 0; off += room, index++) {
            byte[] part = Arrays.copyOfRange(data, off, Math.min(data.length, off + room));
            byte[] seq = wideIndex ? new byte[]{(byte) (index >> 8), (byte) index} : new byte[]{(byte) index};
            send(channel, frame(head, flag, seq, part));
        }
        send(channel, frame(head, flag, end));
    }

    /** sets the clock to the 4-byte seconds at b[at] */
    private void setClock(byte[] b, int at) {
        clockOffset = (ByteBuffer.wrap(b, at, 4).getInt() & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000;
    }

    private long clock() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private void receive(int channel, byte[] f) {
        if (channel == CHANNELS || channel == 0 && (jlOta.pending.size() > 0 || f.length > 1 && f[0] == 0x4A && f[1] == 0x4C)) {
            (channel == 0 ? jlOta : actsOta).add(f);
            return;
        }
        if (f.length < 3) return;
        int head = (f[0] & 0xFF) << 8 | f[1] & 0xFF;
        if (channel == 0 && f[0] == 1 && (f[1] & 0xFF) < 0xA0) {
            recorder(f);
            return;
        }
        int group = f[2] & 0xFF;
        if (group != 0xAA && group != 0xAB) {
            // tag-length-value settings (the clock and its display) are echoed once kept
            for (int i = 2; i + 1 < f.length; i += 2 + (f[i + 1] & 0xFF)) {
                if (f[i] == 0x01 && i + 6 <= f.length) setClock(f, i + 2);
                if (f[i] == 0x10 && i + 4 <= f.length) {
                    timeZoneByte = f[i + 2] & 0xFF;
                    offsetByte = f[i + 3] & 0xFF;
                }
            }
            send(channel, f);
            return;
        }
        if (f.length < 4) {
            query(channel, head, f[2] & 0xFF, f);
            return;
        }
        int flag = (f[2] & 0xFF) << 8 | f[3] & 0xFF;
        int key = head << 16 | flag;
        if (upload != null && key == 0x01F6AB03) {
            upload.add(Arrays.copyOfRange(f, 5, f.length));
            return;
        }
        Split split = splits.get(key);
        if (f.length > 4 && (f[4] & 0xFF) == 0xFD && split != null) {
            splits.remove(key);
            boolean ok = split.check(Arrays.copyOfRange(f, 5, f.length));
            settings.put(head << 8 | f[3] & 0xFF, split.data.toByteArray());
            send(channel, frame(head, flag, new byte[]{(byte) 0xFD, (byte) (ok ? 0 : 1)}));
        } else if (split != null || group == 0xAB && f.length > 5 && f[4] == 0) {
            if (split == null) splits.put(key, split = new Split());
            split.add(f);
        } else if (group == 0xAB) {
            set(channel, head, f);
        } else {
            query(channel, head, f[3] & 0xFF, f);
        }
    }

    /**
     * Firmware over one OTA protocol, in frames [magic 2][cmd][length u16][payload] that may come
     * cut into several writes: 01 start (size u32, CRC32 u32), 02 block (offset u32, bytes), 03 end.
     * Each is answered with cmd | 0x80 and a status, 0 when taken (a block's answer adds the offset
     * it wants next): it refuses an empty image, a block out of place, and an end whose image is
     * short or fails the CRC32; the image it takes becomes {@link #firmwareImage}.
     */
    private class Firmware {
        final int channel;
        final byte[] magic;
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        ByteArrayOutputStream image;
        int size;
        long crc;

        Firmware(int channel, byte... magic) {
            this.channel = channel;
            this.magic = magic;
        }

        void add(byte[] bytes) {
            pending.writeBytes(bytes);
            ByteBuffer b = ByteBuffer.wrap(pending.toByteArray());
            while (b.remaining() >= 5 && b.remaining() >= 5 + (b.getShort(b.position() + 3) & 0xFFFF)) {
                int cmd = b.get(b.position() + 2);
                byte[] payload = new byte[b.getShort(b.position() + 3) & 0xFFFF];
                b.position(b.position() + 5);
                b.get(payload);
                frame(cmd, ByteBuffer.wrap(payload));
            }
            pending.reset();
            pending.write(b.array(), b.position(), b.remaining());
        }

        private void frame(int cmd, ByteBuffer p) {
            ByteBuffer answer = ByteBuffer.allocate(4);
            int status = 0;
            if (cmd == 1 && p.remaining() >= 8) {
                size = p.getInt();
                crc = p.getInt() & 0xFFFFFFFFL;
                image = new ByteArrayOutputStream();
                status = size > 0 ? 0 : 1;
            } else if (cmd == 2 && image != null && p.remaining() >= 4 && p.getInt() == image.size()) {
                image.write(p.array(), p.position(), p.remaining());
                answer.putInt(image.size());
            } else if (cmd == 3 && image != null && image.size() == size) {
                CRC32 c = new CRC32();
                c.update(image.toByteArray());
                if (c.getValue() == crc) firmwareImage = image.toByteArray();
                status = c.getValue() == crc ? 0 : 3;
                image = null;
            } else {
                status = 2;
            }
            send(channel, concat(magic, new byte[]{(byte) (cmd | 0x80), 0, (byte) (1 + answer.position()), (byte) status},
                    Arrays.copyOf(answer.array(), answer.position())));
        }
    }

    /** A split upload: frames [head][flag][section][data], closed by [head][flag] FD [xor or crc32]. */
    private static class Split {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final CRC32 crc = new CRC32();
        int xor;

        void add(byte[] f) {
            data.write(f, 5, f.length - 5);
            crc.update(f);
            for (byte b : f) xor ^= b;
        }

        boolean check(byte[] sum) {
            return sum.length == 4 ? (ByteBuffer.wrap(sum).getInt() & 0xFFFFFFFFL) == crc.getValue() : sum.length == 1 && sum[0] == (byte) xor;
        }
    }

    private void set(int channel, int head, byte[] f) {
        int sub = f[3] & 0xFF;
        byte[] value = f.length > 5 ? Arrays.copyOfRange(f, 5, Math.min(f.length, 5 + (f[4] & 0xFF))) : new byte[0];
        if (head == 0x01F6 && (sub == 0x01 || sub == 0x02)) {
            // an AI training plan follows: type, crc32, size
            ByteBuffer b = ByteBuffer.wrap(value);
            upload = new Upload(b.get(), b.getInt() & 0xFFFFFFFFL, b.getInt());
            send(channel, frame(head, 0xAB00 | sub, new byte[]{1, 0}));
            return;
        }
        settings.put(head << 8 | sub, value);
        if (head == 0x11A2 && sub == 0x01) serialNumber = new String(value, StandardCharsets.US_ASCII);
        if (head == 0x01A2 && sub == 0x01 && value.length >= 6) {
            setClock(value, 0);
            timeZoneByte = value[4] & 0xFF;
            offsetByte = value[5] & 0xFF;
        }
        send(channel, frame(head, 0xAB00 | sub, new byte[]{1, 1}));
    }

    /** An AI training plan coming in fragments [01 F6 AB 03][len][number u32][data]. */
    private class Upload {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final long crc;
        final int size;
        int sinceGo;

        Upload(byte type, long crc, int size) {
            this.crc = crc;
            this.size = size;
        }

        void add(byte[] fragment) {
            data.write(fragment, 4, fragment.length - 4);
            sinceGo += fragment.length - 4;
            if (data.size() >= size) {
                CRC32 c = new CRC32();
                c.update(data.toByteArray());
                boolean ok = c.getValue() == crc;
                if (ok) aiTrainPlan = data.toByteArray();
                upload = null;
                send(0, frame(0x01F6, 0xAC01, new byte[]{1, (byte) (ok ? 1 : 3)}));
            } else if (sinceGo >= 4096) {
                // the app pauses after each 4 KiB until the device asks it to go on
                sinceGo = 0;
                send(0, frame(0x01F6, 0xAC01, new byte[]{1, 5}));
            }
        }
    }

    private void query(int channel, int head, int sub, byte[] f) {
        int flag = 0xAA00 | sub;
        if (head == 0x11A1) {
            byte[] secs = ByteBuffer.allocate(4).putInt((int) clock()).array();
            send(channel, concat(new byte[]{0x11, (byte) 0xA1, (byte) 0xAA}, tlv(1, 1, secs),
                    tlv(0x10, 1, new byte[]{(byte) timeZoneByte, (byte) offsetByte})));
        } else if (head == 0x11A2 && sub == 0x16) {
            byte[] tlvs = concat(tlv(1, 1, new byte[]{(byte) battery}), tlv(2, 1, new byte[]{0}));
            send(channel, frame(head, flag, new byte[]{(byte) tlvs.length}, tlvs));
        } else if (sub == 0xAA && (head == 0x11A2 || head == 0x11A4 || head == 0x11A5)) {
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            if (head == 0x11A2) {
                String[] hex = mac.split(":");
                byte[] address = new byte[6];
                for (int i = 0; i < 6; i++) address[i] = (byte) Integer.parseInt(hex[i], 16);
                info.writeBytes(tlv(0xAA01, 2, address));
                info.writeBytes(tlv(0xAA05, 2, firmware.getBytes(StandardCharsets.US_ASCII)));
                info.writeBytes(tlv(0xAA14, 2, serialNumber.getBytes(StandardCharsets.US_ASCII)));
            } else {
                // the channel's settings, each under the tag of its sub-command
                for (int s = 1; s < 0x10; s++) {
                    byte[] v = settings.get(head << 8 | s);
                    if (v != null) info.writeBytes(tlv(0xAA00 | s, 2, v));
                }
            }
            sendInParts(channel, head, 0xAAAA, info.toByteArray(), false, new byte[]{(byte) 0xFD, 1});
        } else if (head == 0x01E1 && sub == 0x01 && f.length >= 14) {
            ByteBuffer b = ByteBuffer.wrap(f, 5, 9);
            long from = b.getInt() & 0xFFFFFFFFL, to = b.getInt() & 0xFFFFFFFFL;
            ByteArrayOutputStream events = new ByteArrayOutputStream();
            events.write(b.get());
            synchronized (heartRateWarnings) {
                for (byte[] e : heartRateWarnings) {
                    long start = ByteBuffer.wrap(e).getInt() & 0xFFFFFFFFL;
                    if (start >= from && start <= to) events.writeBytes(e);
                }
            }
            sendInParts(channel, head, flag, events.toByteArray(), true, new byte[]{(byte) 0xFD, (byte) 0xFD, 0});
        } else {
            byte[] v = settings.get(head << 8 | sub);
            if (v != null) send(channel, frame(head, flag, new byte[]{(byte) v.length}, v));
        }
    }

    /** Recorder commands [01][cmd u16 LE][...], little-endian like the recorder's replies. */
    private void recorder(byte[] f) {
        int cmd = f[1] & 0xFF;
        ByteBuffer in = ByteBuffer.wrap(f, 3, f.length - 3).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(Math.max(64, (link == null ? 23 : link.mtu) - 3)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 1).put((byte) cmd).put((byte) 0);
        switch (cmd) {
            case 0x01: {
                // handshake: serial (56 bytes), firmware flag and version, bound
                out.put(Arrays.copyOf(serialNumber.getBytes(StandardCharsets.US_ASCII), 56)).put((byte) 'V')
                        .put((byte) 7).put((byte) 0).put((byte) 1).put((byte) 1);
                break;
            }
            case 0x1A: {
                long uid = in.getInt() & 0xFFFFFFFFL;
                List<Recording> list;
                synchronized (recordings) {
                    list = new ArrayList<>(recordings.values());
                }
                out.putInt((int) uid).putShort((short) list.size());
                if (list.isEmpty()) break;
                int perFrame = (out.capacity() - 11) / 10;
                for (int i = 0; i < list.size(); i += perFrame) {
                    ByteBuffer page = ByteBuffer.allocate(11 + 10 * Math.min(perFrame, list.size() - i)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    page.put(out.array(), 0, 9).putShort((short) i);
                    for (Recording r : list.subList(i, Math.min(list.size(), i + perFrame))) {
                        page.putInt((int) r.session).putInt(r.data.length).putShort((short) r.type);
                    }
                    send(0, page.array());
                }
                return;
            }
            case 0x1C: {
                long session = in.getInt() & 0xFFFFFFFFL;
                int start = in.getInt(), end = in.getInt();
                Recording r;
                synchronized (recordings) {
                    r = recordings.get(session);
                }
                out.putInt((int) session).put((byte) (r == null ? 1 : 0));
                send(0, Arrays.copyOf(out.array(), out.position()));
                if (r == null) return;
                int room = out.capacity() - 10;
                for (int pos = start; pos < Math.min(end, r.data.length); pos += room) {
                    ByteBuffer chunk = ByteBuffer.allocate(10 + Math.min(room, Math.min(end, r.data.length) - pos)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    chunk.put((byte) 2).putInt((int) session).putInt(pos).put((byte) 0).put(r.data, pos, chunk.remaining());
                    send(0, chunk.array());
                }
                send(0, new byte[]{1, 0x1D, 0});
                return;
            }
            case 0x1F: {
                long session = in.getInt() & 0xFFFFFFFFL;
                boolean had;
                synchronized (recordings) {
                    had = recordings.remove(session) != null;
                }
                out.putInt((int) session).put((byte) (had ? 0 : 1));
                break;
            }
            default:
                return;
        }
        send(0, Arrays.copyOf(out.array(), out.position()));
    }
}
