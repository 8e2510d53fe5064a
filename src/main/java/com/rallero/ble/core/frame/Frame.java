package com.rallero.ble.core.frame;

/**
 * One BLE notification or one frame to write: the bytes as they travel, without framing of their
 * own.
 */
public class Frame {

    private final byte[] data;

    public Frame(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
