/*
 * Restores inventory and experience from a backup NBT root onto a player. Each public restore
 * first validates the parts it needs through BackupValidator, then branches on whether the target
 * is online. Online players are changed in place after snapshots of their current state are taken,
 * and a RuntimeException rolls those snapshots back. Offline players have their saved data read,
 * edited in memory and passed to PlayerSessionManager.commit under an offline restore session,
 * which is closed on failure. Results use null for success and a translatable Component for
 * failure.
 */
package net.teldania.invtools.backup;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.invtools.InvTools;
import net.teldania.invtools.menu.RemoteInventoryContainer;
import net.teldania.invtools.network.RestoreSelection;
import net.teldania.invtools.player.OfflinePlayerData;
import net.teldania.invtools.player.PlayerSessionManager;

/**
 * Applies backup data to an offline profile or an online player.
 */
public final class BackupRestorer {
    /**
     * Picks the BackupValidator check that preflight runs; ALL runs validateAll instead of running
     * the two single-part checks in turn.
     */
    public enum Scope {
        INVENTORY,
        EXPERIENCE,
        ALL
    }

    /**
     * Validates the selected backup parts without mutating any player.
     */
    public static Component preflight(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            Scope scope, Long expectedTimestamp) {
        // targetUuid plays no part in validation. The switch covers every Scope and its result is
        // returned unchanged; callers treat null as passed.
        Component validationError = switch (scope) {
            case INVENTORY -> BackupValidator.validateInventory(backupRoot, server.registryAccess(), expectedTimestamp);
            case EXPERIENCE -> BackupValidator.validateExperience(backupRoot, expectedTimestamp);
            case ALL -> BackupValidator.validateAll(backupRoot, server.registryAccess(), expectedTimestamp);
        };
        return validationError;
    }

    /** Validates each selected part with {@link #preflight} without mutating any player. */
    public static Component preflightSelection(MinecraftServer server, UUID targetUuid,
            CompoundTag backupRoot, int selection, Long expectedTimestamp) {
        // An invalid selection is rejected before any backup data is read. Flag 1 gates the
        // inventory check and flag 4 gates the experience check. The inventory check runs first
        // and its error returns at once, so with both flags set a broken inventory is reported
        // without the experience part being checked.
        if (!RestoreSelection.isValid(selection)) {
            return Component.translatable("error.invtools.rollback.restore_selection");
        }
        if (RestoreSelection.contains(selection, 1)) {
            Component error = preflight(server, targetUuid, backupRoot, Scope.INVENTORY, expectedTimestamp);
            if (error != null) return error;
        }
        // Without flag 4 this returns null, so an inventory-only selection passes once its
        // inventory check has passed.
        return RestoreSelection.contains(selection, 4)
                ? preflight(server, targetUuid, backupRoot, Scope.EXPERIENCE, expectedTimestamp) : null;
    }

    public static Component restoreInventory(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            Long expectedTimestamp) {
        Component preflightError = preflight(server, targetUuid, backupRoot, Scope.INVENTORY, expectedTimestamp);
        if (preflightError != null) {
            return preflightError;
        }

        // The backup inventory is decoded before a path is chosen. For an online target the
        // current slots are copied first so the catch block can put them back. An offline target
        // gets no snapshot, because its saved data is only replaced through commit.
        RemoteInventoryContainer restored = inventoryFromBackup(server, backupRoot);
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        RemoteInventoryContainer previous = online == null
                ? null : inventoryFromPlayer(online);
        PlayerSessionManager.OfflineSession offlineSession = null;
        try {
            // Online targets only have their session invalidated. Offline targets need an offline
            // restore session; an empty Optional becomes an IOException, so the shared catch logs
            // it and returns the failure message.
            if (online != null) {
                PlayerSessionManager.invalidate(targetUuid);
            } else {
                offlineSession = PlayerSessionManager.openOfflineRestore(server, targetUuid)
                        .orElseThrow(() -> new IOException("Another offline restore is in progress or the player logged in"));
            }

            if (online != null) {
                // Any other open menu is closed before the slots are overwritten. After the write,
                // the inventory menu and any remaining open menu are broadcast so the client shows
                // the restored items.
                closeTargetMenu(online);
                applyInventory(online, restored);
                syncInventory(online);
            } else {
                // Only the Inventory key of the read player data is replaced; every other saved
                // field is left as it was read.
                CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
                playerData.put("Inventory", restored.saveToNbt(server.registryAccess()));
                // A false commit is turned into an IOException so that the session is closed and
                // the error path runs.
                if (!PlayerSessionManager.commit(offlineSession, playerData)) {
                    throw new IOException("The offline restore session is no longer valid");
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            // Recovery closes an open offline session and, for an online player, writes back the
            // 41-slot snapshot and resyncs; previous is non-null whenever online is.
            if (offlineSession != null) {
                PlayerSessionManager.close(offlineSession);
            }
            if (online != null && previous != null) {
                applyInventory(online, previous);
                syncInventory(online);
            }
            InvTools.LOGGER.error("Could not restore the inventory of {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.inventory_failed");
        }
    }

    public static Component restoreExperience(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            Long expectedTimestamp) {
        Component preflightError = preflight(server, targetUuid, backupRoot, Scope.EXPERIENCE, expectedTimestamp);
        if (preflightError != null) {
            return preflightError;
        }

        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online != null) {
            // Keep the current XP so it can be put back if applying fails.
            ExperienceState previous = ExperienceState.of(online);
            PlayerSessionManager.invalidate(targetUuid);
            try {
                // Only a RuntimeException reaches the catch, which puts back the saved level,
                // progress and total and resends them to the client.
                applyExperience(online, backupRoot);
                return null;
            } catch (RuntimeException e) {
                previous.apply(online);
                InvTools.LOGGER.error("Could not restore experience for {}", targetUuid, e);
                return Component.translatable("error.invtools.restore.experience_failed");
            }
        }

        PlayerSessionManager.OfflineSession offlineSession = null;
        try {
            // Offline targets get the XP written into their saved player data.
            offlineSession = PlayerSessionManager.openOfflineRestore(server, targetUuid)
                    .orElseThrow(() -> new IOException("Another offline restore is in progress or the player logged in"));
            // The saved data is read only after the session opens, and the new XP values are set
            // in memory before commit, so nothing reaches commit if the read or the edit fails.
            CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
            applyExperience(playerData, backupRoot);
            if (!PlayerSessionManager.commit(offlineSession, playerData)) {
                throw new IOException("The offline restore session is no longer valid");
            }
            return null;
        } catch (IOException | RuntimeException e) {
            if (offlineSession != null) {
                PlayerSessionManager.close(offlineSession);
            }
            InvTools.LOGGER.error("Could not restore offline experience for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.experience_failed");
        }
    }

    /** Preflights the backup, then applies only the selected parts. */
    public static Component restoreSelection(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            int selection, Long expectedTimestamp) {
        // A preflight error is returned as is. The apply step receives no expectedTimestamp
        // because it does no validation.
        Component preflightError = preflightSelection(server, targetUuid, backupRoot, selection, expectedTimestamp);
        if (preflightError != null) return preflightError;
        return restorePreflightedSelection(server, targetUuid, backupRoot, selection);
    }

    /**
     * Applies a selection whose backup has already passed {@link #preflightSelection}; the backup
     * is not validated again here.
     */
    public static Component restorePreflightedSelection(MinecraftServer server, UUID targetUuid,
            CompoundTag backupRoot, int selection) {
        // The selection is checked again because this public method can be called without
        // preflightSelection.
        if (!RestoreSelection.isValid(selection)) {
            return Component.translatable("error.invtools.rollback.restore_selection");
        }

        boolean restoreInventory = RestoreSelection.contains(selection, 1);
        boolean restoreExperience = RestoreSelection.contains(selection, 4);
        // restoredInventory stays null when flag 1 is absent. Every later use of it sits behind
        // restoreInventory, so it is never dereferenced in that case.
        RemoteInventoryContainer restoredInventory = restoreInventory
                ? inventoryFromBackup(server, backupRoot) : null;
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online == null) {
            return restoreSelectionOffline(server, targetUuid, backupRoot, restoredInventory,
                    restoreInventory, restoreExperience);
        }

        // Snapshots are taken only for the parts being restored, and a null snapshot tells the
        // catch block that the part needs no rollback.
        RemoteInventoryContainer previousInventory = restoreInventory ? inventoryFromPlayer(online) : null;
        ExperienceState previousXp = restoreExperience ? ExperienceState.of(online) : null;
        PlayerSessionManager.invalidate(targetUuid);
        try {
            // The inventory is written, then the XP, and then the inventory is broadcast once
            // after both have gone through.
            if (restoreInventory) {
                closeTargetMenu(online);
                applyInventory(online, restoredInventory);
            }
            if (restoreExperience) applyExperience(online, backupRoot);
            if (restoreInventory) syncInventory(online);
            return null;
        } catch (RuntimeException e) {
            // Rollback follows the same order: slots, then XP, then one broadcast, and only for
            // parts that were snapshotted.
            if (previousInventory != null) applyInventory(online, previousInventory);
            if (previousXp != null) previousXp.apply(online);
            if (previousInventory != null) syncInventory(online);
            InvTools.LOGGER.error("Could not complete the selected restore for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.selection_failed");
        }
    }

    /**
     * Reads the saved player data once, writes the selected parts into that single tag and commits
     * it, so a failure before commit leaves neither part committed.
     */
    private static Component restoreSelectionOffline(MinecraftServer server, UUID targetUuid,
            CompoundTag backupRoot, RemoteInventoryContainer restoredInventory,
            boolean restoreInventory, boolean restoreExperience) {
        PlayerSessionManager.OfflineSession offlineSession = null;
        try {
            offlineSession = PlayerSessionManager.openOfflineRestore(server, targetUuid)
                    .orElseThrow(() -> new IOException("Another offline restore is in progress or the player logged in"));
            CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
            if (restoreInventory) {
                playerData.put("Inventory", restoredInventory.saveToNbt(server.registryAccess()));
            }
            if (restoreExperience) applyExperience(playerData, backupRoot);
            if (!PlayerSessionManager.commit(offlineSession, playerData)) {
                throw new IOException("The offline restore session is no longer valid");
            }
            return null;
        } catch (IOException | RuntimeException e) {
            if (offlineSession != null) PlayerSessionManager.close(offlineSession);
            InvTools.LOGGER.error("Could not complete the selected offline restore for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.selection_failed");
        }
    }

    public static Component restoreAll(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            Long expectedTimestamp) {
        // Validates with Scope.ALL, then applies both parts with no selection flags; the same
        // inventory container feeds both the online and the offline path.
        Component preflightError = preflight(server, targetUuid, backupRoot, Scope.ALL, expectedTimestamp);
        if (preflightError != null) {
            return preflightError;
        }

        RemoteInventoryContainer restoredInventory = inventoryFromBackup(server, backupRoot);
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online == null) {
            return restoreAllOffline(server, targetUuid, backupRoot, restoredInventory);
        }

        // Full snapshots of slots and XP are taken before the session is invalidated; the catch
        // block reapplies both and resyncs.
        RemoteInventoryContainer previousInventory = inventoryFromPlayer(online);
        ExperienceState previousXp = ExperienceState.of(online);
        PlayerSessionManager.invalidate(targetUuid);
        try {
            closeTargetMenu(online);
            applyInventory(online, restoredInventory);
            applyExperience(online, backupRoot);
            syncInventory(online);
            return null;
        } catch (RuntimeException e) {
            applyInventory(online, previousInventory);
            previousXp.apply(online);
            syncInventory(online);
            InvTools.LOGGER.error("Could not complete the restore for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.all_failed");
        }
    }

    /**
     * Follows the same offline pattern as restoreSelectionOffline but always writes both parts,
     * and returns the offline-specific failure message.
     */
    private static Component restoreAllOffline(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            RemoteInventoryContainer restoredInventory) {
        PlayerSessionManager.OfflineSession offlineSession = null;
        try {
            offlineSession = PlayerSessionManager.openOfflineRestore(server, targetUuid)
                    .orElseThrow(() -> new IOException("Another offline restore is in progress or the player logged in"));
            CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
            playerData.put("Inventory", restoredInventory.saveToNbt(server.registryAccess()));
            applyExperience(playerData, backupRoot);
            if (!PlayerSessionManager.commit(offlineSession, playerData)) {
                throw new IOException("The offline restore session is no longer valid");
            }
            return null;
        } catch (IOException | RuntimeException e) {
            if (offlineSession != null) {
                PlayerSessionManager.close(offlineSession);
            }
            InvTools.LOGGER.error("Could not complete the offline restore for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.offline_failed");
        }
    }

    private static RemoteInventoryContainer inventoryFromBackup(MinecraftServer server, CompoundTag backupRoot) {
        RemoteInventoryContainer inventory = new RemoteInventoryContainer();
        // The backup's Inventory list is loaded into a fresh container, using the server's
        // registry access to decode the items.
        inventory.loadFromNbt(backupRoot.getListOrEmpty("Inventory"), server.registryAccess());
        return inventory;
    }

    private static RemoteInventoryContainer inventoryFromPlayer(ServerPlayer player) {
        RemoteInventoryContainer inventory = new RemoteInventoryContainer();
        // Slots 0 through 40 are copied, and each stack is copied so that later changes to the
        // player leave the snapshot intact.
        for (int i = 0; i < 41; i++) {
            inventory.setItem(i, player.getInventory().getItem(i).copy());
        }
        return inventory;
    }

    private static void applyInventory(ServerPlayer player, RemoteInventoryContainer inventory) {
        // Stacks are copied again on the way in, so the source container is not shared with the
        // player and stays usable for rollback.
        for (int i = 0; i < 41; i++) {
            player.getInventory().setItem(i, inventory.getItem(i).copy());
        }
        player.getInventory().setChanged();
    }

    private static void syncInventory(ServerPlayer player) {
        player.inventoryMenu.broadcastFullState();
        // An open container menu that differs from the inventory menu is broadcast as well.
        if (player.containerMenu != player.inventoryMenu) {
            player.containerMenu.broadcastFullState();
        }
    }

    private static void closeTargetMenu(ServerPlayer player) {
        // Only a non-inventory menu is closed; the player's own inventory menu stays in place.
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
    }

    private static void applyExperience(ServerPlayer player, CompoundTag backupRoot) {
        // A backup without a usable Xp compound leaves the player's XP unchanged instead of
        // zeroing it, while missing fields inside Xp fall back to 0.
        if (backupRoot.getCompound("Xp").isEmpty()) {
            return;
        }
        CompoundTag xp = backupRoot.getCompoundOrEmpty("Xp");
        player.experienceLevel = xp.getIntOr("Level", 0);
        player.experienceProgress = xp.getFloatOr("Progress", 0.0F);
        player.totalExperience = xp.getIntOr("Total", 0);
        // The packet takes progress, total and level in that order, which updates the client's XP
        // display.
        player.connection.send(new ClientboundSetExperiencePacket(
                player.experienceProgress, player.totalExperience, player.experienceLevel));
    }

    private static void applyExperience(CompoundTag playerData, CompoundTag backupRoot) {
        if (backupRoot.getCompound("Xp").isEmpty()) {
            return;
        }
        CompoundTag xp = backupRoot.getCompoundOrEmpty("Xp");
        // Saved player data uses the keys XpLevel, XpP and XpTotal, so the backup's Level,
        // Progress and Total are mapped onto them; an offline player needs no packet.
        playerData.putInt("XpLevel", xp.getIntOr("Level", 0));
        playerData.putFloat("XpP", xp.getFloatOr("Progress", 0.0F));
        playerData.putInt("XpTotal", xp.getIntOr("Total", 0));
    }

    private BackupRestorer() {
    }

    /**
     * Snapshot of the three XP fields taken before a restore; apply writes them back and sends the
     * same packet as applyExperience, so the client shows the rolled-back values.
     */
    private record ExperienceState(int level, float progress, int total) {
        private static ExperienceState of(ServerPlayer player) {
            return new ExperienceState(
                    player.experienceLevel, player.experienceProgress, player.totalExperience);
        }

        private void apply(ServerPlayer player) {
            player.experienceLevel = level;
            player.experienceProgress = progress;
            player.totalExperience = total;
            player.connection.send(new ClientboundSetExperiencePacket(progress, total, level));
        }
    }
}
