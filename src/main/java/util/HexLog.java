package util;

import android.util.Log;

import com.yc.nadalsdk.utils.open.GBUtils;

/** Logs bytes as hex. */
public class HexLog {
    public static void dump(String tag, byte[] data) {
        Log.d(tag, data == null ? "null" : GBUtils.getInstance().bytes2HexString(data));
    }
}
