/*
 * Joins two guarded handlers into one slot range, functional slots first and cosmetic after,
 * forwarding each guard call to the owning section with a rebased slot index.
 */
package net.teldania.invtools.menu;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;

/**
 * Concatenation of the functional and cosmetic guarded sections. Routes every
 * guard call to the section owning the slot.
 */
public final class CombinedGuardedItemHandler extends CombinedInvWrapper implements GuardedItemHandler {
    private final GuardedItemHandler functional;
    private final GuardedItemHandler cosmetic;

    public CombinedGuardedItemHandler(GuardedItemHandler functional, GuardedItemHandler cosmetic) {
        // This order fixes the combined numbering that section and index assume.
        super(new IItemHandlerModifiable[]{functional, cosmetic});
        this.functional = functional;
        this.cosmetic = cosmetic;
    }

    private GuardedItemHandler section(int slot) {
        return slot < functional.getSlots() ? functional : cosmetic;
    }

    /**
     * With four functional slots, combined slot 6 becomes cosmetic slot 2, while slot 3 stays
     * functional slot 3.
     */
    private int index(int slot) {
        return slot < functional.getSlots() ? slot : slot - functional.getSlots();
    }

    @Override
    public boolean layoutValid() {
        return functional.layoutValid() && cosmetic.layoutValid();
    }

    @Override
    public boolean mayExtract(int slot) {
        // Refused whenever either section's layout is broken, even for a slot in the intact
        // section.
        return layoutValid() && section(slot).mayExtract(index(slot));
    }

    @Override
    public int stackLimit(int slot, ItemStack stack) {
        return section(slot).stackLimit(index(slot), stack);
    }

    @Override
    public void markChanged(int slot) {
        section(slot).markChanged(index(slot));
    }
}
