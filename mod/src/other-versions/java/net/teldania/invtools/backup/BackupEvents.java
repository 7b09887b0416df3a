/*
 * Hooks Fabric server events so that player joins, disconnects and dimension changes each capture
 * a backup of the matching type, and server stop hands the server to BackupWriter.shutdown.
 * register is called from mod initialization.
 */
package net.teldania.invtools.backup;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.invtools.player.PlayerSessionManager;

/**
 * Translates vanilla lifecycle signals into InvTools backup operations.
 */
public final class BackupEvents {
    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            // Join and disconnect invalidate the player's session before capturing; a level change
            // only captures.
            PlayerSessionManager.invalidate(player.getUUID());
            BackupWriter.capture(player, BackupType.ENTRY);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            PlayerSessionManager.invalidate(player.getUUID());
            BackupWriter.capture(player, BackupType.EXIT);
        });
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register(
                (player, origin, destination) -> BackupWriter.capture(player, BackupType.CHANGE_WORLD));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> BackupWriter.shutdown(server));
    }

    private BackupEvents() {
    }
}
