/*
 * Keeps item handlers for named accessory groups and converts them to and from a CompoundTag keyed
 * by group name. Each group pairs a regular and a cosmetic ItemStackHandler. read rebuilds the
 * groups from saved data, save writes the same layout back, and view and all flatten the groups
 * into one combined handler. Because groups is a TreeMap, iteration follows sorted key order, so
 * slot positions in the combined handlers follow that order too.
 */
package net.teldania.invtools.backup;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;

public final class AccessoriesData {
    public record Group(ItemStackHandler stacks, ItemStackHandler cosmetics) {
    }

    private final Map<String, Group> groups = new TreeMap<>();

    /**
     * Callers cannot add or remove groups through this map, but the handlers inside each Group
     * stay mutable.
     */
    public Map<String, Group> groups() {
        return Collections.unmodifiableMap(groups);
    }

    public static AccessoriesData read(CompoundTag data, HolderLookup.Provider registries) {
        AccessoriesData result = new AccessoriesData();
        for (String group : data.getAllKeys()) {
            CompoundTag tag = data.getCompound(group);
            ItemStackHandler normal = new ItemStackHandler();
            ItemStackHandler cosmetic = new ItemStackHandler();
            // A missing "Stacks" or "Cosmetics" key reads as an empty compound.
            normal.deserializeNBT(registries, tag.getCompound("Stacks"));
            cosmetic.deserializeNBT(registries, tag.getCompound("Cosmetics"));
            result.groups.put(group, new Group(normal, cosmetic));
        }
        return result;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag data = new CompoundTag();
        groups.forEach((group, handlers) -> {
            CompoundTag tag = new CompoundTag();
            tag.put("Stacks", handlers.stacks().serializeNBT(registries));
            tag.put("Cosmetics", handlers.cosmetics().serializeNBT(registries));
            data.put(group, tag);
        });
        return data;
    }

    /**
     * Slots are joined group by group in key order. For example, group "a" with 2 slots and group
     * "b" with 3 give indices 0-1 from "a" and 2-4 from "b".
     */
    public IItemHandlerModifiable view(boolean cosmetic) {
        return new CombinedInvWrapper(groups.values().stream()
                .map(group -> (IItemHandlerModifiable) (cosmetic
                        ? group.cosmetics()
                        : group.stacks()))
                .toArray(IItemHandlerModifiable[]::new));
    }

    /**
     * Puts every regular slot first, then every cosmetic slot.
     */
    public IItemHandlerModifiable all() {
        return new CombinedInvWrapper(view(false), view(true));
    }
}
