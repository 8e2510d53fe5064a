package com.rallero.ble;

import com.google.gson.Gson;
import com.yc.nadalsdk.bean.wifi.WifiPackage;

/**
 * One WebSocket message of Wi-Fi mode. The recorder's own byte layout is not known here, so this
 * uses the layout of the sibling {@link WifiPackage} (and its code): an 8-byte little-endian
 * header (size u24, version u8 = 1, command u16, JSON length u16), then the JSON as UTF-8, then
 * the binary data. The JSON keys are the {@link JsonData} field names; unset fields are left out.
 */
public class WsPdu {

    private static final int VERSION = 1;
    private static final Gson GSON = new Gson();

    public int command;
    /** null when the message carries no JSON */
    public JsonData jsonData;
    /** null when the message carries no binary data */
    public byte[] binData;
    /** the JSON as received */
    public String json;

    /** The command of an encoded message, or -1 if it is shorter than the header's command. */
    public static int parseCommand(byte[] bytes) {
        return bytes == null || bytes.length < 6 ? -1 : (bytes[4] & 0xFF) | (bytes[5] & 0xFF) << 8;
    }

    /** Throws IllegalArgumentException for bytes that are not one whole message. */
    public static WsPdu parse(byte[] bytes) {
        WifiPackage wifiPackage = new WifiPackage();
        wifiPackage.readData(bytes);
        WsPdu pdu = new WsPdu();
        pdu.command = wifiPackage.getCommand();
        if (!wifiPackage.getJsonData().isEmpty()) {
            pdu.json = wifiPackage.getJsonData();
            pdu.jsonData = GSON.fromJson(pdu.json, JsonData.class);
        }
        if (wifiPackage.getBinData().length > 0) {
            pdu.binData = wifiPackage.getBinData();
        }
        return pdu;
    }

    public static byte[] toBytes(WsPdu pdu) {
        String json = pdu.jsonData == null ? null : GSON.toJson(pdu.jsonData);
        return new WifiPackage(VERSION, pdu.command, json, pdu.binData).packageData();
    }

    @Override
    public String toString() {
        return "WsPdu{command=" + command + ", json=" + json + ", binData=" + (binData == null ? 0 : binData.length) + " bytes}";
    }

    public static class JsonData {
        public String token;
        public Long stamp;
        public Integer status;
        public Integer uid;
        public Integer from;
        public Integer to;
        public Integer size;
        public Integer crc;
        public Integer start;
        public Integer end;
        public Integer offset;
        public Integer length;
        public Integer session;
        public Integer scene;
        public Integer single;
        public Integer count;
    }
}
