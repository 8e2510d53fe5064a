/*
 * Builds and parses the frame used for WiFi exchanges: an 8-byte little-endian header (3 bytes
 * size, 1 byte version, 2 bytes command, 2 bytes JSON length) followed by a UTF-8 JSON section and
 * a trailing binary section. packageData and logData both recompute jsonLength and pduSize from
 * jsonData and binData before writing the header, so values set through setJsonLength or
 * setPduSize are overwritten. readData does the reverse, checking the declared size against the
 * array length and taking everything after the JSON section as binary data.
 */
package com.yc.nadalsdk.bean.wifi;

import com.yc.nadalsdk.utils.open.GBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * WiFi 数据包模型类。
 * 封装了 8 字节的包头及其对应的 JSON 数据段和二进制数据段。
 */
public class WifiPackage {

    // 包头字段
    private int pduSize;     // 包总长度
    private int version;     // 版本号
    private int command;     // 命令
    /**
     * Byte count of the UTF-8 JSON text, not its character count; only 16 bits are written to the
     * header, so values above 65535 lose their high bits there.
     */
    private int jsonLength;  // JSON 数据段的长度

    // 数据段
    private String jsonData; // JSON 数据 (文本内容)
    /**
     * packageData and logData replace a null array with an empty one before use, and readData
     * always leaves it non-null.
     */
    private byte[] binData;  // 二进制数据 (非数据流)

    public WifiPackage() {
    }

    public WifiPackage(int version, int command, String jsonString) {
        this.version = version;
        this.command = command;
        this.jsonData = jsonString == null ? "" : jsonString;
    }

    public WifiPackage(int version, int command, String jsonString, byte[] binData) {
        this.version = version;
        this.command = command;
        this.jsonData = jsonString == null ? "" : jsonString;
        this.binData = binData == null ? new byte[0] : binData;
    }

    public byte[] getBinData() {
        return binData;
    }

    public int getCommand() {
        return command;
    }

    public String getJsonData() {
        return jsonData;
    }

    public int getJsonLength() {
        return jsonLength;
    }

    public int getPduSize() {
        return pduSize;
    }

    public int getVersion() {
        return version;
    }

    /**
     * 获取该包固定 8 字节包头(十六进制)与数据段拼接的字符串<p>
     * 打印该数据用于便于日志的打印
     *
     * @return String
     */
    public String logData() {
        // Recomputes the same lengths packageData would, so calling this also updates jsonLength
        // and pduSize and replaces a null binData with an empty array.
        byte[] jsonDataToSend = (jsonData == null || jsonData.isEmpty()) ? new byte[0] : jsonData.getBytes(StandardCharsets.UTF_8);
        jsonLength = jsonDataToSend.length;
        if (binData == null) {
            binData = new byte[0];
        }
        // 1. 计算 PDU Size
        int fixedHeaderSize = 8;
        pduSize = fixedHeaderSize + jsonDataToSend.length + binData.length;
        // 2. 创建 8 字节的固定包头缓冲区
        ByteBuffer headerBuffer = ByteBuffer.allocate(fixedHeaderSize);
        // 【重要】设置缓冲区字节序为小端序 (LITTLE_ENDIAN)，以匹配 C 语言
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // 填充包头字段
        headerBuffer.put((byte) (pduSize & 0xFF)); // 长度低 8 位
        headerBuffer.put((byte) ((pduSize >> 8) & 0xFF)); // 长度中 8 位
        headerBuffer.put((byte) ((pduSize >> 16) & 0xFF)); // 长度高 8 位
        headerBuffer.put((byte) version); // 版本号
        headerBuffer.putShort((short) command); // 命令
        headerBuffer.putShort((short) jsonLength); // JSON 长度
        // Only the header bytes and, below, the binary bytes go through GBUtils.bytes2HexString;
        // the JSON text is appended as its own characters.
        String headerHex = GBUtils.getInstance().bytes2HexString(headerBuffer.array());
        String jsonHex;
        if (jsonDataToSend.length > 0) {
            jsonHex = headerHex + jsonData;
        } else {
            // JSON 长度为 0 时，不添加 JSON Data 段
            jsonHex = headerHex;
        }
        String binHex;
        if (binData.length > 0) {
            binHex = jsonHex + GBUtils.getInstance().bytes2HexString(binData);
        } else {
            // 二进制数据长度为 0 时，不添加 Bin Data 段
            binHex = jsonHex;
        }
        return binHex;
    }

    /**
     * 根据模型的类属性序列化生成最终的数据包字节数组。
     *
     * @return 序列化后的字节数组 {@code byte[]}。
     */
    public byte[] packageData() {
        // 1. 准备 JSON 数据段 (UTF-8 编码)
        byte[] jsonDataToSend = (jsonData == null || jsonData.isEmpty()) ? new byte[0] : jsonData.getBytes(StandardCharsets.UTF_8);
        // jsonLength counts UTF-8 bytes, so each common Chinese character in the JSON adds three
        // to it.
        jsonLength = jsonDataToSend.length;
        if (binData == null) {
            binData = new byte[0];
        }
        // 2. 计算 PDU Size
        int fixedHeaderSize = 8;
        // Example: jsonData "{}" (2 bytes) and a 3-byte binData give 8 + 2 + 3 = 13, written as
        // size bytes 0D 00 00; the buffer is allocated to exactly pduSize, so the puts below fill
        // it completely.
        pduSize = fixedHeaderSize + jsonDataToSend.length + binData.length;
        // 3. 创建最终的字节数组
        ByteBuffer finalBuffer = ByteBuffer.allocate(pduSize);
        // 【重要】设置缓冲区字节序为小端序 (LITTLE_ENDIAN)，以匹配 C 语言
        finalBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // 4. 填充包头字段
        finalBuffer.put((byte) (pduSize & 0xFF)); // 长度低 8 位
        // The size is split by hand into three bytes, low first, so only its low 24 bits are
        // written and the field covers sizes up to 16777215.
        finalBuffer.put((byte) ((pduSize >> 8) & 0xFF)); // 长度中 8 位
        finalBuffer.put((byte) ((pduSize >> 16) & 0xFF)); // 长度高 8 位
        finalBuffer.put((byte) version); // 版本号
        // putShort follows the buffer's little-endian order, so command 0x0102 goes out as 02 01;
        // the cast keeps only its low 16 bits.
        finalBuffer.putShort((short) command); // 命令
        finalBuffer.putShort((short) jsonLength); // JSON 长度
        // 5. 填充 JSON Data 段
        if (jsonDataToSend.length > 0) {
            finalBuffer.put(jsonDataToSend);
        }
        // 6. 填充 Bin Data 段
        if (binData.length > 0) {
            finalBuffer.put(binData);
        }

        // 7. 返回最终字节数组
        return finalBuffer.array();
    }

    /**
     * 从字节数组中反序列化，填充模型的类属性。
     *
     * @param receivedData 接收到的完整数据包字节数组
     */
    public void readData(byte[] receivedData) {
        // Anything shorter than the fixed header cannot be parsed, so this check runs before any
        // read.
        if (receivedData == null || receivedData.length < 8) {
            throw new IllegalArgumentException("数据长度不足最小包头 (8字节)");
        }

        // 使用 ByteBuffer 方便读取字节和数值
        ByteBuffer bufferIn = ByteBuffer.wrap(receivedData);
        bufferIn.order(ByteOrder.LITTLE_ENDIAN); // 设置小端序

        // ---------------------------------------------------------------------
        // 1. 解析包头 (前 8 字节)
        // ---------------------------------------------------------------------

        // PDU Size: 3 字节
        int byte0 = bufferIn.get() & 0xFF;
        int byte1 = bufferIn.get() & 0xFF;
        int byte2 = bufferIn.get() & 0xFF;
        // Reassembles the 3-byte size low byte first, the reverse of packageData; bytes 0D 00 00
        // give 13.
        this.pduSize = byte0 | (byte1 << 8) | (byte2 << 16);

        // 校验 PDU Size 是否与接收到的数据长度一致
        if (receivedData.length != this.pduSize) {
            // The array must hold exactly one complete frame: a trailing extra byte or a cut-off
            // tail both fail here.
            throw new IllegalArgumentException("实际数据长度 (" + receivedData.length + ") 与 PDU Size 声明 (" + this.pduSize + ") 不符");
        }

        // Version: 1 字节
        this.version = bufferIn.get() & 0xFF;

        // Command: 2 字节
        this.command = bufferIn.getShort() & 0xFFFF;

        // JSON Length: 2 字节
        this.jsonLength = bufferIn.getShort() & 0xFFFF;

        // ---------------------------------------------------------------------
        // 2. 解析 JSON Data 段
        // ---------------------------------------------------------------------
        if (this.jsonLength > 0) {
            // 创建一个用于存放 JSON 字节的数组
            byte[] jsonBytes = new byte[this.jsonLength];
            // If jsonLength exceeds the bytes left after the header, ByteBuffer.get throws
            // BufferUnderflowException rather than the IllegalArgumentException used above.
            bufferIn.get(jsonBytes);
            // 将字节数组转换为 String
            this.jsonData = new String(jsonBytes, StandardCharsets.UTF_8);
        } else {
            this.jsonData = "";
        }

        // ---------------------------------------------------------------------
        // 3. 解析 Binary Data 段
        // ---------------------------------------------------------------------
        int binLength = bufferIn.remaining(); // 剩余的字节数即为二进制数据的长度

        // The binary section has no length field of its own; its size is pduSize minus 8 minus
        // jsonLength, e.g. 13 - 8 - 2 = 3.
        if (binLength > 0) {
            // 创建一个用于存放二进制字节的数组
            this.binData = new byte[binLength];
            bufferIn.get(this.binData);
        } else {
            this.binData = new byte[0];
        }
    }

    /**
     * Stored as given; a null here is replaced by an empty array only when packageData or logData
     * next runs.
     */
    public void setBinData(byte[] binData) {
        this.binData = binData;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Has no effect on output, since packageData, logData and readData each overwrite jsonLength.
     */
    public void setJsonLength(int jsonLength) {
        this.jsonLength = jsonLength;
    }

    public void setPduSize(int pduSize) {
        this.pduSize = pduSize;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
