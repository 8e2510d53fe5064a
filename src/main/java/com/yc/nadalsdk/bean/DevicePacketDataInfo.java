package com.yc.nadalsdk.bean;

/**
 * One TLV entry of a frame: flag (tag), length and value bytes.
 */
public class DevicePacketDataInfo {
    private int flag;
    private int length;
    private byte[] packetData;

    public DevicePacketDataInfo(int flag, int length, byte[] packetData) {
        this.flag = flag;
        this.length = length;
        this.packetData = packetData;
    }

    public int getFlag() {
        return flag;
    }

    public int getLength() {
        return length;
    }

    public byte[] getPacketData() {
        return packetData;
    }

    /** the value bytes as a big-endian number */
    public int getPacketValue() {
        int value = 0;
        for (byte b : packetData) {
            value = value << 8 | b & 0xFF;
        }
        return value;
    }
}
