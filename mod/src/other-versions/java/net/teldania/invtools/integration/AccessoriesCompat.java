/*
 * Reads and writes an entity's Accessories inventory. Inventory wraps the capability and offers
 * four things: a live item handler over either the ordinary or the cosmetic slots, a save of every
 * group to a tag, a restore from AccessoriesData, and a sync to the client. LiveHandler flattens
 * all groups, sorted by name, into a fixed list of slot bindings when it is built. Every read and
 * write then rechecks that list against the live capability, so a handler goes stale once groups
 * or slot counts change. replace calls canRestore itself before it writes anything.
 */
package net.teldania.invtools.integration;

import io.wispforest.accessories.api.AccessoriesAPI;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.api.slot.SlotType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.teldania.invtools.backup.AccessoriesData;
import net.teldania.invtools.menu.GuardedItemHandler;

public final class AccessoriesCompat {
    public static Optional<Inventory> getInventory(LivingEntity entity) {
        // Empty when the entity has no Accessories capability.
        return AccessoriesCapability.getOptionally(entity).map(Inventory::new);
    }

    /** Class-isolated Accessories inventory access for common callers. */
    public static final class Inventory {
        private final AccessoriesCapability capability;

        private Inventory(AccessoriesCapability capability) {
            this.capability = capability;
        }

        /** Returns the selected sorted live slots exactly once; mutations write back immediately. */
        public GuardedItemHandler equipped(boolean cosmetic) {
            // Each call takes a fresh snapshot of the layout, so a handler built before a layout
            // change keeps failing layoutValid and does not come back into sync.
            return new LiveHandler(this.capability, cosmetic);
        }

        /** Saves the ordinary and cosmetic stacks of every group under the group's name. */
        public CompoundTag save() {
            CompoundTag data = new CompoundTag();
            // Each group becomes a compound keyed by its container name, holding "Stacks" and
            // "Cosmetics" entries.
            this.capability.getContainers().forEach((name, container) -> {
                CompoundTag group = new CompoundTag();
                group.put("Stacks", saveContainer(container.getAccessories()));
                group.put("Cosmetics", saveContainer(container.getCosmeticAccessories()));
                data.put(name, group);
            });
            return data;
        }

        private CompoundTag saveContainer(Container container) {
            // The handler is sized to the container, so the serialized tag carries the slot count
            // that canRestore later compares; copies keep the tag from sharing live stacks.
            var handler = new ItemStackHandler(container.getContainerSize());
            for (int i = 0; i < handler.getSlots(); i++) {
                handler.setStackInSlot(i, container.getItem(i).copy());
            }
            return handler.serializeNBT(this.capability.entity().registryAccess());
        }

        /** Returns false before mutation when any group or slot count differs. */
        public boolean canRestore(AccessoriesData data) {
            // Group names must match exactly: one extra or one missing group fails the whole
            // restore.
            if (!data.groups().keySet().equals(this.capability.getContainers().keySet())) return false;
            return data.groups().entrySet().stream().allMatch(entry -> {
                var container = this.capability.getContainers().get(entry.getKey());
                // For example, if a saved group held 2 ordinary slots and the live container now
                // has 3, this returns false.
                return container.getAccessories().getContainerSize() == entry.getValue().stacks().getSlots()
                        && container.getCosmeticAccessories().getContainerSize() == entry.getValue().cosmetics().getSlots();
            });
        }

        /** Replaces both groups only after every group key and slot count matches. */
        public void replace(AccessoriesData data) {
            // The check runs before any setItem, so a mismatch throws with the inventory
            // untouched.
            if (!canRestore(data)) throw new IllegalStateException("Accessories slot layout changed");
            data.groups().forEach((name, group) -> {
                var container = this.capability.getContainers().get(name);
                for (int i = 0; i < group.stacks().getSlots(); i++) {
                    // Stacks are copied so the live slots never share instances with data.
                    container.getAccessories().setItem(i, group.stacks().getStackInSlot(i).copy());
                    container.getCosmeticAccessories().setItem(i, group.cosmetics().getStackInSlot(i).copy());
                }
                // Marked once per group, after all of its slots are written.
                container.markChanged(false);
            });
        }


        public void sync(ServerPlayer player) {
            // Every container is marked first so the following broadcastChanges on the player's
            // inventory menu has the pending changes to send.
            this.capability.getContainers().values().forEach(container -> container.markChanged(false));
            player.inventoryMenu.broadcastChanges();
        }
    }

    /**
     * Maps one flat handler index to its group name, its owning container, the chosen ordinary or
     * cosmetic item container and the index inside it.
     */
    private record Binding(String name, AccessoriesContainer owner, Container items, int index) {}

    private static final class LiveHandler implements GuardedItemHandler {
        private final AccessoriesCapability capability;
        private final boolean cosmetic;
        private final List<Binding> slots = new ArrayList<>();
        /**
         * This snapshot of the group map is what layoutValid compares against the live map.
         */
        private final Map<String, AccessoriesContainer> containers;

        private LiveHandler(AccessoriesCapability capability, boolean cosmetic) {
            this.capability = capability;
            this.cosmetic = cosmetic;
            this.containers = Map.copyOf(capability.getContainers());
            // Sorting by name fixes the flat order. For example, "belt" with 1 slot and "ring"
            // with 2 give index 0 for belt#0, 1 for ring#0 and 2 for ring#1.
            this.containers.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
                var items = cosmetic ? entry.getValue().getCosmeticAccessories() : entry.getValue().getAccessories();
                for (int i = 0; i < items.getContainerSize(); i++) this.slots.add(new Binding(entry.getKey(), entry.getValue(), items, i));
            });
        }

        @Override
        public boolean layoutValid() {
            // The layout is stale if the live group map no longer equals the snapshot.
            if (!this.containers.equals(this.capability.getContainers())) return false;
            int size = 0; for (var container : this.containers.values()) {
                size += (this.cosmetic ? container.getCosmeticAccessories() : container.getAccessories()).getContainerSize();
            }
            // The summed live sizes must equal the binding count, each binding's container must
            // still be the same object the owner returns, and each index must still be in range.
            return size == this.slots.size() && this.slots.stream().allMatch(slot -> slot.items() == (this.cosmetic ? slot.owner().getCosmeticAccessories() : slot.owner().getAccessories()) && slot.index() < slot.items().getContainerSize());
        }

        @Override
        public int getSlots() {
            return this.slots.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // A stale layout reads as empty instead of throwing.
            return layoutValid() ? this.slots.get(slot).items().getItem(this.slots.get(slot).index()) : ItemStack.EMPTY;
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            // Writes throw on a stale layout where reads only return empty, so a stale handler
            // never writes into a shifted slot.
            if (!layoutValid()) throw new IllegalStateException("Accessories slot layout changed");
            var binding = this.slots.get(slot);
            binding.items().setItem(binding.index(), stack);
            markChanged(slot);
        }

        @Override
        public void markChanged(int slot) {
            if (layoutValid()) {
                // The item container is marked first, then the owning group, for each write.
                this.slots.get(slot).items().setChanged();
                this.slots.get(slot).owner().markChanged(false);
            }
        }

        @Override
        public boolean mayExtract(int slot) {
            // Cosmetic slots and empty slots are always extractable on a valid layout; otherwise
            // Accessories' canUnequip decides, given a reference to the bound slot.
            return layoutValid() && (this.cosmetic || getStackInSlot(slot).isEmpty() || AccessoriesAPI.canUnequip(getStackInSlot(slot),
                    this.slots.get(slot).owner().createReference(this.slots.get(slot).index())));
        }

        public boolean isItemValid(int slot, ItemStack stack) {
            // An empty stack is always valid, which lets a slot be cleared.
            if (!layoutValid()) return false; if (stack.isEmpty()) return true;
            var binding = this.slots.get(slot);
            SlotType type = binding.owner().slotType();
            // A group without a slot type accepts nothing.
            if (type == null) return false;
            // Cosmetic slots test only the slot type's validators, passing index 0; ordinary slots
            // go through canInsertIntoSlot with the real slot reference.
            return this.cosmetic ? AccessoriesAPI.getPredicateResults(type.validators(), this.capability.entity().level(),
                    this.capability.entity(), type, 0, stack) : AccessoriesAPI.canInsertIntoSlot(stack, binding.owner().createReference(binding.index()));
        }

        public int getSlotLimit(int slot) {
            return this.slots.get(slot).items().getMaxStackSize();
        }

        @Override
        public int stackLimit(int slot, ItemStack stack) {
            // This is the smallest of the slot, item and accessory limits. For example, limits of
            // 64, 16 and 1 give 1.
            return Math.min(getSlotLimit(slot), Math.min(stack.getMaxStackSize(), AccessoriesAPI.getOrDefaultAccessory(stack).maxStackSize(stack)));
        }

        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // On rejection the input comes back unchanged as the remainder.
            if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
            var current = getStackInSlot(slot);
            // An occupied slot only merges an identical item with identical components.
            if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return stack;
            // For example, a stack of 5 with a limit of 1 and an empty slot gives 1, leaving a
            // remainder of 4. If the slot already holds 1, this gives 0 and nothing moves.
            int count = Math.min(stack.getCount(), stackLimit(slot, stack) - current.getCount());
            if (count <= 0) return stack;
            // The slot gets a new stack holding the combined count; the caller's stack is not
            // changed.
            if (!simulate) setStackInSlot(slot, stack.copyWithCount(current.getCount() + count));
            return stack.copyWithCount(stack.getCount() - count);
        }

        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (amount <= 0 || !mayExtract(slot)) return ItemStack.EMPTY;
            var current = getStackInSlot(slot);
            // An empty slot gives 0, so the result is an empty stack.
            int count = Math.min(amount, current.getCount());
            var result = current.copyWithCount(count);
            // The leftover count is written back; a count of 0 leaves the slot empty.
            if (!simulate) setStackInSlot(slot, current.copyWithCount(current.getCount() - count));
            return result;
        }
    }

    private AccessoriesCompat() {}
}
