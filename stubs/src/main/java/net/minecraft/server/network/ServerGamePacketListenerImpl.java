// Stand-in for Minecraft's server side of a player's connection: packets for the local client go to
// it, those for other (vanilla) clients are printed.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetExperiencePacket xp) {
            player.getServer().output(player.getGameProfile().name() + " experience: level " + xp.experienceLevel()
                    + ", progress " + xp.experienceProgress() + ", total " + xp.totalExperience());
        }
        if (player.isLocalClient() && Minecraft.getInstance().getConnection() != null) {
            Minecraft.getInstance().getConnection().handle(packet);
        }
    }
}
