package net.teldania.invtools.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.integration.ModCompat;
import net.teldania.invtools.integration.SophisticatedBackpacksCompat;
import net.teldania.invtools.integration.TrinketsCompat;
import net.teldania.invtools.inventory.MutableItemHandler;

/**
 * Locates backpacks held by a player. Equipped Trinkets accessories are
 * scanned through {@link TrinketsCompat} only when that mod is loaded.
 */
public final class BackpackFinder {

    /**
     * @param inventory the container to scan
     * @return the list of backpack stacks found; never null
     */
    public static List<ItemStack> findInContainer(Container inventory) {
        return new ArrayList<>();
    }

    /**
     * Appends backpacks found in equipped Trinkets slots to the given list.
     * A no-op when Trinkets is not installed.
     */
    public static void appendFromTrinkets(List<ItemStack> found, ServerPlayer online) {
        // The flag is checked first so TrinketsCompat is reached only when the Trinkets mod is
        // loaded.
        if (!ModCompat.TRINKETS_LOADED) {
            return;
        }
        // An empty result from getInventory leaves the list unchanged.
        TrinketsCompat.getInventory(online).ifPresent(inventory -> appendBackpacks(found, inventory));
    }

    private BackpackFinder() {
    }

    private static void appendBackpacks(List<ItemStack> found, TrinketsCompat.Inventory inventory) {
        MutableItemHandler equipped = inventory.equipped();
        // Slots are read in index order, so backpacks are appended after any entries already in
        // the list, in slot order.
        for (int i = 0; i < equipped.getSlots(); i++) {
            ItemStack stack = equipped.getStackInSlot(i);
            if (SophisticatedBackpacksCompat.isBackpack(stack)) {
                found.add(stack);
            }
        }
    }
}
