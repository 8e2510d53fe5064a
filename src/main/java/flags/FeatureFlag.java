/*
 * Singleton that caches one boolean read from BuildFeatures.isEnabled at class initialisation;
 * isEnabled returns that cached value.
 */
package flags;

import config.BuildFeatures;

public final class FeatureFlag {
    public static final FeatureFlag instance = new FeatureFlag();
    private static final boolean enabled = BuildFeatures.isEnabled();

    private FeatureFlag() {
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
