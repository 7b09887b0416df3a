/*
 * Finds the online server player for a profile by UUID alone; the profile's name is not used, and
 * an empty Optional means the player is not online.
 */
package net.teldania.invtools.player;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class PlayerLookup {
    public static Optional<ServerPlayer> findOnline(MinecraftServer server, NameAndId profile) {
        return Optional.ofNullable(server.getPlayerList().getPlayer(profile.id()));
    }

    private PlayerLookup() {
    }
}
