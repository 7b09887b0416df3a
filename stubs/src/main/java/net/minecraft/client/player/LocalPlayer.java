// Stand-in for Minecraft's LocalPlayer: the client's copy of its own player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ClientPacketListener connection;

    public LocalPlayer(ClientPacketListener connection, ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getGameProfile());
        this.connection = connection;
    }

    /** Tells the server the open container was closed. */
    @Override
    public void closeContainer() {
        connection.sendContainerClose();
        containerMenu = inventoryMenu;
    }
}
