/*
 * Getter-only entry for one recording file.
 */
package com.yc.nadalsdk.bean.wifi.result;

/**
 * 设备文件列表中的一个录音文件（Wi-Fi 应答 JSON 的一项）
 */
public class AudioFileInfoBean {
    /**
     * No constructor or setter assigns these fields, so they keep their defaults unless filled
     * reflectively, as a JSON mapper matching field names does.
     */
    private long session;   // 随机数，即查找用的文件序号
    private int file_type;  // 录音记录文件类型
    private int scene;      // 场景
    private long size;      // 文件长度

    public long getSession() {
        return session;
    }

    public int getFile_type() {
        return file_type;
    }

    public int getScene() {
        return scene;
    }

    public long getSize() {
        return size;
    }
}
