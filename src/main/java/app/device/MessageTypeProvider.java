/*
 * Turns the saved message display bit mask into a list of supported message type numbers, through
 * one shared instance.
 */
package app.device;

import com.yc.nadalsdk.utils.open.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备支持显示的消息类型：保存的消息显示位（SPUtil pushMessageDisplay1）中第 i 位为 1 即支持类型 i
 */
public class MessageTypeProvider {
    private static final MessageTypeProvider INSTANCE = new MessageTypeProvider();

    public static MessageTypeProvider getInstance() {
        return INSTANCE;
    }

    public List<Integer> getMessageTypeList() {
        int bits = SPUtil.getInstance().getPushMessageDisplay1();
        List<Integer> list = new ArrayList<>();
        // Only bits 0 to 23 are checked, lowest first, so the list is ascending; e.g. a mask of 10
        // (binary 1010) yields [1, 3].
        for (int i = 0; i < 24; i++) {
            if ((bits >> i & 1) == 1) {
                list.add(i);
            }
        }
        return list;
    }
}
