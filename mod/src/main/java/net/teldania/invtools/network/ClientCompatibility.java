/*
 * Decides whether a player's client has registered all six GUI payload types, and refuses a
 * command with a chat failure when it has not.
 */
package net.teldania.invtools.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.invtools.util.InvToolsMessages;

public final class ClientCompatibility {
    public static boolean isCompatible(ServerPlayer player) {
        // canSend is true only when the client has announced a receiver for that type, so a client
        // missing any one of these six is treated as incompatible.
        return ServerPlayNetworking.canSend(player, ClientCapabilityPayload.TYPE)
                && ServerPlayNetworking.canSend(player, OpenMainGuiPayload.TYPE)
                && ServerPlayNetworking.canSend(player, OpenPlayerListPayload.TYPE)
                && ServerPlayNetworking.canSend(player, OpenRollbackCategoryPayload.TYPE)
                && ServerPlayNetworking.canSend(player, OpenBackupListPayload.TYPE)
                && ServerPlayNetworking.canSend(player, OpenBackupContentPayload.TYPE);
    }

    public static boolean requireClient(CommandSourceStack source, ServerPlayer player) {
        if (isCompatible(player)) return true;
        // The failure is sent to the command source, which is not necessarily the checked player.
        source.sendFailure(InvToolsMessages.of(Component.literal(
                "Install INVTOOLS Stripped on your client to open its interfaces.")));
        return false;
    }

    private ClientCompatibility() {}
}
