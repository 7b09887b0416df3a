// Stand-in for Minecraft's FeatureFlags: only the default set.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet(1L);

    private FeatureFlags() {
    }
}
