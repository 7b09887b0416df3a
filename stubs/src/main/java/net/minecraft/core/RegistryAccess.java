// Stand-in for Minecraft's RegistryAccess: the set of registries a server or client works with.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = of();

    /** Host helper: an access that serves exactly the given registries. */
    static RegistryAccess of(Registry<?>... registries) {
        Map<Identifier, Registry<?>> byKey = new HashMap<>();
        for (Registry<?> registry : registries) {
            byKey.put(registry.key().identifier(), registry);
        }
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(
                    ResourceKey<? extends Registry<? extends T>> registryKey) {
                return Optional.ofNullable((Registry<T>) byKey.get(registryKey.identifier()));
            }
        };
    }
}
