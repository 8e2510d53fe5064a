package config;

/**
 * Build-time feature switches. This build turns the optional feature off.
 */
public final class BuildFeatures {

    private BuildFeatures() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
