/*
 * Bridges an entity's trinket attachment to the mod's MutableItemHandler and to NBT. Every
 * operation walks the attachment's inventories sorted by identifier, and handlerFrom sorts tag
 * keys the same way. That shared order is what lets a saved tag's flattened slot indices line up
 * with the live equipped() handler. save writes each group as a Size plus an Items list of
 * non-empty stacks tagged with Slot. handlerFrom rebuilds a flat handler from such a tag without
 * needing an entity. replace writes a tag back into the live inventories, and sync marks
 * everything changed and pushes full menu state to the player.
 */
package net.teldania.invtools.integration;

import eu.pb4.trinkets.api.TrinketAttachment;
import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketSlotAccess;
import eu.pb4.trinkets.api.TrinketsApi;
import eu.pb4.trinkets.impl.TrinketInventoryImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.MutableItemHandler;
import net.teldania.invtools.inventory.SimpleItemHandler;

public final class TrinketsCompat {
    private static final String SIZE = "Size";
    private static final String ITEMS = "Items";

    public static Optional<Inventory> getInventory(LivingEntity entity) {
        // Empty when the entity has no trinket attachment.
        return Optional.ofNullable(TrinketsApi.getAttachment(entity)).map(Inventory::new);
    }

    /**
     * Flattens each group in key order into one list. Example: a group with Size 3 and one item at
     * Slot 1 yields [EMPTY, stack, EMPTY]. A negative Size is clamped to 0, items whose Slot falls
     * outside [0, Size) are dropped, and a missing Slot counts as 0.
     */
    public static MutableItemHandler handlerFrom(CompoundTag serialized, HolderLookup.Provider registries) {
        List<ItemStack> stacks = new ArrayList<>();
        serialized.keySet().stream().sorted().forEach(name -> {
            CompoundTag group = serialized.getCompoundOrEmpty(name);
            int size = Math.max(0, group.getIntOr(SIZE, 0));
            List<ItemStack> groupStacks = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                groupStacks.add(ItemStack.EMPTY);
            }
            ListTag items = group.getListOrEmpty(ITEMS);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag itemTag = items.getCompoundOrEmpty(i);
                int slot = itemTag.getIntOr("Slot", 0);
                if (slot >= 0 && slot < groupStacks.size()) {
                    // A later item with the same Slot overwrites an earlier one.
                    groupStacks.set(slot, decodeStack(itemTag, registries));
                }
            }
            stacks.addAll(groupStacks);
        });
        return new SimpleItemHandler(stacks);
    }

    /**
     * A stack that fails to parse becomes ItemStack.EMPTY rather than throwing.
     */
    private static ItemStack decodeStack(CompoundTag tag, HolderLookup.Provider registries) {
        return ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag)
                .result()
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Throws if encoding fails or the result is not a compound; save only passes non-empty stacks,
     * which ItemStack.CODEC does not accept. The copy gives the caller its own tag to add Slot to.
     */
    private static CompoundTag encodeStack(ItemStack stack, HolderLookup.Provider registries) {
        Tag encoded = ItemStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                .getOrThrow();
        return encoded.asCompound().orElseThrow().copy();
    }

    public static final class Inventory {
        private final TrinketAttachment attachment;

        private Inventory(TrinketAttachment attachment) {
            this.attachment = attachment;
        }

        /**
         * The slot bindings are computed once, when this is called, so the handler's slot count
         * reflects the inventories at that moment. Handler slot n maps to the n-th slot across all
         * inventories in sorted order.
         */
        public MutableItemHandler equipped() {
            List<SlotBinding> bindings = bindings();
            return new MutableItemHandler() {
                @Override
                public int getSlots() {
                    return bindings.size();
                }

                @Override
                public ItemStack getStackInSlot(int slot) {
                    return bindings.get(slot).get();
                }

                @Override
                public void setStackInSlot(int slot, ItemStack stack) {
                    bindings.get(slot).set(stack);
                }

                @Override
                public boolean isItemValid(int slot, ItemStack stack) {
                    return bindings.get(slot).mayPlace(stack);
                }

                @Override
                public int getSlotLimit(int slot) {
                    // Uses the containing inventory's stack limit, not the item's own.
                    return bindings.get(slot).inventory().getMaxStackSize();
                }

                @Override
                public void setChanged() {
                    Inventory.this.markChanged();
                }
            };
        }

        /**
         * Size is always written, even for a group with no items, so handlerFrom can recreate the
         * empty slots.
         */
        public CompoundTag save() {
            HolderLookup.Provider registries = attachment.getEntity().registryAccess();
            CompoundTag result = new CompoundTag();
            sortedInventories().forEach(entry -> {
                TrinketInventory inventory = entry.inventory();
                CompoundTag group = new CompoundTag();
                group.putInt(SIZE, inventory.getContainerSize());
                ListTag items = new ListTag();
                for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                    ItemStack stack = inventory.getItem(slot);
                    if (stack.isEmpty()) {
                        continue;
                    }
                    CompoundTag item = encodeStack(stack, registries);
                    item.putInt("Slot", slot);
                    items.add(item);
                }
                group.put(ITEMS, items);
                result.put(entry.identifier(), group);
            });
            return result;
        }

        /**
         * Groups missing from the tag are left untouched. Each present group is cleared and then
         * refilled, so a slot with no entry ends up empty. Saved slots beyond the live inventory's
         * current size are dropped.
         */
        public void replace(CompoundTag serialized) {
            HolderLookup.Provider registries = attachment.getEntity().registryAccess();
            for (InventoryEntry entry : sortedInventories()) {
                if (!serialized.contains(entry.identifier())) {
                    continue;
                }
                CompoundTag group = serialized.getCompoundOrEmpty(entry.identifier());
                TrinketInventory inventory = entry.inventory();
                inventory.clearContent();
                ListTag items = group.getListOrEmpty(ITEMS);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag item = items.getCompoundOrEmpty(i);
                    int slot = item.getIntOr("Slot", 0);
                    if (slot >= 0 && slot < inventory.getContainerSize()) {
                        inventory.setItem(slot, decodeStack(item, registries));
                    }
                }
                inventory.setChanged();
                markUpdate(inventory);
            }
        }

        /**
         * Broadcasts the open container too when it differs from the inventory menu, so a client
         * viewing another menu also receives the change.
         */
        public void sync(ServerPlayer player) {
            markChanged();
            player.inventoryMenu.broadcastFullState();
            if (player.containerMenu != player.inventoryMenu) {
                player.containerMenu.broadcastFullState();
            }
        }

        private void markChanged() {
            sortedInventories().forEach(entry -> {
                entry.inventory().setChanged();
                markUpdate(entry.inventory());
            });
        }

        private List<SlotBinding> bindings() {
            List<SlotBinding> result = new ArrayList<>();
            for (InventoryEntry entry : sortedInventories()) {
                TrinketInventory inventory = entry.inventory();
                for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                    result.add(new SlotBinding(attachment.getEntity(), inventory, slot));
                }
            }
            return result;
        }

        /**
         * Sorting by identifier fixes the order that save, replace, bindings and markChanged all
         * depend on.
         */
        private List<InventoryEntry> sortedInventories() {
            List<InventoryEntry> result = new ArrayList<>();
            attachment.getInventories().entrySet().stream()
                    .sorted(Map.Entry.comparingByKey(Comparator.naturalOrder()))
                    .forEach(entry -> result.add(new InventoryEntry(entry.getKey(), entry.getValue())));
            return result;
        }

        /**
         * The extra update call applies only to TrinketInventoryImpl; other implementations just
         * get setChanged.
         */
        private static void markUpdate(TrinketInventory inventory) {
            if (inventory instanceof TrinketInventoryImpl implementation) {
                implementation.markUpdate();
            }
        }
    }

    private record InventoryEntry(String identifier, TrinketInventory inventory) {
    }

    private record SlotBinding(LivingEntity entity, TrinketInventory inventory, int slot) {
        ItemStack get() {
            return inventory.getItem(slot);
        }

        /**
         * Marks only this slot's inventory after each single write, rather than every inventory.
         */
        void set(ItemStack stack) {
            inventory.setItem(slot, stack);
            inventory.setChanged();
            Inventory.markUpdate(inventory);
        }

        boolean mayPlace(ItemStack stack) {
            TrinketSlotAccess access = inventory.getSlotAccess(slot);
            // Clearing a slot is always allowed; otherwise the slot needs non-null access and must
            // pass the slot type's validator for this entity.
            return stack.isEmpty() || access != null && inventory.slotType().validatorCheck(stack, access, entity);
        }
    }

    private TrinketsCompat() {
    }
}
