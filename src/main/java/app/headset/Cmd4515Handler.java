/*
 * One shared instance that forwards every received frame unchanged to the HeadsetSyncManager
 * instance, creating that manager if it does not exist yet.
 */
package app.headset;

/**
 * 通道 0x11A3（4515）的接收入口：交给发送这个通道命令的 HeadsetSyncManager
 */
public class Cmd4515Handler {
    private static final Cmd4515Handler INSTANCE = new Cmd4515Handler();

    public static Cmd4515Handler getInstance() {
        return INSTANCE;
    }

    public void onDataReceived(byte[] data) {
        HeadsetSyncManager.getInstance().onDataReceived(data);
    }
}
