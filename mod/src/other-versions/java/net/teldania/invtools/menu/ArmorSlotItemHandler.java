package net.teldania.invtools.menu;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/** Slot with armor equipment type validation. */
public class ArmorSlotItemHandler extends SlotItemHandler {
    private final EquipmentSlot equipmentSlot;

    public ArmorSlotItemHandler(
            IItemHandler itemHandler,
            int index,
            int x,
            int y,
            EquipmentSlot equipmentSlot
    ) {
        super(itemHandler, index, x, y);
        this.equipmentSlot = equipmentSlot;
    }

    /**
     * Checks if item can be placed in this slot.
     *
     * @param stack item stack
     * @return true if item equipment slot matches
     */
    @Override
    public boolean mayPlace(ItemStack stack) {
        // Items that are not equipable are always rejected, and so is armor for any other
        // equipment slot. The handler's own check in super still applies.
        Equipable equipable = Equipable.get(stack);
        return equipable != null
                && equipable.getEquipmentSlot() == equipmentSlot
                && super.mayPlace(stack);
    }

    /**
     * Gets maximum stack size.
     *
     * @return 1 (no stacking)
     */
    @Override
    public int getMaxStackSize() {
        // Each armor slot holds at most one item, whatever the stack's own maximum.
        return 1;
    }
}
