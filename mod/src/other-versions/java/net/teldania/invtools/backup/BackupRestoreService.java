/*
 * Restores a player's inventory, cosmetic armor or Curios data from a backup tag. restore first
 * validates the backup for the chosen target, then takes a safety backup, and only then hands off
 * to the restorer for that target. Validation checks the tag structure, that the needed mod is
 * loaded, that the player is online where an optional section requires it, and that the Curios
 * inventory exists. Failures come back as translation-key strings.
 */
package net.teldania.invtools.backup;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.invtools.integration.ModCompat;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 备份目标和恢复前检查的门面。
 */
public final class BackupRestoreService {
    /**
     * INVENTORY, COSMETIC and CURIOS each select one section. ALL applies the mod and player
     * checks only to the optional sections the backup actually contains.
     */
    public enum Target {
        INVENTORY,
        COSMETIC,
        CURIOS,
        ALL
    }

    private BackupRestoreService() {
    }

    /**
     * Returns the first validation error key, the safety-backup key if the capture reports
     * failure, or otherwise whatever the matching restorer returns. Nothing is restored unless
     * validation passed and the safety capture succeeded.
     */
    public static String restore(MinecraftServer server, UUID targetUuid, CompoundTag root, Target target) {
        String validationError = validate(server, targetUuid, root, target);
        if (validationError != null) {
            return validationError;
        }
        if (!BackupWriter.captureSafety(server, targetUuid)) {
            return "error.invtools.restore.safety_backup";
        }
        return switch (target) {
            case INVENTORY -> BackupRestorer.restoreInventory(server, targetUuid, root);
            case COSMETIC -> BackupRestorer.restoreCosmetic(server, targetUuid, root);
            case CURIOS -> BackupRestorer.restoreCurios(server, targetUuid, root);
            case ALL -> BackupRestorer.restoreAll(server, targetUuid, root);
        };
    }

    /**
     * Returns null when the backup may be restored, or else an error key. Checks run in this
     * order: tag structure, required mod, online player, Curios capability.
     */
    private static String validate(MinecraftServer server, UUID targetUuid, CompoundTag root, Target target) {
        String validationError = switch (target) {
            case INVENTORY -> BackupValidator.validateInventory(root);
            case COSMETIC -> BackupValidator.validateCosmetic(root);
            case CURIOS -> BackupValidator.validateCurios(root);
            case ALL -> BackupValidator.validateAll(root);
        };
        if (validationError != null) {
            return validationError;
        }
        // For ALL, the mod and player checks apply only to sections that the backup contains,
        // so a plain inventory backup can be restored without either mod.
        if ((target == Target.COSMETIC || target == Target.ALL && root.contains("Cosmetic"))
                && !ModCompat.COSMETIC_ARMOR_LOADED) {
            return "error.invtools.restore.cosmetic_mod_missing";
        }
        if ((target == Target.CURIOS || target == Target.ALL && root.contains("Curios"))
                && !ModCompat.CURIOS_LOADED) {
            return "error.invtools.restore.curios_mod_missing";
        }
        // Looked up once here; null means the target player is offline.
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if ((target == Target.COSMETIC || target == Target.CURIOS) && online == null) {
            return "error.invtools.restore.optional_player_offline";
        }
        if (target == Target.ALL && online == null
                && (root.contains("Cosmetic") || root.contains("Curios"))) {
            return "error.invtools.restore.all_player_offline";
        }
        // online cannot be null here, because a CURIOS target, or an ALL target with a Curios
        // section, already returned at the offline checks above.
        if ((target == Target.CURIOS || target == Target.ALL && root.contains("Curios"))
                && !CuriosApi.getCuriosInventory(online).isPresent()) {
            return "error.invtools.restore.curios_capability_missing";
        }
        return null;
    }
}
