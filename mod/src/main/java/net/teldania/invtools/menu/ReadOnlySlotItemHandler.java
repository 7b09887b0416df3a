package net.teldania.invtools.menu;

import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.MutableItemHandler;

/**
 * Handler slot of a backup view: stacks can be taken out, but nothing may be placed into it.
 */
public class ReadOnlySlotItemHandler extends HandlerSlot {
    public ReadOnlySlotItemHandler(final MutableItemHandler handler, final int slot, final int x, final int y) {
        super(handler, slot, x, y);
    }

    @Override
    public boolean mayPlace(final ItemStack stack) {
        return false;
    }
}
