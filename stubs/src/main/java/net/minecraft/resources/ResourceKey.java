// Stand-in for Minecraft's ResourceKey: a registry key plus an identifier.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * A record here, so keys are equal by value but are not interned as in Minecraft.
 */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier identifier) {
        return new ResourceKey<>(registryKey.identifier(), identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
        return new ResourceKey<>(ROOT, identifier);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
