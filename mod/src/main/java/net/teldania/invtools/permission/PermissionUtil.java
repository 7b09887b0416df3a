/*
 * Decides whether a command source may use an INVTOOLS permission node, trying LuckPerms first,
 * then a Bukkit layer reached by reflection, then the vanilla owner level. Each reflective lookup
 * runs once under the class lock and is cached in a volatile field. A separate resolved flag lets
 * a failed lookup be cached as null instead of retried. registerEvents hooks server start to
 * register the known nodes with Bukkit and subscribe to LuckPerms command updates, and hooks
 * server stop to close that subscription.
 */
package net.teldania.invtools.permission;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.teldania.invtools.InvTools;

/**
 * Checks a player's permissions through LuckPerms when the luckperms mod is loaded, else through
 * Bukkit by reflection when a Bukkit layer is present. Otherwise it falls back to the vanilla owner
 * level.
 */
public final class PermissionUtil {
    /**
     * Only these nodes are registered with the Bukkit plugin manager at server start; checks for
     * other nodes still go through hasPermission.
     */
    private static final String[] KNOWN_NODES = {
            "invtools.admin",
            "invtools.gui",
            "invtools.see",
            "invtools.trinkets",
            "invtools.rollback"
    };
    /**
     * On the Bukkit path this node is checked next to every node, so holding it grants any node
     * there.
     */
    public static final String ADMIN_NODE = "invtools.admin";
    /**
     * Null with bukkitBridgeResolved true means the lookup ran and found no usable Bukkit layer.
     */
    private static volatile BukkitPermissionBridge bukkitBridge;

    private static volatile boolean bukkitBridgeResolved;

    private static volatile BukkitRegistrationBridge bukkitRegistrationBridge;

    private static volatile boolean bukkitRegistrationBridgeResolved;

    /**
     * Keeps the LuckPerms adapter error to one log entry instead of one per check; it is reset on
     * each server start.
     */
    private static boolean failureLogged;

    /**
     * Holds the LuckPerms subscription between server start and stop; null when there is none.
     */
    private static AutoCloseable commandUpdates;

    private PermissionUtil() {}

    /**
     * A player passes with either the node itself or invtools.admin; with LuckPerms, an explicit
     * false on the node itself denies even an admin. Non-players, and servers without LuckPerms or
     * Bukkit, need owner-level permission whatever the node.
     */
    public static boolean hasPermission(CommandSourceStack source, String node) {
        // Only players get node checks; any source whose entity is not a ServerPlayer goes
        // straight to the owner-level check.
        if (source.getEntity() instanceof ServerPlayer player) {
            // With LuckPerms, the nodes decide and any adapter failure denies.
            if (FabricLoader.getInstance().isModLoaded("luckperms")) {
                try {
                    return LuckPermsCompat.hasPermission(player, node);
                } catch (RuntimeException | LinkageError exception) {
                    if (!failureLogged) {
                        failureLogged = true;
                        InvTools.LOGGER.error("LuckPerms is installed but its permission adapter failed; denying INVTOOLS access", exception);
                    }
                    return false;
                }
            }
            // Reached only without LuckPerms; null means no usable Bukkit layer, so control falls
            // through to the vanilla check.
            Boolean bukkitResult = checkBukkitPermission(player, node);
            if (bukkitResult != null) {
                return bukkitResult;
            }
        }
        return source.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }

    // Returns null when no Bukkit layer is present, so the caller falls back to vanilla permissions.
    private static Boolean checkBukkitPermission(ServerPlayer player, String node) {
        BukkitPermissionBridge bridge = resolveBukkitBridge(player);
        if (bridge == null) {
            return null;
        }
        try {
            Object bukkitPlayer = bridge.getBukkitEntity().invoke(player);
            // Two separate Bukkit checks, so unlike the LuckPerms path an admin cannot be denied a
            // single node here: node false and admin true still gives true.
            boolean nodeAllowed = (boolean) bridge.hasPermission().invoke(bukkitPlayer, node);
            boolean adminAllowed = (boolean) bridge.hasPermission().invoke(bukkitPlayer, ADMIN_NODE);
            return nodeAllowed || adminAllowed;
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            // A failed reflective call falls back to the owner-level check instead of denying.
            return null;
        }
    }

    private static BukkitPermissionBridge resolveBukkitBridge(ServerPlayer player) {
        // Lock-free path once resolved; the flag is written after the bridge, so a thread that
        // sees true also sees the stored bridge or null.
        if (bukkitBridgeResolved) {
            return bukkitBridge;
        }
        synchronized (PermissionUtil.class) {
            // Rechecked inside the lock so that two callers arriving first still resolve only
            // once.
            if (bukkitBridgeResolved) {
                return bukkitBridge;
            }
            try {
                // Looked up on the player's runtime class; where that class has no such method
                // this throws NoSuchMethodException and the bridge stays null.
                Method getBukkitEntity = player.getClass().getMethod("getBukkitEntity");
                Class<?> permissibleClass = Class.forName("org.bukkit.permissions.Permissible");
                Method hasPermission = permissibleClass.getMethod("hasPermission", String.class);
                bukkitBridge = new BukkitPermissionBridge(getBukkitEntity, hasPermission);
            } catch (ReflectiveOperationException | LinkageError e) {
                bukkitBridge = null;
            }
            // Set whether or not resolution succeeded, so the lookup is tried once and the player
            // passed on later calls is ignored.
            bukkitBridgeResolved = true;
            return bukkitBridge;
        }
    }

    /**
     * Adds three lifecycle listeners; each call adds another set, so call it once during
     * initialization.
     */
    public static void registerEvents() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> registerBukkitPermissions());
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Cleared on each start so that the first LuckPerms adapter failure of a new run is
            // logged again.
            failureLogged = false;
            if (!FabricLoader.getInstance().isModLoaded("luckperms")) {
                return;
            }

            try {
                // Kept so SERVER_STOPPING can close it; it stays null if this throws.
                commandUpdates = LuckPermsCompat.subscribeCommandUpdates(server);
            } catch (RuntimeException | LinkageError exception) {
                InvTools.LOGGER.error("Could not subscribe to LuckPerms command visibility updates", exception);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Null when LuckPerms is absent or subscribing failed.
            if (commandUpdates == null) {
                return;
            }
            try {
                commandUpdates.close();
            } catch (Exception exception) {
                InvTools.LOGGER.error("Could not close LuckPerms command visibility subscriptions", exception);
            } finally {
                // Cleared even when close fails, so a later stop does not try to close it again.
                commandUpdates = null;
            }
        });
    }

    /**
     * Returns at once without Bukkit classes, and it swallows every failure so that server start
     * is never interrupted.
     */
    private static void registerBukkitPermissions() {
        BukkitRegistrationBridge bridge = resolveBukkitRegistrationBridge();
        if (bridge == null) {
            return;
        }
        try {
            // getPluginManager is static, so it is invoked with a null receiver.
            Object pluginManager = bridge.getPluginManager().invoke(null);
            for (String node : KNOWN_NODES) {
                // Each node has its own try, so a failure on one node does not stop the rest from
                // being registered.
                try {
                    Object permission = bridge.permissionConstructor().newInstance(node);
                    bridge.addPermission().invoke(pluginManager, permission);
                } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {}
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {}
    }

    /**
     * Same once-only, cached-null pattern as resolveBukkitBridge, but it looks up the Bukkit
     * classes directly rather than through a player.
     */
    private static BukkitRegistrationBridge resolveBukkitRegistrationBridge() {
        if (bukkitRegistrationBridgeResolved) {
            return bukkitRegistrationBridge;
        }
        synchronized (PermissionUtil.class) {
            if (bukkitRegistrationBridgeResolved) {
                return bukkitRegistrationBridge;
            }
            try {
                Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
                Class<?> pluginManagerClass = Class.forName("org.bukkit.plugin.PluginManager");
                Class<?> permissionClass = Class.forName("org.bukkit.permissions.Permission");
                bukkitRegistrationBridge = new BukkitRegistrationBridge(
                        bukkitClass.getMethod("getPluginManager"),
                        permissionClass.getConstructor(String.class),
                        pluginManagerClass.getMethod("addPermission", permissionClass)
                );
            } catch (ReflectiveOperationException | LinkageError e) {
                bukkitRegistrationBridge = null;
            }
            bukkitRegistrationBridgeResolved = true;
            return bukkitRegistrationBridge;
        }
    }

    private record BukkitPermissionBridge(Method getBukkitEntity, Method hasPermission) {}

    private record BukkitRegistrationBridge(Method getPluginManager, Constructor<?> permissionConstructor, Method addPermission) {}
}
