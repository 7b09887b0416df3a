/*
 * A container slot that accepts only a stack whose EQUIPPABLE component names this slot's
 * EquipmentSlot, and it holds at most one item.
 */
package net.teldania.invtools.menu;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public class ArmorSlot extends Slot {
    private final EquipmentSlot equipmentSlot;

    public ArmorSlot(Container container, int slotIndex, int x, int y, EquipmentSlot equipmentSlot) {
        super(container, slotIndex, x, y);
        this.equipmentSlot = equipmentSlot;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // A stack without the EQUIPPABLE component yields null here and is rejected.
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == this.equipmentSlot;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }
}
