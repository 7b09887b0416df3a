/*
 * Builds the registry map that a client will receive. When the client is not compatible, the
 * invtools menu entries are removed from a copy of the map, and the original map is never changed.
 */
package net.teldania.invtools.network;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Removes the mod's menu registry entries from the registry data sent to clients that are not compatible.
 */
public final class RegistryCompatibility {
    private static final Identifier MENU = Identifier.parse("minecraft:menu");

    public static Map<Identifier, Object2IntMap<Identifier>> forClient(
            Map<Identifier, Object2IntMap<Identifier>> original, boolean compatible) {
        // The original map is returned unchanged when it is null, when the client is compatible,
        // or when it has no menu registry.
        if (original == null || compatible || !original.containsKey(MENU)) return original;
        Object2IntMap<Identifier> menus = original.get(MENU);
        if (menus.keySet().stream().noneMatch(id -> id.getNamespace().equals("invtools"))) return original;

        // Both maps are copied as linked maps, so the remaining entries keep their order and
        // integer values.
        Map<Identifier, Object2IntMap<Identifier>> filtered = new LinkedHashMap<>(original);
        Object2IntMap<Identifier> remaining = new Object2IntLinkedOpenHashMap<>(menus);
        remaining.keySet().removeIf(id -> id.getNamespace().equals("invtools"));
        // Drop the menu registry entirely when only vanilla entries remain.
        if (remaining.keySet().stream().allMatch(id -> id.getNamespace().equals("minecraft"))) {
            filtered.remove(MENU);
        } else {
            filtered.put(MENU, remaining);
        }
        // null is returned instead of an empty map when removing the menu key leaves nothing.
        return filtered.isEmpty() ? null : filtered;
    }

    private RegistryCompatibility() {}
}
