/*
 * Registers the two invtools menu types in the built-in menu registry from static field
 * initialisers, which run the first time the class is initialised.
 */
package net.teldania.invtools.menu;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class ModMenuTypes {
    public static final MenuType<RemoteInventoryMenu> PLAYER_INVENTORY = register(
            "player_inventory",
            new MenuType<>(RemoteInventoryMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final MenuType<BackupInventoryMenu> BACKUP_INVENTORY = register(
            "backup_inventory",
            new MenuType<>(BackupInventoryMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    /**
     * Every id gets the invtools namespace. The registered instance is returned, so each field
     * holds exactly the object in the registry.
     */
    private static <T extends AbstractContainerMenu> MenuType<T> register(String path, MenuType<T> type) {
        return Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("invtools", path), type);
    }

    /**
     * The body is empty on purpose: calling this static method forces class initialisation, and
     * the static fields above perform the registrations then.
     */
    public static void register() {
    }

    private ModMenuTypes() {}
}
