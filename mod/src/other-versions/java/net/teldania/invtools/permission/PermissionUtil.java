/*
 * Decides whether a command source may use a permission node and ties the LuckPerms
 * command-visibility subscriptions to the server lifecycle. registerEvents subscribes when the
 * server starts and closes the subscriptions when it stops. For a player, LuckPerms is consulted
 * when it is loaded and operator status is used when it is not. Sources without a player entity
 * need owner-level command permission.
 */
package net.teldania.invtools.permission;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.NameAndId;
import net.teldania.invtools.InvTools;

public final class PermissionUtil {
    public static final String ADMIN_NODE = "invtools.admin";

    /**
     * Limits adapter-failure logging to once per server start; the SERVER_STARTED handler resets
     * it.
     */
    private static boolean failureLogged;
    private static AutoCloseable commandUpdates;

    public static void registerEvents() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            failureLogged = false;
            if (!FabricLoader.getInstance().isModLoaded("luckperms")) {
                return;
            }

            try {
                commandUpdates = LuckPermsCompat.subscribeCommandUpdates(server);
            } catch (RuntimeException | LinkageError exception) {
                InvTools.LOGGER.error("Could not subscribe to LuckPerms command visibility updates", exception);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (commandUpdates == null) {
                return;
            }
            try {
                commandUpdates.close();
            } catch (Exception exception) {
                InvTools.LOGGER.error("Could not close LuckPerms command visibility subscriptions", exception);
            } finally {
                commandUpdates = null;
            }
        });
    }

    public static boolean hasPermission(CommandSourceStack source, String node) {
        if (source.getEntity() instanceof ServerPlayer player) {
            if (!FabricLoader.getInstance().isModLoaded("luckperms")) {
                // Without LuckPerms the node is ignored, so any operator passes every check.
                return source.getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
            }

            try {
                return LuckPermsCompat.hasPermission(player, node);
            } catch (RuntimeException | LinkageError exception) {
                if (!failureLogged) {
                    failureLogged = true;
                    InvTools.LOGGER.error("LuckPerms is installed but its permission adapter failed; denying INVTOOLS access", exception);
                }
                // When the adapter fails, access is denied rather than falling back to the
                // operator check.
                return false;
            }
        }
        // Sources without a player entity, such as the console, reach this owner-level check.
        return source.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }

    private PermissionUtil() {
    }
}
