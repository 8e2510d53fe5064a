package logging;

import android.util.Log;

/**
 * Log facade of the command managers: printf-style messages (formatted only when arguments are
 * given, so a message holding '%' prints as it is) over android.util.Log.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    private static String format(String msg, Object... args) {
        return args.length == 0 ? msg : String.format(msg, args);
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void errorWithCause(Throwable cause, String msg) {
        Log.e(TAG, msg, cause);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void exception(Throwable e, String msg) {
        Log.e(TAG, msg, e);
    }

    /** An exception that the caller handles; logged at warning level. */
    public static void caught(Throwable e) {
        Log.w(TAG, String.valueOf(e.getMessage()), e);
    }
}
