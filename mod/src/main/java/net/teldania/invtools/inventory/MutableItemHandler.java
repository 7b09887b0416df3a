/*
 * Index-based item storage that the menus' slots read and write; unless overridden, every stack is
 * valid, each slot holds 64, and setChanged does nothing.
 */
package net.teldania.invtools.inventory;

import net.minecraft.world.item.ItemStack;

public interface MutableItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);

    default boolean isItemValid(final int slot, final ItemStack stack) {
        return true;
    }

    default int getSlotLimit(final int slot) {
        return 64;
    }

    default void setChanged() {
    }
}
