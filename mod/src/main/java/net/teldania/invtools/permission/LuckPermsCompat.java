/*
 * Bridges to the LuckPerms API for two jobs: resending the command tree to a player when LuckPerms
 * recalculates their data or context, and checking a permission node with the admin node as a
 * fallback. Both event subscriptions are returned as one AutoCloseable that the caller must close
 * to unsubscribe them. Permission checks read cached data for the user's current query options,
 * using the static options when the user has none.
 */
package net.teldania.invtools.permission;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.context.ContextUpdateEvent;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.util.Tristate;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

final class LuckPermsCompat {
    /**
     * The returned handle closes the user-recalculation subscription and then the context
     * subscription.
     */
    static AutoCloseable subscribeCommandUpdates(MinecraftServer server) {
        EventBus events = LuckPermsProvider.get().getEventBus();
        EventSubscription<UserDataRecalculateEvent> users = events.subscribe(
                UserDataRecalculateEvent.class, event -> refreshCommands(server, event.getUser().getUniqueId()));
        EventSubscription<ContextUpdateEvent> contexts = events.subscribe(
                ContextUpdateEvent.class, event -> {
                    Object subject = event.getSubject();
                    // A context event's subject may be the game player or a LuckPerms User; any
                    // other subject type is ignored.
                    if (subject instanceof ServerPlayer player) {
                        refreshCommands(server, player.getUUID());
                    } else if (subject instanceof User user) {
                        refreshCommands(server, user.getUniqueId());
                    }
                });
        return () -> {
            users.close();
            contexts.close();
        };
    }

    private static void refreshCommands(MinecraftServer server, UUID uuid) {
        // The lookup and send are queued onto the server thread with execute; if the player is no
        // longer online when the task runs, nothing is sent.
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                server.getCommands().sendCommands(player);
            }
        });
    }

    static boolean hasPermission(ServerPlayer player, String node) {
        LuckPerms api = LuckPermsProvider.get();
        // getUser only returns users that LuckPerms has loaded, and a user it has not loaded is
        // denied.
        User user = api.getUserManager().getUser(player.getUUID());
        if (user == null) {
            return false;
        }
        QueryOptions options = api.getContextManager().getQueryOptions(user)
                .orElseGet(() -> api.getContextManager().getStaticQueryOptions());
        CachedPermissionData permissions = user.getCachedData().getPermissionData(options);
        return allows(permissions.checkPermission(node), permissions.checkPermission(PermissionUtil.ADMIN_NODE));
    }

    /**
     * An explicit FALSE on the specific node wins even over admin; otherwise TRUE on either node
     * grants. Example: UNDEFINED specific with TRUE admin gives true, while FALSE specific with
     * TRUE admin gives false.
     */
    static boolean allows(Tristate specific, Tristate admin) {
        if (specific == Tristate.FALSE) {
            return false;
        }
        return specific == Tristate.TRUE || admin == Tristate.TRUE;
    }

    private LuckPermsCompat() {
    }
}
