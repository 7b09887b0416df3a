package net.teldania.invtools.integration;

import java.util.HashSet;
import java.util.UUID;

import lain.mods.cos.api.CosArmorAPI;
import lain.mods.cos.api.inventory.CAStacksBase;
import lain.mods.cos.impl.network.payload.PayloadSyncCosArmor;
import lain.mods.cos.impl.network.payload.PayloadSyncHiddenFlags;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CosmeticArmorCompat {
    /**
     * Returns the player's live stacks, so writes to it change the player directly.
     */
    public static IItemHandlerModifiable getHandler(UUID playerUuid) {
        return CosArmorAPI.getCAStacks(playerUuid);
    }

    /**
     * Builds a detached handler from serialized state.
     * The copy keeps restore and preview data isolated from the caller's tag.
     */
    public static IItemHandlerModifiable handlerFrom(HolderLookup.Provider registries, CompoundTag serialized) {
        // Always four slots, filled from a copy so the caller's tag is never changed.
        var handler = new CAStacksBase(4);
        handler.deserializeNBT(registries, serialized.copy());
        return handler;
    }

    /** Returns a copy of the player's serialized cosmetic armor state. */
    public static CompoundTag save(UUID playerUuid, HolderLookup.Provider registries) {
        // The copy keeps later edits of the returned tag away from the live state.
        return CosArmorAPI.getCAStacks(playerUuid).serializeNBT(registries).copy();
    }

    /**
     * Loads the serialized state into the live stacks, then sends the equipment, skin and
     * hidden-flag updates to the player and everyone tracking them.
     */
    public static void restore(ServerPlayer player, UUID playerUuid, HolderLookup.Provider registries, CompoundTag serialized) {
        var target = CosArmorAPI.getCAStacks(playerUuid);
        // Snapshot of the state before loading, so that flags which were hidden only before the
        // restore are still sent.
        var before = stateFrom(registries, target.serializeNBT(registries));
        target.deserializeNBT(registries, serialized.copy());
        sync(player, playerUuid, before, target);
    }

    private static CAStacksBase stateFrom(HolderLookup.Provider registries, CompoundTag serialized) {
        var state = new CAStacksBase(4);
        state.deserializeNBT(registries, serialized.copy());
        return state;
    }

    private static void sync(ServerPlayer player, UUID uuid, CAStacksBase before, CAStacksBase after) {
        // With no player, the live stacks are still replaced but nothing is sent.
        if (player == null) return;
        for (int slot = 0; slot < after.getSlots(); slot++) {
            // Every slot is sent, whether it changed or not.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new PayloadSyncCosArmor(uuid, slot,
                    after.isSkinArmor(slot), after.getStackInSlot(slot).copy()));
        }
        // Flags hidden before or after the restore, so cleared flags are sent as well.
        var flags = new HashSet<HiddenFlag>();
        // The set collapses flags hidden in both states, so each flag is sent once.
        before.forEachHidden((modid, identifier) -> flags.add(new HiddenFlag(modid, identifier)));
        after.forEachHidden((modid, identifier) -> flags.add(new HiddenFlag(modid, identifier)));
        for (var flag : flags) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new PayloadSyncHiddenFlags(uuid, flag.modid, flag.identifier, after.isHidden(flag.modid, flag.identifier)));
        }
    }

    private record HiddenFlag(String modid, String identifier) {}

    private CosmeticArmorCompat() {}
}
