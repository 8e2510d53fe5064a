package app.sdk.facade;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * TLV parser of device frames: from byte start on, each entry is a big-endian flag of flagSize
 * bytes, a big-endian length of lengthSize bytes and that many value bytes. A truncated entry ends
 * the list.
 */
public class PacketParser {
    private static final PacketParser INSTANCE = new PacketParser();

    public static PacketParser getInstance() {
        return INSTANCE;
    }

    public List<DevicePacketDataInfo> parse(int start, int flagSize, int lengthSize, byte[] data) {
        List<DevicePacketDataInfo> list = new ArrayList<>();
        int i = start;
        while (i + flagSize + lengthSize <= data.length) {
            int flag = readInt(data, i, flagSize);
            int length = readInt(data, i + flagSize, lengthSize);
            i += flagSize + lengthSize;
            if (i + length > data.length) {
                break;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i, value, 0, length);
            list.add(new DevicePacketDataInfo(flag, length, value));
            i += length;
        }
        return list;
    }

    public List<DevicePacketDataInfo> parsePackets(int start, int flagSize, int lengthSize, byte[] data) {
        return parse(start, flagSize, lengthSize, data);
    }

    public List<DevicePacketDataInfo> parsePacketData(int start, int flagSize, int lengthSize, byte[] data) {
        return parse(start, flagSize, lengthSize, data);
    }

    private static int readInt(byte[] data, int offset, int size) {
        int value = 0;
        for (int k = 0; k < size; k++) {
            value = value << 8 | data[offset + k] & 0xFF;
        }
        return value;
    }
}
