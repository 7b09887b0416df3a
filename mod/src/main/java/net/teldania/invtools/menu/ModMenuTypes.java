/*
 * Creates the mod's menu types and registers them under the invtools namespace from static fields,
 * so registration happens when the class is first loaded. Types whose menus depend on handler
 * sizes use ExtendedMenuType: the opening side encodes a MenuData record, and the receiving side
 * decodes it and builds the menu over new SimpleItemHandler instances of those sizes, keeping slot
 * indices aligned on both sides.
 */
package net.teldania.invtools.menu;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.teldania.invtools.inventory.SimpleItemHandler;

public final class ModMenuTypes {
    /**
     * A plain MenuType builds its menu from the container id and player inventory alone, with no
     * extra data.
     */
    public static final MenuType<RemoteInventoryMenu> PLAYER_INVENTORY = register(
        "player_inventory",
        new MenuType<>(RemoteInventoryMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    public static final MenuType<RemoteItemHandlerMenu> ITEM_HANDLER = register(
        "item_handler",
        new ExtendedMenuType<>(
            (syncId, inventory, data) -> new RemoteItemHandlerMenu(syncId, inventory, new SimpleItemHandler(data.slots())),
            MenuData.Size.STREAM_CODEC
        )
    );

    public static final MenuType<BackpackMenu> BACKPACK = register(
        "backpack",
        new ExtendedMenuType<>(
            (syncId, inventory, data) -> new BackpackMenu(
                syncId,
                inventory,
                new SimpleItemHandler(data.storageSlots()),
                new SimpleItemHandler(data.upgradeSlots())
            ),
            MenuData.DualSize.STREAM_CODEC
        )
    );

    public static final MenuType<BackupInventoryMenu> BACKUP_INVENTORY = register(
        "backup_inventory",
        new MenuType<>(BackupInventoryMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    public static final MenuType<BackupItemHandlerMenu> BACKUP_ITEM_HANDLER = register(
        "backup_item_handler",
        new ExtendedMenuType<>(
            (syncId, inventory, data) -> new BackupItemHandlerMenu(syncId, inventory, new SimpleItemHandler(data.slots())),
            MenuData.Size.STREAM_CODEC
        )
    );

    public static final MenuType<BackupBackpackMenu> BACKUP_BACKPACK = register(
        "backup_backpack",
        new ExtendedMenuType<>(
            (syncId, inventory, data) -> new BackupBackpackMenu(
                syncId,
                inventory,
                new SimpleItemHandler(data.storageSlots()),
                new SimpleItemHandler(data.upgradeSlots())
            ),
            MenuData.DualSize.STREAM_CODEC
        )
    );

    private ModMenuTypes() {
    }

    /**
     * Registers the type in the built-in menu registry as invtools:path and returns it, so each
     * field holds the registered instance.
     */
    private static <T extends AbstractContainerMenu> MenuType<T> register(
        final String path,
        final MenuType<T> type
    ) {
        return Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("invtools", path), type);
    }

    /**
     * Calling this loads the class, which runs the static field initializers above and so performs
     * every registration.
     */
    public static void register() {
    }
}
