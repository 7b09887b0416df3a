package net.teldania.invtools.menu;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * An {@link IItemHandlerModifiable} section with explicit access guards.
 */
public interface GuardedItemHandler extends IItemHandlerModifiable {

    /** Whether the slot layout is still intact. */
    boolean layoutValid();

    /** Whether items in this slot may be taken out. */
    boolean mayExtract(int slot);

    /** Maximum stack size for {@code stack} in this slot. */
    int stackLimit(int slot, ItemStack stack);

    /** Marks the slot as changed. */
    void markChanged(int slot);
}
