package com.fenrobex.point.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import devices.RecPointRecorder;
import devices.ycy.YcyDevice;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start console (host scope, README "Start"): boots the app under Robolectric as AppStart
 * does and prints the constants each module exports to JS, then reads one JS-style call a line
 * from standard input, `Module.method` followed by its JSON arguments, and prints each promise's
 * resolution or rejection and each emitted event as one JSON line. The main looper runs in step
 * with real time while the console waits; at the end of the input the console goes on until every
 * promise has settled.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConsole {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String END = new String("end of input");
    private static final PrintStream OUT =
            new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private final Set<PromiseImpl> pending = ConcurrentHashMap.newKeySet();
    private ReactInstanceManager host;
    private RecPointRecorder recorder;
    private int calls;

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(StartConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        host = AppStart.boot();
        host.getConstants().forEach((module, constants) -> print(line("module", module, "constants", constants)));
        host.setJSModuleListener((module, method, args) -> {
            if ("emit".equals(method)) {
                print(line("event", args[0], "data", Arguments.toJava(args[1])));
            }
        });
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l = in.readLine(); l != null; l = in.readLine()) {
                    input.put(l);
                }
            } catch (Exception ignored) {
            }
            input.add(END);
        }, "console-input");
        reader.setDaemon(true);
        reader.start();

        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        boolean ended = false;
        long last = System.nanoTime();
        while (!ended || !pending.isEmpty()) {
            String text = input.poll(10, TimeUnit.MILLISECONDS);
            if (text == END) {
                ended = true;
            } else if (text != null) {
                handle(text.trim());
            }
            long now = System.nanoTime();
            mainLooper.idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        host.destroy();
    }

    private void handle(String text) {
        if (text.isEmpty()) {
            return;
        }
        int id = ++calls;
        String[] parts = text.split("\\s+", 2);
        String call = parts[0];
        int dot = call.indexOf('.');
        List<Object> args;
        try {
            if (dot <= 0 || dot == call.length() - 1) {
                throw new IllegalArgumentException("expected Module.method followed by JSON arguments");
            }
            args = parseArguments(parts.length > 1 ? parts[1] : "");
        } catch (Exception e) {
            print(line("id", id, "call", call, "error", e.getMessage()));
            return;
        }
        if (call.startsWith("RecPointRecorder.") || call.startsWith("Phone.") || call.startsWith("YcyDevice.")) {
            try {
                print(line("id", id, "call", call, "resolve", standIn(call, args)));
            } catch (Exception e) {
                print(line("id", id, "call", call, "error", String.valueOf(e.getMessage())));
            }
            return;
        }
        if (call.equals("RecPointModule.startWebSocketServer") && recorder != null && !args.isEmpty()
                && args.get(0) instanceof Number) {
            // the recorder connects to the port the app's call gives
            recorder.wifi.serverPort = ((Number) args.get(0)).intValue();
        }
        PromiseImpl promise = new PromiseImpl(settled -> {
            pending.remove(settled);
            print(settled.isResolved()
                    ? line("id", id, "call", call, "resolve", Arguments.toJava(settled.getValue()))
                    : line("id", id, "call", call, "reject", line("code", settled.getCode(), "message", settled.getMessage())));
        });
        pending.add(promise);
        try {
            if (!host.callMethod(call.substring(0, dot), call.substring(dot + 1), args, promise)) {
                pending.remove(promise);
                print(line("id", id, "call", call, "done", true));
            }
        } catch (RuntimeException e) {
            pending.remove(promise);
            print(line("id", id, "call", call, "error", String.valueOf(e.getMessage())));
        }
    }

    /**
     * The stand-ins' commands: RecPointRecorder.inRange "SN" "file"... puts a recorder holding
     * those recordings in range, RecPointRecorder.pressRecordKey and .outOfRange act on it;
     * Phone.setBluetoothEnabled true|false switches the phone's Bluetooth as its user would;
     * YcyDevice.inRange "name" "file"... puts a YCY device holding those recordings in range.
     */
    private Object standIn(String call, List<Object> args) throws Exception {
        switch (call) {
            case "RecPointRecorder.inRange":
                List<File> files = new ArrayList<>();
                for (Object path : args.subList(1, args.size())) files.add(new File((String) path));
                recorder = new RecPointRecorder((String) args.get(0), files).inRange();
                return line("name", recorder.name, "peripheralUUID", recorder.mac, "ssid", recorder.ssid,
                        "recordings", recorder.files());
            case "RecPointRecorder.pressRecordKey":
                recorder.pressRecordKey();
                return true;
            case "RecPointRecorder.outOfRange":
                recorder.outOfRange();
                return true;
            case "YcyDevice.inRange":
                List<File> recordings = new ArrayList<>();
                for (Object path : args.subList(1, args.size())) recordings.add(new File((String) path));
                YcyDevice ycy = new YcyDevice((String) args.get(0), recordings).inRange();
                return line("name", ycy.name, "peripheralUUID", ycy.mac, "ssid", ycy.hotspot.ssid, "recordings", ycy.recordings.keySet());
            case "Phone.setBluetoothEnabled":
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                int previous = adapter.getState();
                shadowOf(adapter).setEnabled((Boolean) args.get(0));
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
                return adapter.isEnabled();
            default:
                throw new IllegalArgumentException("stand-in commands: RecPointRecorder.inRange, .pressRecordKey, "
                        + ".outOfRange, Phone.setBluetoothEnabled, YcyDevice.inRange");
        }
    }

    /** Whitespace-separated JSON values. */
    static List<Object> parseArguments(String text) throws Exception {
        JSONTokener tokener = new JSONTokener(text);
        List<Object> args = new ArrayList<>();
        while (tokener.nextClean() != 0) {
            tokener.back();
            args.add(toJava(tokener.nextValue()));
        }
        return args;
    }

    private static Object toJava(Object json) throws Exception {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json;
    }

    private static Map<String, Object> line(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static synchronized void print(Map<String, Object> line) {
        OUT.println(GSON.toJson(line));
    }
}
