/*
 * Restores a player's inventory, Trinkets data and experience from a backup NBT tree, either
 * straight onto an online ServerPlayer or by rewriting the stored player data through a
 * PlayerSessionManager offline restore session. Each public restore except
 * restorePreflightedSelection first runs preflight or preflightSelection, so validation, mod and
 * online checks finish before anything changes. A restore then prepares a BackpackRestoreContext,
 * snapshots the online player's current state, invalidates the target's sessions and applies the
 * change inside a try block whose catch puts the snapshot back. Results are translatable error
 * Components, with null meaning success.
 */
package net.teldania.invtools.backup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.InvTools;
import net.teldania.invtools.integration.ModCompat;
import net.teldania.invtools.integration.TrinketsCompat;
import net.teldania.invtools.inventory.MutableItemHandler;
import net.teldania.invtools.menu.RemoteInventoryContainer;
import net.teldania.invtools.network.RestoreSelection;
import net.teldania.invtools.player.OfflinePlayerData;
import net.teldania.invtools.player.PlayerSessionManager;
import net.teldania.invtools.util.BackpackFinder;

/** Validates and restores backup data. */
public final class BackupRestorer {
    /** Component scope requested by a restore. */
    public enum Scope {
        INVENTORY,
        TRINKETS,
        EXPERIENCE,
        /**
         * For ALL, preflight asks for Trinkets only when the backup holds a Trinkets tag, and the
         * restore reads the same condition again.
         */
        ALL
    }

    /**
     * Non-mutating check of a restore: backup validation, Trinkets availability and backpack
     * references. Returns the error to report, or null when the restore may proceed.
     */
    public static Component preflight(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot, Scope scope,
            Long expectedTimestamp) {
        // The item-bearing scopes pass the server's registry access to the validator, while
        // validateExperience is called without it; any validator error ends preflight before the
        // player or mod checks run.
        Component validationError = switch (scope) {
            case INVENTORY -> BackupValidator.validateInventory(backupRoot, server.registryAccess(), expectedTimestamp);
            case TRINKETS -> BackupValidator.validateTrinkets(backupRoot, server.registryAccess(), expectedTimestamp);
            case EXPERIENCE -> BackupValidator.validateExperience(backupRoot, expectedTimestamp);
            case ALL -> BackupValidator.validateAll(backupRoot, server.registryAccess(), expectedTimestamp);
        };
        if (validationError != null) {
            return validationError;
        }
        // Null when the target is not on this server's player list; later checks depend on this
        // value.
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        boolean needsInventory = scope == Scope.INVENTORY || scope == Scope.ALL;
        // A backup with no Trinkets tag restored as ALL never needs Trinkets. Example: ALL on a
        // backup holding only Inventory and Xp gives needsInventory true and needsTrinkets false,
        // so an offline target passes these checks.
        boolean needsTrinkets = scope == Scope.TRINKETS || (scope == Scope.ALL && backupRoot.contains("Trinkets"));
        // The checks run in a fixed order: mod loaded, player online, Trinkets inventory present.
        // Because of this order, getInventory below is only ever called with a non-null player.
        if (needsTrinkets && !ModCompat.TRINKETS_LOADED) {
            return Component.translatable("error.invtools.restore.trinkets_mod_missing");
        }
        if (needsTrinkets && online == null) {
            return Component.translatable("error.invtools.restore.player_offline");
        }
        if (needsTrinkets && TrinketsCompat.getInventory(online).isEmpty()) {
            return Component.translatable("error.invtools.restore.trinkets_capability_missing");
        }
        // Saved backpack contents cannot be restored together with inventory or Trinkets.
        if ((needsInventory || needsTrinkets) && backupRoot.contains("BackpackContents")
                && !backupRoot.getCompound("BackpackContents").isEmpty()) {
            // Any non-empty BackpackContents rejects the INVENTORY, TRINKETS and ALL scopes, while
            // EXPERIENCE passes because it needs neither.
            return Component.translatable("error.invtools.restore.backpack_mod_missing");
        }
        // Candidate backpack stacks come from the backup's inventory and, when needed, its
        // Trinkets data, and are then checked together against the saved contents.
        List<ItemStack> backpacks = new ArrayList<>();
        if (needsInventory) {
            RemoteInventoryContainer inventory = inventoryFromBackup(server, backupRoot);
            backpacks.addAll(BackpackFinder.findInContainer(inventory));
        }
        if (needsTrinkets) {
            backpacks.addAll(findBackpacksInTrinketsData(server, backupRoot.getCompoundOrEmpty("Trinkets")));
        }
        // validateBackpackReferences returns null, so preflight reports success once every earlier
        // check has passed.
        return validateBackpackReferences(backpacks, backupRoot);
    }

    /** Preflights exactly the components selected by the mask. */
    public static Component preflightSelection(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            int selection, Long expectedTimestamp) {
        // An invalid mask is rejected before any component is checked.
        if (!RestoreSelection.isValid(selection)) {
            return Component.translatable("error.invtools.rollback.restore_selection");
        }
        // Validate every selected component before issuing the first mutation.
        if (RestoreSelection.contains(selection, RestoreSelection.INVENTORY)) {
            // Each selected component is preflighted under its own scope instead of ALL, so
            // Trinkets is required only when it is selected. Components are checked in the order
            // inventory, Trinkets, experience, and the first error is returned.
            Component error = preflight(server, targetUuid, backupRoot, Scope.INVENTORY, expectedTimestamp);
            if (error != null) {
                return error;
            }
        }
        if (RestoreSelection.contains(selection, RestoreSelection.TRINKETS)) {
            Component error = preflight(server, targetUuid, backupRoot, Scope.TRINKETS, expectedTimestamp);
            if (error != null) {
                return error;
            }
        }
        // When experience is not selected and the earlier checks passed, the result is null.
        return RestoreSelection.contains(selection, RestoreSelection.EXPERIENCE)
                ? preflight(server, targetUuid, backupRoot, Scope.EXPERIENCE, expectedTimestamp)
                : null;
    }

    /**
     * Restores the inventory to an online player or through an offline restore session. On failure
     * an online player's previous inventory is put back.
     */
    public static Component restoreInventory(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            Long expectedTimestamp) {
        // Runs even when the caller already preflighted, so a direct call is still checked in
        // full.
        Component preflightError = preflight(server, targetUuid, backupRoot, Scope.INVENTORY, expectedTimestamp);
        if (preflightError != null) {
            return preflightError;
        }
        // The container built from the backup is used both to find backpacks and as the data that
        // gets applied or saved.
        RemoteInventoryContainer restored = inventoryFromBackup(server, backupRoot);
        BackpackRestoreContext backpacks = new BackpackRestoreContext(backupRoot);
        Component backpackError = backpacks.prepare(BackpackFinder.findInContainer(restored));
        if (backpackError != null) {
            return backpackError;
        }
        // The player is looked up again here, and this lookup chooses between the online and the
        // offline path.
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        // Every slot is copied, so the snapshot stays unchanged while the live inventory is
        // overwritten and can be put back in the catch block.
        RemoteInventoryContainer previous = online == null ? null : inventoryFromPlayer(online);
        PlayerSessionManager.OfflineSession offlineSession = null;
        try {
            if (online != null) {
                // The target's sessions are invalidated before any change is made.
                PlayerSessionManager.invalidate(targetUuid);
            } else {
                // An empty Optional becomes an IOException that the catch below turns into
                // inventory_failed. offlineSession then stays null, so close is skipped.
                offlineSession = PlayerSessionManager.openOfflineRestore(server, targetUuid)
                        .orElseThrow(() -> new IOException("Another offline restore is in progress or the player logged in"));
            }
            // The backpack context installs before player data changes, and cleanup in the catch
            // block is its counterpart.
            backpacks.install();
            if (online != null) {
                // The open container is closed first, the slots are written next, and the full
                // state is broadcast last, so the client sees the final contents.
                closeTargetMenu(online);
                applyInventory(online, restored);
                syncInventory(online);
            } else {
                // Only the Inventory tag of the stored player data is replaced, and the other tags
                // are written back as read.
                CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
                playerData.put("Inventory", restored.saveToNbt(server.registryAccess()));
                // A false result from commit is turned into an IOException, so a stale session
                // goes through the same cleanup as any other failure.
                if (!PlayerSessionManager.commit(offlineSession, playerData)) {
                    throw new IOException("The offline restore session is no longer valid");
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            // On failure: backpack cleanup runs, the offline session is closed, and an online
            // player gets the snapshot back and is synced again.
            backpacks.cleanup();
            if (offlineSession != null) {
                PlayerSessionManager.close(offlineSession);
            }
            // previous is non-null exactly when the player was online, so this check only guards
            // the online path.
            if (online != null && previous != null) {
                applyInventory(online, previous);
                syncInventory(online);
            }
            InvTools.LOGGER.error("Could not restore the inventory of {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.inventory_failed");
        }
    }

    /** Replaces the Trinkets data and puts the previous data back on failure. */
    public static Component restoreTrinkets(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            Long expectedTimestamp) {
        Component preflightError = preflight(server, targetUuid, backupRoot, Scope.TRINKETS, expectedTimestamp);
        if (preflightError != null) {
            return preflightError;
        }
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        // orElseThrow does not fail in normal use, because preflight returns an error when the
        // player is offline or has no Trinkets inventory.
        TrinketsCompat.Inventory target = TrinketsCompat.getInventory(online).orElseThrow();
        // The Trinkets tag is copied so replace gets its own tag rather than the one inside the
        // backup tree.
        CompoundTag restoredData = backupRoot.getCompoundOrEmpty("Trinkets").copy();
        BackpackRestoreContext backpacks = new BackpackRestoreContext(backupRoot);
        Component backpackError = backpacks.prepare(findBackpacksInTrinketsData(server, restoredData));
        if (backpackError != null) {
            return backpackError;
        }
        // The current Trinkets data is saved and copied before sessions are invalidated, and this
        // copy is what the catch block writes back.
        CompoundTag previous = target.save().copy();
        PlayerSessionManager.invalidate(targetUuid);
        // Only RuntimeException is caught, since this path does no file I/O.
        try {
            backpacks.install();
            target.replace(restoredData);
            target.sync(online);
            return null;
        } catch (RuntimeException e) {
            backpacks.cleanup();
            target.replace(previous);
            target.sync(online);
            InvTools.LOGGER.error("Could not restore Trinkets for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.trinkets_failed");
        }
    }

    /** Restores experience to an online player or through an offline restore session. */
    public static Component restoreExperience(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            Long expectedTimestamp) {
        Component preflightError = preflight(server, targetUuid, backupRoot, Scope.EXPERIENCE, expectedTimestamp);
        if (preflightError != null) {
            return preflightError;
        }
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        // Online path: the current level, progress and total are snapshotted, then overwritten,
        // and on failure the snapshot is applied and sent again.
        if (online != null) {
            ExperienceState previous = ExperienceState.of(online);
            PlayerSessionManager.invalidate(targetUuid);
            try {
                applyExperience(online, backupRoot);
                return null;
            } catch (RuntimeException e) {
                previous.apply(online);
                InvTools.LOGGER.error("Could not restore experience for {}", targetUuid, e);
                return Component.translatable("error.invtools.restore.experience_failed");
            }
        }
        // Offline path: no backpack context is built, because experience carries no items.
        PlayerSessionManager.OfflineSession offlineSession = null;
        try {
            offlineSession = PlayerSessionManager.openOfflineRestore(server, targetUuid)
                    .orElseThrow(() -> new IOException("Another offline restore is in progress or the player logged in"));
            CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
            // This overload writes the values under the stored player data keys XpLevel, XpP and
            // XpTotal.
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

    /** Preflights the selected components, then restores them. */
    public static Component restoreSelection(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            int selection, Long expectedTimestamp) {
        // All selected components are checked before restorePreflightedSelection changes anything.
        Component preflightError = preflightSelection(server, targetUuid, backupRoot, selection, expectedTimestamp);
        if (preflightError != null) {
            return preflightError;
        }
        return restorePreflightedSelection(server, targetUuid, backupRoot, selection);
    }

    /**
     * Restores a selection that has already been preflighted, rolling back the changed components
     * of an online player on failure.
     */
    public static Component restorePreflightedSelection(MinecraftServer server, UUID targetUuid,
            CompoundTag backupRoot, int selection) {
        // The mask is checked again because this entry point can be called without
        // preflightSelection.
        if (!RestoreSelection.isValid(selection)) {
            return Component.translatable("error.invtools.rollback.restore_selection");
        }
        boolean restoreInventory = RestoreSelection.contains(selection, RestoreSelection.INVENTORY);
        boolean restoreTrinkets = RestoreSelection.contains(selection, RestoreSelection.TRINKETS);
        boolean restoreExperience = RestoreSelection.contains(selection, RestoreSelection.EXPERIENCE);
        // Built before the online check so the offline path can reuse the same container.
        RemoteInventoryContainer restoredInventory = restoreInventory ? inventoryFromBackup(server, backupRoot) : null;
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        // A selection that includes Trinkets fails for an offline target; any other selection goes
        // to the offline path.
        if (online == null) {
            if (restoreTrinkets) {
                // Trinkets can only be restored for an online player.
                return Component.translatable("error.invtools.restore.player_offline");
            }
            return restoreSelectionOffline(server, targetUuid, backupRoot, restoredInventory, restoreInventory, restoreExperience);
        }
        // Backpack candidates from the inventory and Trinkets data are prepared together, so one
        // error stops the whole selection before any change.
        List<ItemStack> restoredBackpacks = new ArrayList<>();
        if (restoredInventory != null) {
            restoredBackpacks.addAll(BackpackFinder.findInContainer(restoredInventory));
        }
        if (restoreTrinkets) {
            restoredBackpacks.addAll(findBackpacksInTrinketsData(server,
                    backupRoot.getCompoundOrEmpty("Trinkets")));
        }
        BackpackRestoreContext backpacks = new BackpackRestoreContext(backupRoot);
        Component backpackError = backpacks.prepare(restoredBackpacks);
        if (backpackError != null) {
            return backpackError;
        }

        // Snapshots are taken only for the selected components. A null value marks an unselected
        // component, and the catch block uses these nulls to decide what to roll back.
        RemoteInventoryContainer previousInventory = restoreInventory ? inventoryFromPlayer(online) : null;
        ExperienceState previousXp = restoreExperience ? ExperienceState.of(online) : null;
        TrinketsCompat.Inventory targetTrinkets = restoreTrinkets ? TrinketsCompat.getInventory(online).orElseThrow() : null;
        CompoundTag previousTrinkets = targetTrinkets == null ? null : targetTrinkets.save().copy();
        CompoundTag restoredTrinketsData = restoreTrinkets ? backupRoot.getCompoundOrEmpty("Trinkets").copy() : null;
        // Invalidation comes after every snapshot and before the first change.
        PlayerSessionManager.invalidate(targetUuid);
        try {
            // Changes are applied in the order backpacks, inventory, Trinkets (synced at once),
            // experience. The inventory broadcast is deferred to the end so it carries the final
            // state.
            backpacks.install();
            if (restoreInventory) {
                closeTargetMenu(online);
                applyInventory(online, restoredInventory);
            }
            if (targetTrinkets != null) {
                targetTrinkets.replace(restoredTrinketsData);
                targetTrinkets.sync(online);
            }
            if (restoreExperience) {
                applyExperience(online, backupRoot);
            }
            if (restoreInventory) {
                syncInventory(online);
            }
            return null;
        } catch (RuntimeException e) {
            backpacks.cleanup();
            if (previousInventory != null) {
                applyInventory(online, previousInventory);
            }
            if (previousXp != null) {
                previousXp.apply(online);
            }
            if (targetTrinkets != null) {
                targetTrinkets.replace(previousTrinkets);
                targetTrinkets.sync(online);
            }
            if (previousInventory != null) {
                syncInventory(online);
            }
            InvTools.LOGGER.error("Could not complete the selected restore for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.selection_failed");
        }
    }

    /**
     * The caller has already excluded Trinkets, so only inventory and experience can be written
     * here. Example: a mask with only experience prepares an empty backpack list and writes only
     * the three Xp keys.
     */
    private static Component restoreSelectionOffline(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            RemoteInventoryContainer restoredInventory, boolean restoreInventory, boolean restoreExperience) {
        BackpackRestoreContext backpacks = new BackpackRestoreContext(backupRoot);
        Component backpackError = backpacks.prepare(restoreInventory
                ? BackpackFinder.findInContainer(restoredInventory)
                : List.of());
        if (backpackError != null) {
            return backpackError;
        }
        PlayerSessionManager.OfflineSession offlineSession = null;
        try {
            offlineSession = PlayerSessionManager.openOfflineRestore(server, targetUuid)
                    .orElseThrow(() -> new IOException("Another offline restore is in progress or the player logged in"));
            CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
            if (restoreInventory) {
                playerData.put("Inventory", restoredInventory.saveToNbt(server.registryAccess()));
            }
            if (restoreExperience) {
                applyExperience(playerData, backupRoot);
            }
            // Backpacks are installed after the player data has been edited in memory but before
            // commit. A failed commit therefore triggers cleanup of an installed context.
            backpacks.install();
            if (!PlayerSessionManager.commit(offlineSession, playerData)) {
                throw new IOException("The offline restore session is no longer valid");
            }
            return null;
        } catch (IOException | RuntimeException e) {
            backpacks.cleanup();
            if (offlineSession != null) {
                PlayerSessionManager.close(offlineSession);
            }
            InvTools.LOGGER.error("Could not complete the selected offline restore for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.selection_failed");
        }
    }

    /**
     * Restores every component recorded by the backup.
     */
    public static Component restoreAll(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            Long expectedTimestamp) {
        Component preflightError = preflight(server, targetUuid, backupRoot, Scope.ALL, expectedTimestamp);
        if (preflightError != null) {
            return preflightError;
        }
        // Built before the online check so both paths share one decoded inventory.
        RemoteInventoryContainer restoredInventory = inventoryFromBackup(server, backupRoot);
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online == null) {
            // For an offline target, preflight has already rejected a backup that holds Trinkets,
            // so this path is reached when the backup has no Trinkets tag.
            return restoreAllOffline(server, targetUuid, backupRoot, restoredInventory);
        }
        List<ItemStack> restoredBackpacks = new ArrayList<>(BackpackFinder.findInContainer(restoredInventory));
        // This is the same condition preflight used for ALL, so the Trinkets inventory checked
        // there is the one fetched below.
        boolean restoreTrinkets = backupRoot.contains("Trinkets");
        if (restoreTrinkets) {
            restoredBackpacks.addAll(findBackpacksInTrinketsData(server,
                    backupRoot.getCompoundOrEmpty("Trinkets")));
        }
        BackpackRestoreContext backpacks = new BackpackRestoreContext(backupRoot);
        Component backpackError = backpacks.prepare(restoredBackpacks);
        if (backpackError != null) {
            return backpackError;
        }
        // Inventory and experience are always snapshotted, and Trinkets only when the backup holds
        // a Trinkets tag.
        RemoteInventoryContainer previousInventory = inventoryFromPlayer(online);
        ExperienceState previousXp = ExperienceState.of(online);
        TrinketsCompat.Inventory targetTrinkets = restoreTrinkets ? TrinketsCompat.getInventory(online).orElseThrow() : null;
        CompoundTag previousTrinkets = targetTrinkets == null ? null : targetTrinkets.save().copy();
        CompoundTag restoredTrinketsData = restoreTrinkets ? backupRoot.getCompoundOrEmpty("Trinkets").copy() : null;
        PlayerSessionManager.invalidate(targetUuid);
        try {
            // Changes are applied in the order backpacks, menu close, inventory, Trinkets,
            // experience, with the inventory broadcast last.
            backpacks.install();
            closeTargetMenu(online);
            applyInventory(online, restoredInventory);
            if (targetTrinkets != null) {
                targetTrinkets.replace(restoredTrinketsData);
                targetTrinkets.sync(online);
            }
            applyExperience(online, backupRoot);
            syncInventory(online);
            return null;
        } catch (RuntimeException e) {
            // Every snapshot is written back, Trinkets only when it was changed, and the inventory
            // is broadcast again afterwards.
            backpacks.cleanup();
            applyInventory(online, previousInventory);
            previousXp.apply(online);
            if (targetTrinkets != null) {
                targetTrinkets.replace(previousTrinkets);
                targetTrinkets.sync(online);
            }
            syncInventory(online);
            InvTools.LOGGER.error("Could not complete the restore for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.all_failed");
        }
    }

    /**
     * Writes inventory and experience into the offline player data through an offline restore
     * session. Trinkets are not restored offline.
     */
    private static Component restoreAllOffline(MinecraftServer server, UUID targetUuid, CompoundTag backupRoot,
            RemoteInventoryContainer restoredInventory) {
        // Only inventory backpacks are prepared, since Trinkets data is never written offline.
        BackpackRestoreContext backpacks = new BackpackRestoreContext(backupRoot);
        Component backpackError = backpacks.prepare(BackpackFinder.findInContainer(restoredInventory));
        if (backpackError != null) {
            return backpackError;
        }
        PlayerSessionManager.OfflineSession offlineSession = null;
        try {
            offlineSession = PlayerSessionManager.openOfflineRestore(server, targetUuid)
                    .orElseThrow(() -> new IOException("Another offline restore is in progress or the player logged in"));
            CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
            // The rebuilt container replaces the stored Inventory tag, and applyExperience then
            // overwrites the three Xp keys if the backup has Xp.
            playerData.put("Inventory", restoredInventory.saveToNbt(server.registryAccess()));
            applyExperience(playerData, backupRoot);
            backpacks.install();
            if (!PlayerSessionManager.commit(offlineSession, playerData)) {
                throw new IOException("The offline restore session is no longer valid");
            }
            return null;
        } catch (IOException | RuntimeException e) {
            backpacks.cleanup();
            if (offlineSession != null) {
                PlayerSessionManager.close(offlineSession);
            }
            InvTools.LOGGER.error("Could not complete the offline restore for {}", targetUuid, e);
            return Component.translatable("error.invtools.restore.offline_failed");
        }
    }

    /**
     * A backup without an Inventory list gives an empty list, so the container loads with every
     * slot empty.
     */
    private static RemoteInventoryContainer inventoryFromBackup(MinecraftServer server, CompoundTag backupRoot) {
        RemoteInventoryContainer inventory = new RemoteInventoryContainer();
        inventory.loadFromNbt(backupRoot.getListOrEmpty("Inventory"), server.registryAccess());
        return inventory;
    }

    /**
     * Only slots 0 through SIZE-1 are copied, and applyInventory writes back the same range, so
     * any player slots beyond SIZE are neither snapshotted nor changed.
     */
    private static RemoteInventoryContainer inventoryFromPlayer(ServerPlayer player) {
        RemoteInventoryContainer inventory = new RemoteInventoryContainer();
        for (int i = 0; i < RemoteInventoryContainer.SIZE; i++) {
            inventory.setItem(i, player.getInventory().getItem(i).copy());
        }
        return inventory;
    }

    /**
     * Each stack is copied, so the player and the container never share an ItemStack. setChanged
     * marks the inventory as modified after all slots are written.
     */
    private static void applyInventory(ServerPlayer player, RemoteInventoryContainer inventory) {
        for (int i = 0; i < RemoteInventoryContainer.SIZE; i++) {
            player.getInventory().setItem(i, inventory.getItem(i).copy());
        }
        player.getInventory().setChanged();
    }

    /**
     * The player's own inventory menu is always broadcast, and an open container is broadcast as
     * well because it may show the same slots.
     */
    private static void syncInventory(ServerPlayer player) {
        player.inventoryMenu.broadcastFullState();
        if (player.containerMenu != player.inventoryMenu) {
            player.containerMenu.broadcastFullState();
        }
    }

    /**
     * Keeps an open container from holding on to the old slot contents while they are replaced.
     */
    private static void closeTargetMenu(ServerPlayer player) {
        // Close any open container before the inventory is replaced.
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
    }

    /**
     * A backup without an Xp compound leaves the player's experience untouched.
     */
    private static void applyExperience(ServerPlayer player, CompoundTag backupRoot) {
        if (backupRoot.getCompound("Xp").isEmpty()) {
            return;
        }
        CompoundTag xp = backupRoot.getCompoundOrEmpty("Xp");
        // Missing keys fall back to zero. Example: Xp {Level:5} gives level 5, progress 0 and
        // total 0.
        player.experienceLevel = xp.getIntOr("Level", 0);
        player.experienceProgress = xp.getFloatOr("Progress", 0f);
        player.totalExperience = xp.getIntOr("Total", 0);
        // The client is sent the new progress, total and level, because changing these fields
        // alone is not sent to the client.
        player.connection.send(new ClientboundSetExperiencePacket(
                player.experienceProgress, player.totalExperience, player.experienceLevel
        ));
    }

    /**
     * Offline counterpart: the same fallback rules apply, but the values are written into the
     * stored player data instead of a live player.
     */
    private static void applyExperience(CompoundTag playerData, CompoundTag backupRoot) {
        if (backupRoot.getCompound("Xp").isEmpty()) {
            return;
        }
        CompoundTag xp = backupRoot.getCompoundOrEmpty("Xp");
        playerData.putInt("XpLevel", xp.getIntOr("Level", 0));
        playerData.putFloat("XpP", xp.getFloatOr("Progress", 0f));
        playerData.putInt("XpTotal", xp.getIntOr("Total", 0));
    }

    /**
     * The saved Trinkets data is turned into an item handler through TrinketsCompat and then
     * searched like any other handler.
     */
    private static List<ItemStack> findBackpacksInTrinketsData(MinecraftServer server, CompoundTag data) {
        MutableItemHandler handler = TrinketsCompat.handlerFrom(data, server.registryAccess());
        return findBackpacksInHandler(handler);
    }

    /**
     * Backpack references are not checked; this always reports no error.
     */
    private static Component validateBackpackReferences(List<ItemStack> restoredBackpacks, CompoundTag backupRoot) {
        return null;
    }

    /**
     * Because a new empty list is returned, findBackpacksInTrinketsData contributes no stacks to
     * any backpack check.
     */
    private static List<ItemStack> findBackpacksInHandler(MutableItemHandler handler) {
        // Item handlers are not searched for backpacks; the list is empty.
        return new ArrayList<>();
    }

    /**
     * Per-restore helper for backpack contents. Callers call prepare once, then install inside the
     * try block, and cleanup from the catch block.
     */
    private static final class BackpackRestoreContext {
        /**
         * The backup's BackpackContents compound, or an empty one when the tag is absent.
         */
        private final CompoundTag savedContents;
        private final Map<UUID, UUID> restoredUuids = new HashMap<>();
        private final List<UUID> installedUuids = new ArrayList<>();

        private BackpackRestoreContext(CompoundTag backupRoot) {
            savedContents = backupRoot.getCompoundOrEmpty("BackpackContents");
        }

        /**
         * Delegates to validateBackpackReferences with a root that holds only the saved contents.
         * Any error stops the restore before sessions are invalidated.
         */
        private Component prepare(List<ItemStack> stacks) {
            Component validationError = BackupRestorer.validateBackpackReferences(stacks, backupRootView());
            if (validationError != null) {
                return validationError;
            }
            return null;
        }

        /**
         * Builds a new root tag that holds only BackpackContents, so validation sees no other part
         * of the backup.
         */
        private CompoundTag backupRootView() {
            CompoundTag root = new CompoundTag();
            root.put("BackpackContents", savedContents);
            return root;
        }

        /**
         * Called first inside each restore's try block, before any player state changes.
         */
        private void install() {
        }

        private void cleanup() {
            // Nothing to clean up.
        }

        private static UUID randomUuid(UUID source) {
            return UUID.randomUUID();
        }
    }

    /**
     * Snapshot of an online player's level, progress and total, used as the rollback target when
     * applying experience fails.
     */
    private record ExperienceState(int level, float progress, int total) {
        private static ExperienceState of(ServerPlayer player) {
            return new ExperienceState(player.experienceLevel, player.experienceProgress, player.totalExperience);
        }

        /**
         * Writes the three fields back and sends the same experience packet that applyExperience
         * sends, so the client matches the restored values.
         */
        private void apply(ServerPlayer player) {
            player.experienceLevel = level;
            player.experienceProgress = progress;
            player.totalExperience = total;
            player.connection.send(new ClientboundSetExperiencePacket(progress, total, level));
        }
    }

    /**
     * Not instantiable; every member is static.
     */
    private BackupRestorer() {
    }
}
