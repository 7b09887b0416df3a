package net.teldania.invtools.menu;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.MutableItemHandler;

/**
 * Menu slot that reads and writes one slot of a MutableItemHandler. Placement, limits and change
 * notices all go through the handler, so it has no container of its own.
 */
public class HandlerSlot extends Slot {
    private final MutableItemHandler handler;
    private final int handlerSlot;

    public HandlerSlot(final MutableItemHandler handler, final int slot, final int x, final int y) {
        super(null, slot, x, y);
        this.handler = handler;
        this.handlerSlot = slot;
    }

    @Override
    public ItemStack getItem() {
        return this.handler.getStackInSlot(this.handlerSlot);
    }

    @Override
    public void set(final ItemStack stack) {
        this.handler.setStackInSlot(this.handlerSlot, stack);
        this.setChanged();
    }

    @Override
    public void setChanged() {
        this.handler.setChanged();
    }

    @Override
    public boolean mayPlace(final ItemStack stack) {
        return !stack.isEmpty() && this.handler.isItemValid(this.handlerSlot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return this.handler.getSlotLimit(this.handlerSlot);
    }

    @Override
    public ItemStack remove(final int amount) {
        // The handler's stack is replaced rather than shrunk in place, so the handler sees the write.
        final ItemStack remaining = this.getItem().copy();
        final ItemStack removed = remaining.split(amount);
        this.set(remaining.isEmpty() ? ItemStack.EMPTY : remaining);
        return removed;
    }
}
