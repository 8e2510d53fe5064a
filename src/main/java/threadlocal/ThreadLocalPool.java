/*
 * Creates four empty ThreadLocal objects once at class load and holds them in a private array; its
 * enabled flag is fixed to false, which isEnabled always reports.
 */
package threadlocal;

public abstract class ThreadLocalPool {
    private static final boolean enabled;
    private static final ThreadLocal[] locals;

    static {
        enabled = false;
        ThreadLocal[] values = new ThreadLocal[4];
        for (int i = 0; i < 4; i++) {
            values[i] = new ThreadLocal();
        }
        locals = values;
    }

    public static final boolean isEnabled() {
        return enabled;
    }
}
