/*
 * Hooks Fabric server events so BackupWriter records a player backup, tagged with a BackupType, on
 * death, join, disconnect and dimension change, and calls BackupWriter.shutdown once the server
 * has stopped.
 */
package net.teldania.invtools.backup;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.teldania.invtools.player.PlayerSessionManager;

public final class BackupEvents {

    /**
     * Call once at mod initialization, because each call adds another listener to every event and
     * would capture duplicate backups.
     */
    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((LivingEntity entity, DamageSource damageSource) -> {
            // This event fires for every living entity, so non-players are ignored here.
            if (entity instanceof ServerPlayer player) {
                BackupWriter.capture(player, BackupType.DEATH);
            }
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            // The player's session entry is invalidated before capture on both join and
            // disconnect.
            PlayerSessionManager.invalidate(player.getUUID());
            BackupWriter.capture(player, BackupType.ENTRY);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            PlayerSessionManager.invalidate(player.getUUID());
            BackupWriter.capture(player, BackupType.EXIT);
        });

        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) ->
            BackupWriter.capture(player, BackupType.CHANGE_WORLD)
        );

        ServerLifecycleEvents.SERVER_STOPPED.register(BackupWriter::shutdown);
    }

    /**
     * Static-only holder that cannot be instantiated.
     */
    private BackupEvents() {
    }
}
