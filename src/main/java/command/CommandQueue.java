package command;

import app.util.SubPackageUtil;

/** the send queue of app.util.SubPackageUtil */
public class CommandQueue {
    private static final CommandQueue INSTANCE = new CommandQueue();

    public static CommandQueue getInstance() {
        return INSTANCE;
    }

    public void enqueueSingle(byte[] data) {
        SubPackageUtil.getInstance().enqueueSingle(data);
    }
}
