// Stand-in for Minecraft's AbstractContainerMenu: slots, clicks, shift-click moves and slot sync.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void setItem(int slot, ItemStack stack) {
        getSlot(slot).set(stack);
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        broadcastFullState();
    }

    /** Sends every slot whose stack changed since the last call. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(current, lastSlots.get(i))) {
                lastSlots.set(i, current.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, current.copy());
                }
            }
        }
        if (!ItemStack.matches(carried, lastCarried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, carried.copy());
            }
        }
    }

    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) {
            lastSlots.set(i, slots.get(i).getItem().copy());
            if (synchronizer != null) {
                synchronizer.sendSlotChange(this, i, lastSlots.get(i).copy());
            }
        }
        lastCarried = carried.copy();
        if (synchronizer != null) {
            synchronizer.sendCarriedChange(this, carried.copy());
        }
    }

    /** A left click picks up or places the whole stack, a right click half or one; shift-click moves. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Any id outside the slot list does nothing, including the click outside the window that
        // in Minecraft drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (slot.mayPickup(player)) {
                // Runs quickMoveStack once, whereas Minecraft repeats it while it returns a stack
                // of the same item that the slot still holds.
                quickMoveStack(player, slotId);
            }
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.remove(amount);
                slot.setChanged();
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.set(carried.split(amount));
            }
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            if (slot.mayPlace(carried)) {
                int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
                int amount = Math.min(button == 0 ? carried.getCount() : 1, room);
                if (amount > 0) {
                    ItemStack merged = inSlot.copyWithCount(inSlot.getCount() + amount);
                    carried.shrink(amount);
                    slot.set(merged);
                }
            }
        } else if (slot.mayPlace(carried) && slot.mayPickup(player)
                && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack taken = inSlot.copy();
            slot.set(carried);
            carried = taken;
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives a stack still carried on the cursor back to the player. */
    public void removed(Player player) {
        // Clears the cursor even when add reports that not all of the stack fit, so what is left
        // is gone; Minecraft places the stack back in the inventory and drops what does not fit.
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * Moves stack into slots start..end-1 (from the end when reverse): first onto equal stacks, then
     * into empty slots. The stack shrinks by what moved; returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.getItem();
                if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int amount = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
                    if (amount > 0) {
                        ItemStack merged = target.copyWithCount(target.getCount() + amount);
                        stack.shrink(amount);
                        slot.set(merged);
                        moved = true;
                    }
                } else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    @Override
    public String toString() {
        return menuType == null ? getClass().getSimpleName() : String.valueOf(BuiltInRegistries.MENU.getKey(menuType));
    }
}
