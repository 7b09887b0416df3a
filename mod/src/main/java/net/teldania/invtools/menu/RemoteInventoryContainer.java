/*
 * Holds 41 detached item stacks in a plain Container. It converts them to and from an NBT list
 * whose Slot bytes use a separate numbering: 0–35 unchanged, 100–103 for indices 36–39, and 150
 * for index 40. setChanged does nothing and stillValid always returns true, so the container
 * raises no change events and never closes on its own.
 */
package net.teldania.invtools.menu;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class RemoteInventoryContainer implements Container {
    public static final int SIZE = 41;
    private static final int ARMOR_START = 36;
    private static final int OFFHAND_SLOT = 40;
    private final NonNullList<ItemStack> stacks = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this.stacks) {
            if (!stack.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.stacks.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // setChanged runs only when something was actually removed; removeItemNoUpdate below skips
        // it entirely.
        ItemStack removed = ContainerHelper.removeItem(this.stacks, slot, amount);
        if (!removed.isEmpty()) {
            this.setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(this.stacks, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        this.stacks.set(slot, stack);
        // Trims the same stack object that was just stored, so an oversized stack is cut down in
        // place after insertion.
        stack.limitSize(this.getMaxStackSize(stack));
        this.setChanged();
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        this.stacks.clear();
    }

    public void loadFromNbt(ListTag inventoryList, HolderLookup.Provider registries) {
        // Clears first, so any slot absent from the list ends up empty rather than keeping its old
        // contents.
        this.stacks.clear();
        for (int i = 0; i < inventoryList.size(); i++) {
            CompoundTag itemTag = inventoryList.getCompoundOrEmpty(i);
            // The mask reads the byte as unsigned, so a stored 150, which a signed byte holds as
            // -106, maps back to 150. A missing Slot reads as 0, and a later entry for the same
            // slot overwrites an earlier one.
            int nbtSlot = itemTag.getByteOr("Slot", (byte) 0) & 255;
            int localSlot = fromNbtSlot(nbtSlot);
            if (localSlot < 0 || localSlot >= SIZE) {
                continue;
            }

            // An item that fails to parse becomes EMPTY instead of aborting the load.
            this.stacks.set(localSlot, ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), itemTag).result().orElse(ItemStack.EMPTY));
        }
    }

    public ListTag saveToNbt(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < SIZE; i++) {
            ItemStack stack = this.stacks.get(i);
            if (stack.isEmpty()) {
                continue;
            }

            // getOrThrow throws if a stack cannot be encoded, so a single bad stack fails the
            // whole save.
            Tag encoded = ItemStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                    .getOrThrow();
            // Slot is written into a copy, which leaves the encoded tag untouched.
            CompoundTag itemTag = encoded.asCompound().orElseThrow().copy();
            itemTag.putByte("Slot", (byte) toNbtSlot(i));
            list.add(itemTag);
        }

        return list;
    }

    private static int fromNbtSlot(int nbtSlot) {
        // NBT slots below 36 keep their number. Slots 36–99, 104–149 and 151 and above have no
        // mapping and return -1, and the loader skips them.
        if (nbtSlot < 36) {
            return nbtSlot;
        }

        if (nbtSlot >= 100 && nbtSlot < 104) {
            return ARMOR_START + (nbtSlot - 100);
        }

        if (nbtSlot == 150) {
            return OFFHAND_SLOT;
        }

        return -1;
    }

    private static int toNbtSlot(int localSlot) {
        if (localSlot < 36) {
            return localSlot;
        }

        // Maps 36→100 through 39→103. Only index 40 reaches the final return inside the loop's
        // 0–40 range.
        if (localSlot < OFFHAND_SLOT) {
            return 100 + (localSlot - ARMOR_START);
        }

        return 150;
    }
}
