/*
 * Presents a backpack integration surface whose methods all return empty results or do nothing.
 * isBackpack is always false, UUID lookups give Optional.empty(), content reads give a new empty
 * tag, and the setters and removers have no effect. Both handler getters return a pair whose
 * storage and upgrades point to the same handler, built from an empty list, so callers can iterate
 * without null checks.
 */
package net.teldania.invtools.integration;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.MutableItemHandler;
import net.teldania.invtools.inventory.SimpleItemHandler;

public final class SophisticatedBackpacksCompat {
    public static boolean isBackpack(ItemStack stack) {
        return false;
    }

    public static Optional<UUID> getContentsUuid(ItemStack stack) {
        return Optional.empty();
    }

    public static void setContentsUuid(ItemStack stack, UUID contentsUuid) {
    }

    public static void removeContentsUuid(ItemStack stack) {
    }

    public static Optional<UUID> getRepositoryContentsUuid(ItemStack stack) {
        return Optional.empty();
    }

    public static void setRepositoryContentsUuid(ItemStack stack, UUID contentsUuid) {
    }

    public static void removeRepositoryContentsUuid(ItemStack stack) {
    }

    public static CompoundTag getContents(UUID contentsUuid) {
        return new CompoundTag();
    }

    public static void setContents(UUID contentsUuid, CompoundTag contents) {
    }

    public static void removeContents(UUID contentsUuid) {
    }

    public static Handlers getHandlers(ItemStack stack) {
        return emptyHandlers();
    }

    public static Handlers getRepositoryHandlers(ItemStack stack) {
        return emptyHandlers();
    }

    /**
     * One instance is shared by both fields; it is built from an empty list, so it holds no
     * stacks.
     */
    private static Handlers emptyHandlers() {
        MutableItemHandler empty = new SimpleItemHandler(List.of());
        return new Handlers(empty, empty);
    }

    public record Handlers(MutableItemHandler storage, MutableItemHandler upgrades) {
    }

    private SophisticatedBackpacksCompat() {
    }
}
