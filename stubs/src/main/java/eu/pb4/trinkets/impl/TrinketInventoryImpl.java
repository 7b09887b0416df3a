// Stand-in for the Trinkets mod's inventory implementation: the stacks of one slot group.
package eu.pb4.trinkets.impl;

import eu.pb4.trinkets.api.SlotType;
import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketSlotAccess;
import net.minecraft.core.NonNullList;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TrinketInventoryImpl implements TrinketInventory {
    private final SlotType slotType;
    private final NonNullList<ItemStack> stacks;
    private int updates;

    public TrinketInventoryImpl(SlotType slotType) {
        this.slotType = slotType;
        this.stacks = NonNullList.withSize(slotType.amount(), ItemStack.EMPTY);
    }

    /** Marks the group for sending to clients. */
    public void markUpdate() {
        // Here the call only raises the counter read by updates(); nothing in this stub sends the
        // group to clients.
        updates++;
    }

    public int updates() {
        return updates;
    }

    @Override public SlotType slotType() { return slotType; }
    @Override public TrinketSlotAccess getSlotAccess(int slot) { return new TrinketSlotAccess(this, slot); }
    @Override public int getContainerSize() { return stacks.size(); }
    @Override public boolean isEmpty() { return stacks.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return stacks.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) { return ContainerHelper.removeItem(stacks, slot, amount); }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(stacks, slot); }
    @Override public void setItem(int slot, ItemStack stack) { stacks.set(slot, stack); }
    @Override public void setChanged() { }
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { stacks.clear(); }
    @Override public int getMaxStackSize() { return 1; }
}
