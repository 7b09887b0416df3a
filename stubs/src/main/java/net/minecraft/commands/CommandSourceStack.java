// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, and where
// its replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public String getTextName() {
        return player == null ? "Server" : player.getGameProfile().name();
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /**
     * Minecraft colours a failure message red before sending it, but this stub sends the message
     * unchanged.
     */
    public void sendFailure(Component message) {
        send(message);
    }

    /** With broadcastToAdmins, the other online operators see the message too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        send(text);
        if (broadcastToAdmins) {
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != player && server.getPlayerList().isOp(other.getUUID())) {
                    // Minecraft builds this notice for operators from a translated text in grey
                    // italics, but this stub sends plain literal text.
                    other.sendSystemMessage(Component.literal("[" + getTextName() + ": " + text.getString().strip() + "]"));
                }
            }
        }
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.output("[Server] " + message.getString().strip());
        }
    }
}
