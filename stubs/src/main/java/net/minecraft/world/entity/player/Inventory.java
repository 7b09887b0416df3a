// Stand-in for Minecraft's player Inventory: slots 0-35 main (0-8 hotbar), 36-39 armour
// (feet, legs, chest, head) and 40 offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /** Adds the stack onto equal stacks and then into empty main slots; returns whether all fit. */
    public boolean add(ItemStack stack) {
        // Fills only main slots 0-35, in order, unlike Minecraft's add, which first tops up the
        // selected hotbar slot and then the offhand slot.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
                ItemStack target = items.get(i);
                if (pass == 0 && ItemStack.isSameItemSameComponents(target, stack) && !target.isEmpty()) {
                    int amount = Math.min(stack.getCount(), getMaxStackSize(target) - target.getCount());
                    target.grow(Math.max(0, amount));
                    stack.shrink(Math.max(0, amount));
                } else if (pass == 1 && target.isEmpty()) {
                    items.set(i, stack.split(getMaxStackSize(stack)));
                }
            }
        }
        setChanged();
        return stack.isEmpty();
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true in this stub, unlike Minecraft's Inventory, which is invalid once its player
        // is removed or too far away.
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
    }
}
