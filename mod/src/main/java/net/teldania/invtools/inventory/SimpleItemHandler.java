/*
 * Holds a fixed number of item stacks for the item-handler interface, starting either as empty
 * slots or as a given list's stacks in order.
 */
package net.teldania.invtools.inventory;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Item handler that holds its own stacks: a number of empty slots, or the given stacks in order.
 */
public final class SimpleItemHandler implements MutableItemHandler {
    private final NonNullList<ItemStack> stacks;

    public SimpleItemHandler(final int slots) {
        this.stacks = NonNullList.withSize(slots, ItemStack.EMPTY);
    }

    public SimpleItemHandler(final List<ItemStack> stacks) {
        // Sizing to the input first keeps every index below in range; the same stack objects are
        // stored, not copies.
        this(stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            this.stacks.set(i, stacks.get(i));
        }
    }

    @Override
    public int getSlots() {
        return this.stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(final int slot) {
        // Returns the stored stack itself, so changing it changes this slot.
        return this.stacks.get(slot);
    }

    @Override
    public void setStackInSlot(final int slot, final ItemStack stack) {
        this.stacks.set(slot, stack);
    }
}
