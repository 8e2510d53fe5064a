/*
 * Runs three daemon threads: every phone write is copied and handled on the single inbox thread in
 * arrival order, file bytes stream on the transfer thread, and the timer advertises every 200 ms
 * and adds one microphone chunk every 20 ms while recording. inRange() must come first, since it
 * installs the interceptor whose onConnect wraps the app's GATT callback in a Link that passes
 * calls on and feeds writes to handle. Any running stream stops when transferGeneration changes,
 * which happens on a disconnect, on command 0x1D and on each new sync. An mp3 microphone stores 80
 * bytes per 20 ms, which is 4000 bytes per second.
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the RecPoint voice recorder, a device that is not rebuilt here (test/host scope).
 * It is the peer of com.rallero.ble through Robolectric's Bluetooth shadows: it advertises with
 * manufacturer data laid out as the app's convert() reads it, offers service 0x1910 with a write
 * and a notify characteristic, and answers BleCmdManager's commands from its own state: serial and
 * binding, battery, storage, status, settings, clock, U-disk mode, the recordings it holds (copies
 * of the files it is given, and what it records itself), file transfers in the framing each sync
 * variant reads, record start/stop notifications, deletes and firmware updates checked by CRC. In
 * Wi-Fi mode {@link RecPointWifiLink} offers its access point and speaks WsPdu.
 * <p>
 * Recordings: an .opus file holds Opus packets each preceded by its u16 little-endian length (the
 * framing Opus2Ogg reads) and is sent with the one-byte chunk size of syncFile; an .mp3 file is
 * sent with the two-byte size and the window end marker of the Jie variant. The first file given
 * is also the microphone: what the device records is that file again, in its format, in real time
 * (an .mp3 read as 32 kbit/s).
 */
public class RecPointRecorder {

    public static final UUID SERVICE = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("00001911-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("00001912-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final String TOKEN = "1234567890000000";
    private static final int COMPANY_ID = 0xFFFF;
    private static final byte PRODUCT_NO = 0x01;
    private static final short PROTOCOL_VERSION = 0x0102;
    private static final int MIC_PERIOD_MS = 20;
    private static final int MP3_BYTES_PER_PERIOD = 80;
    private static final long BLE_FRAME_GAP_MS = 2;
    private static final long TOTAL_KB = 8L * 1024 * 1024;
    /** Status bits of GET_DEVICE_STATUS: this stand-in's own coding. */
    private static final int STATE_RECORDING = 1, STATE_PAUSED = 2, STATE_WIFI = 4, STATE_U_DISK = 8;

    public final String sn;
    public final String name;
    public final String mac;
    public final String ssid;
    final byte[] wifiMac;
    final boolean mp3;
    private final byte[] mic;
    private final File storage;
    final Map<Integer, Recording> recordings = Collections.synchronizedMap(new TreeMap<>());

    // state kept by the device; changed on the inbox thread only
    byte recSecret, recScene = 1, recMode, micGain = 8, adcGain = 0x20;
    short autoShutdown = 30;
    byte battery = 86, charging, usbMsCtl;
    boolean bound;
    long clockOffset;
    byte timeZone;
    char fwFlag = 'V';
    int fwVersion = 0x010000;
    private Recording current;
    private boolean paused;
    private int micPosition;
    private ScheduledFuture<?> micTask;
    private Ota ota;

    /** false: the device hangs, taking writes but answering none */
    public volatile boolean answering = true;
    private volatile boolean inRange;
    volatile int transferGeneration;
    private volatile Link link;
    private ScheduledFuture<?> advertiser;

    final ExecutorService inbox = Executors.newSingleThreadExecutor(r -> daemon(r, "RecPointRecorder"));
    final ExecutorService transfer = Executors.newSingleThreadExecutor(r -> daemon(r, "RecPointRecorder-transfer"));
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "RecPointRecorder-timer"));
    public final RecPointWifiLink wifi = new RecPointWifiLink(this);

    /** A recorder with serial sn holding copies of files (.opus or .mp3, at least one). */
    public RecPointRecorder(String sn, List<File> files) throws IOException {
        this.sn = sn;
        String tail = sn.substring(Math.max(0, sn.length() - 4));
        name = "POINT-" + tail;
        ssid = "POINT-" + tail;
        int h = sn.hashCode();
        mac = String.format("C0:FF:%02X:%02X:%02X:%02X", h >>> 24, h >> 16 & 0xFF, h >> 8 & 0xFF, h & 0xFF);
        wifiMac = new byte[]{(byte) 0xC2, (byte) 0xFF, (byte) (h >>> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h};
        mp3 = files.get(0).getName().endsWith(".mp3");
        mic = Files.readAllBytes(files.get(0).toPath());
        storage = Files.createTempDirectory("recpoint-" + tail).toFile();
        storage.deleteOnExit();
        for (File f : files) {
            int session = (int) (f.lastModified() / 1000);
            while (recordings.containsKey(session)) session++;
            File copy = new File(storage, session + (f.getName().endsWith(".mp3") ? ".mp3" : ".opus"));
            Files.copy(f.toPath(), copy.toPath());
            copy.deleteOnExit();
            recordings.put(session, new Recording(session, recScene, copy));
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    int now() {
        return (int) (System.currentTimeMillis() / 1000 + clockOffset);
    }

    /** Puts the device in range: it advertises and accepts GATT connections. */
    public RecPointRecorder inRange() {
        inRange = true;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        advertiser = timer.scheduleWithFixedDelay(() -> advertise(device), 0, 200, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Takes the device out of range: advertising, the BLE link and the Wi-Fi link end. */
    public void outOfRange() {
        inRange = false;
        if (advertiser != null) advertiser.cancel(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> { });
        Link l = link;
        if (l != null && l.up) l.onConnectionStateChange(l.gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        wifi.drop();
    }

    /** Session id and file of each recording the device keeps. */
    public Map<Integer, String> files() {
        Map<Integer, String> files = new TreeMap<>();
        for (Recording r : recordingList()) files.put(r.session, r.file.getPath());
        return files;
    }

    /** The file the device keeps for a recording, or null. */
    public File recording(int session) {
        Recording r = recordings.get(session);
        return r == null ? null : r.file;
    }

    boolean isInRange() {
        return inRange;
    }

    /** The record key on the device: starts a recording, or stops the one running. */
    public void pressRecordKey() {
        inbox.execute(() -> {
            if (current == null) {
                Recording r = startRecording();
                send(frame(0x14, 5).putInt(r.session).put(r.scene).array());
            } else {
                stopRecording(1);
            }
        });
    }

    /** Manufacturer data: [0] no, [1..6] unused, [7] SN length, SN, bind status, version. */
    private void advertise(BluetoothDevice device) {
        byte[] snBytes = sn.getBytes(StandardCharsets.UTF_8);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(3 + 4 + 4 + 8 + snBytes.length + 3 + 2 + nameBytes.length);
        adv.put(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x10, 0x19})
                .put((byte) (3 + 8 + snBytes.length + 3)).put((byte) 0xFF)
                .put((byte) COMPANY_ID).put((byte) (COMPANY_ID >> 8))
                .put(PRODUCT_NO).put(new byte[6]).put((byte) snBytes.length).put(snBytes)
                .put((byte) (bound ? 1 : 0)).put((byte) (PROTOCOL_VERSION >> 8)).put((byte) PROTOCOL_VERSION)
                .put((byte) (1 + nameBytes.length)).put((byte) 0x09).put(nameBytes);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), -55,
                SystemClock.elapsedRealtimeNanos());
        try {
            for (ScanCallback callback : new ArrayList<>(
                    shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        } catch (RuntimeException e) {
            // a scan started or stopped while iterating: the next advertisement goes out
        }
    }

    private void onConnect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        Link l = new Link(gatt, shadowOf(gatt).getGattCallback(), notify);
        shadowOf(gatt).setGattCallback(l);
        link = l;
        inbox.execute(() -> l.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** One GATT connection: passes the phone's callbacks on and takes its writes. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        volatile boolean up = true;
        volatile int mtu = 23;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                up = false;
                transferGeneration++;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            this.mtu = mtu;
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            byte[] value = c.getValue();
            if (up && answering && WRITE.equals(c.getUuid()) && value != null) {
                byte[] frame = value.clone();
                inbox.execute(() -> handle(frame));
            }
        }
    }

    /** Notifies one frame to the phone; frames go out one at a time. */
    void send(byte[] frame) {
        Link l = link;
        if (l == null || !l.up) return;
        synchronized (l) {
            l.notify.setValue(frame);
            l.app.onCharacteristicChanged(l.gatt, l.notify);
        }
    }

    private static ByteBuffer frame(int cmd, int bodyLength) {
        return ByteBuffer.allocate(3 + bodyLength).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putShort((short) cmd);
    }

    private void handle(byte[] f) {
        ByteBuffer in = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        if (f[0] == 0x03 && f.length > 6) {
            otaChunk(in.position(1).getInt(), f[5] & 0xFF, f, 6);
            return;
        }
        if (f[0] != 0x01 || f.length < 3) return;   // [00] is the heartbeat
        int cmd = in.position(1).getShort() & 0xFFFF;
        switch (cmd) {
            case 0x01:
                if (f.length >= 6 && f[5] == 0) {
                    send(ssnFrame());
                } else if (f.length >= 24) {
                    bindConfirm(new String(f, 6, 16, StandardCharsets.US_ASCII), new String(f, 22, 2, StandardCharsets.US_ASCII));
                }
                break;
            case 0x02:
                send(ssnFrame());
                break;
            case 0x03:
                int state = (current != null ? STATE_RECORDING : 0) | (paused ? STATE_PAUSED : 0)
                        | (wifi.apOn ? STATE_WIFI : 0) | (usbMsCtl != 0 ? STATE_U_DISK : 0);
                send(frame(0x03, 9).putShort((short) state).putShort((short) 0).put((byte) (usbMsCtl != 0 ? 1 : 0))
                        .put(recSecret).put((byte) 0).put(recMode).put(usbMsCtl).array());
                break;
            case 0x04:
                clockOffset = (in.getInt() & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000;
                timeZone = in.get();
                send(frame(0x04, 5).putInt(now()).put(timeZone).array());
                break;
            case 0x05:
                bound = false;
                break;
            case 0x06:
                long usedKb = 0;
                for (Recording r : recordingList()) usedKb += (r.length() + 1023) / 1024;
                long freeKb = TOTAL_KB - usedKb;
                send(frame(0x06, 13).putInt((int) TOTAL_KB).putInt((int) freeKb).putInt(bytesPerSecond())
                        .put((byte) (freeKb < 1024 ? 1 : 0)).array());
                break;
            case 0x08:
                if (f.length >= 11 && f[3] == 0x02) {
                    in.position(4);
                    recSecret = in.get();
                    recScene = in.get();
                    recMode = in.get();
                    micGain = in.get();
                    adcGain = in.get();
                    autoShutdown = in.getShort();
                }
                send(frame(0x08, 7).put(recSecret).put(recScene).put(recMode).put(micGain).put(adcGain)
                        .putShort(autoShutdown).array());
                break;
            case 0x09:
                send(frame(0x09, 2).put(charging).put(battery).array());
                break;
            case 0x0A:
                wifi.apOn();
                break;
            case 0x0C:
                usbMsCtl = f.length > 3 ? f[3] : 0;
                send(frame(0x0C, 3).put((byte) 0).put((byte) 0).put(usbMsCtl).array());
                break;
            case 0x0D:
                send(frame(0x0D, 6).put(wifiMac).array());
                break;
            case 0x10:
                wifi.apOff();
                send(frame(0x10, 1).put((byte) 0).array());
                break;
            case 0x14:
                boolean started = current == null;
                Recording r = started ? startRecording() : current;
                send(frame(0x18, 10).putInt(r.session).put(r.scene).putInt(r.session).put((byte) (started ? 0 : 1)).array());
                break;
            case 0x15:
            case 0x16:
                int session = f.length >= 7 ? in.getInt() : 0;
                boolean ok = current != null && current.session == session && paused == (cmd == 0x16);
                if (ok) paused = cmd == 0x15;
                Recording target = current != null ? current : new Recording(session, recScene, null);
                send(frame(cmd, 10).putInt(target.session).put(target.scene).putInt(target.session)
                        .put((byte) (ok ? 0 : 1)).array());
                break;
            case 0x17:
                if (current != null) {
                    stopRecording(0);
                } else {
                    send(frame(0x17, 10).array());
                }
                break;
            case 0x1A:
                listFiles(in.getInt());
                break;
            case 0x1C:
                syncStart(in.getInt(), in.getInt(), in.getInt());
                break;
            case 0x1D:
                transferGeneration++;
                send(frame(0x1E, 0).array());
                break;
            case 0x1E:
                int deleted = in.getInt();
                send(frame(0x1F, 5).putInt(deleted).put((byte) (delete(deleted) ? 0 : 1)).array());
                break;
            case 0x32:
                int reqId = in.getInt();
                in.get();
                in.getShort();
                in.get();
                ota = Ota.start(ota, reqId, in.getInt(), in.getInt(), in.getShort() & 0xFFFF);
                send(frame(0x34, 8).putInt(reqId).putInt(ota.received).array());
                break;
            case 0x33:
                int id = in.getInt();
                send(frame(0x33, 4).putInt(id).array());
                if (ota != null && ota.requestId == id && f.length > 7 && f[7] == 0) {
                    boolean good = ota.check();
                    if (good) fwVersion = ota.toVersion & 0xFFFFFF;
                    send(frame(0x32, 9).putInt(id).put((byte) (good ? 0 : 1)).put((byte) fwFlag)
                            .put((byte) fwVersion).putShort((short) (fwVersion >> 8)).array());
                    ota = null;
                }
                break;
            case 0x66:
                bound = false;
                recSecret = recMode = 0;
                recScene = 1;
                micGain = 8;
                adcGain = 0x20;
                autoShutdown = 30;
                clockOffset = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Serial (right-aligned in 56 space-filled bytes, so that it ends as the advertised one, whose
     * last two characters make the binding code), firmware flag and version, bind state: the reply
     * to 0x01 and 0x02.
     */
    private byte[] ssnFrame() {
        byte[] ssn = String.format("%56s", sn).getBytes(StandardCharsets.US_ASCII);
        return frame(0x02, 61).put(ssn, ssn.length - 56, 56).put((byte) fwFlag).put((byte) fwVersion).putShort((short) (fwVersion >> 8))
                .put((byte) (bound ? 1 : 0)).array();
    }

    /** Refuses with 1 for a wrong token or auth code and with 2 while recording. */
    private void bindConfirm(String token, String authCode) {
        int refuse = !TOKEN.equals(token) || !authCode.equals(authCode("81", sn.substring(sn.length() - 2))) ? 1
                : current != null ? 2 : 0;
        if (refuse == 0) bound = true;
        send(frame(0x01, 7).put((byte) refuse).putShort(PROTOCOL_VERSION).put(timeZone).put(recMode).put(micGain)
                .put(adcGain).array());
    }

    /** The device's side of the binding code: two characters from the company and device codes. */
    private static String authCode(String company, String device) {
        int sum = ((company.charAt(0) ^ device.charAt(1)) & 0xFF) * 17 + ((company.charAt(1) ^ device.charAt(0)) & 0xFF) * 7;
        String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        return "" + digits.charAt((sum >> 8 & 0xFF) % 62) + digits.charAt((sum & 0xFF) % 62);
    }

    List<Recording> recordingList() {
        synchronized (recordings) {
            return new ArrayList<>(recordings.values());
        }
    }

    /** Bytes the device stores per second of recording. */
    int bytesPerSecond() {
        if (mp3) return MP3_BYTES_PER_PERIOD * 1000 / MIC_PERIOD_MS;
        int packets = 0;
        for (int p = 0; p + 1 < mic.length; p += 2 + ((mic[p] & 0xFF) | (mic[p + 1] & 0xFF) << 8)) packets++;
        return packets == 0 ? 0 : mic.length * (1000 / MIC_PERIOD_MS) / packets;
    }

    /** Pages of (mtu - 14) / 10 records: session u32, size u32, scene u16. */
    private void listFiles(int reqId) {
        List<Recording> list = recordingList();
        Link l = link;
        int perPage = l == null ? 1 : Math.max(1, (l.mtu - 3 - 11) / 10);
        int pages = Math.max(1, (list.size() + perPage - 1) / perPage);
        for (int page = 0; page < pages; page++) {
            int from = page * perPage, n = Math.min(perPage, list.size() - from);
            ByteBuffer b = frame(0x1A, list.isEmpty() ? 6 : 8 + 10 * n).putInt(reqId).putShort((short) list.size());
            if (!list.isEmpty()) b.putShort((short) page);
            for (Recording r : list.subList(from, from + n)) b.putInt(r.session).putInt(r.length()).putShort(r.scene);
            send(b.array());
        }
    }

    private void syncStart(int session, int start, int end) {
        int generation = ++transferGeneration;
        send(frame(0x1C, 4).putInt(session).array());
        Recording r = recordings.get(session);
        if (r == null) return;
        Link l = link;
        int header = r.mp3() ? 11 : 10;
        int chunk = Math.min(r.mp3() ? 0xFFFF : 0xFF, (l == null ? 23 : l.mtu) - 3 - header);
        transfer.execute(() -> {
            boolean done = r.stream(start, end, chunk, BLE_FRAME_GAP_MS, () -> generation == transferGeneration,
                    (offset, data) -> {
                        ByteBuffer b = ByteBuffer.allocate(header + data.length).order(ByteOrder.LITTLE_ENDIAN)
                                .put((byte) 0x02).putInt(session).putInt(offset);
                        if (r.mp3()) b.putShort((short) data.length); else b.put((byte) data.length);
                        send(b.put(data).array());
                    });
            if (!done) return;
            if (r.mp3()) {
                send(ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x02).putInt(session).putInt(-1).array());
            } else {
                send(frame(0x1D, 4).putInt(session).array());
            }
        });
    }

    boolean delete(int session) {
        Recording r = recordings.get(session);
        if (r == null || r == current) return false;
        recordings.remove(session);
        return r.file.delete();
    }

    private synchronized Recording startRecording() {
        int session = now();
        while (recordings.containsKey(session)) session++;
        File file = new File(storage, session + (mp3 ? ".mp3" : ".opus"));
        file.deleteOnExit();
        Recording r = new Recording(session, recScene, file);
        r.live = true;
        r.append(new byte[0]);
        recordings.put(session, r);
        current = r;
        paused = false;
        micTask = timer.scheduleAtFixedRate(this::micTick, MIC_PERIOD_MS, MIC_PERIOD_MS, TimeUnit.MILLISECONDS);
        return r;
    }

    /**
     * Ends the recording and notifies its length: the reply to STOP_RECORD and the key's notice
     * alike. The encoder's last packet is stored after the notice, as it flushes on stop.
     */
    private synchronized void stopRecording(int stopSource) {
        micTask.cancel(false);
        Recording r = current;
        current = null;
        paused = false;
        byte[] last = micChunk();
        send(frame(0x17, 10).putInt(r.session).put((byte) stopSource).put((byte) 1).putInt(r.length() + last.length).array());
        r.append(last);
        r.finish();
    }

    private synchronized void micTick() {
        Recording r = current;
        if (r != null && !paused) r.append(micChunk());
    }

    /** One period of microphone: the next Opus packet, or the next mp3 bytes, of the first file. */
    private byte[] micChunk() {
        int n = mp3 ? MP3_BYTES_PER_PERIOD : 2 + ((mic[micPosition] & 0xFF) | (mic[micPosition + 1] & 0xFF) << 8);
        n = Math.min(n, mic.length - micPosition);
        byte[] bytes = new byte[n];
        System.arraycopy(mic, micPosition, bytes, 0, n);
        micPosition = micPosition + n >= mic.length - 1 ? 0 : micPosition + n;
        return bytes;
    }

    private void otaChunk(int offset, int length, byte[] f, int from) {
        if (ota == null || offset < 0 || offset + length > ota.image.length || from + length > f.length) return;
        System.arraycopy(f, from, ota.image, offset, length);
        ota.received = Math.max(ota.received, offset + length);
    }

    /** A firmware image being received. */
    static final class Ota {
        final int requestId, toVersion, crc;
        final byte[] image;
        int received;

        private Ota(int requestId, int toVersion, int size, int crc) {
            this.requestId = requestId;
            this.toVersion = toVersion;
            this.crc = crc;
            image = new byte[size];
        }

        /** A new transfer, resuming the previous one when it is the same image. */
        static Ota start(Ota previous, int requestId, int toVersion, int size, int crc) {
            Ota ota = new Ota(requestId, toVersion, size, crc);
            if (previous != null && previous.image.length == size && previous.crc == crc) {
                System.arraycopy(previous.image, 0, ota.image, 0, size);
                ota.received = previous.received;
            }
            return ota;
        }

        /** CRC-16/CCITT-FALSE over the whole image. */
        boolean check() {
            int c = 0xFFFF;
            for (byte b : image) {
                c ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) c = (c & 0x8000) != 0 ? (c << 1 ^ 0x1021) & 0xFFFF : c << 1 & 0xFFFF;
            }
            return received == image.length && c == crc;
        }
    }

    interface Sink {
        void send(int offset, byte[] data);
    }

    /** One recording in the device's storage; it grows while live. */
    static final class Recording {
        final int session;
        final byte scene;
        final File file;
        volatile boolean live;

        Recording(int session, byte scene, File file) {
            this.session = session;
            this.scene = scene;
            this.file = file;
        }

        boolean mp3() {
            return file.getName().endsWith(".mp3");
        }

        int length() {
            return (int) file.length();
        }

        synchronized void append(byte[] bytes) {
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            notifyAll();
        }

        synchronized void finish() {
            live = false;
            notifyAll();
        }

        private synchronized byte[] read(int offset, int n) throws IOException {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] bytes = new byte[n];
                in.seek(offset);
                in.readFully(bytes);
                return bytes;
            }
        }

        /**
         * Sends [start, end) (end 0: to the end) in chunks, waiting for bytes while the recording
         * is live; true when all went out, false when stopped or the file went away.
         */
        boolean stream(int start, int end, int chunk, long gapMs, java.util.function.BooleanSupplier going, Sink sink) {
            int offset = start;
            try {
                while (going.getAsBoolean()) {
                    int length;
                    synchronized (this) {
                        if (live && length() <= offset) wait(100);
                        length = length();
                    }
                    int stop = end > 0 ? Math.min(end, length) : length;
                    if (offset < stop) {
                        byte[] data = read(offset, Math.min(chunk, stop - offset));
                        sink.send(offset, data);
                        offset += data.length;
                        pause(gapMs);
                    } else if (!live || end > 0 && offset >= end) {
                        return true;
                    }
                }
            } catch (IOException e) {
                return false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
    }
}
