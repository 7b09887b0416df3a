/*
 * Registers the container screens for the two menu types and turns each incoming "open" payload
 * into its InvToolsScreen. All handlers go through show(), which links the new screen to the one
 * currently open when that one is an InvToolsScreen. That link builds the parent chain back
 * navigation uses. Handlers are called from ClientPayloads on the client thread.
 */
package net.teldania.invtools.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.teldania.invtools.client.screen.BackupContentScreen;
import net.teldania.invtools.client.screen.BackupInventoryScreen;
import net.teldania.invtools.client.screen.BackupListScreen;
import net.teldania.invtools.client.screen.MainGuiScreen;
import net.teldania.invtools.client.screen.PlayerListScreen;
import net.teldania.invtools.client.screen.RemoteInventoryScreen;
import net.teldania.invtools.client.screen.RollbackCategoryScreen;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.menu.ModMenuTypes;
import net.teldania.invtools.network.OpenBackupContentPayload;
import net.teldania.invtools.network.OpenBackupListPayload;
import net.teldania.invtools.network.OpenMainGuiPayload;
import net.teldania.invtools.network.OpenPlayerListPayload;
import net.teldania.invtools.network.OpenRollbackCategoryPayload;

public final class ClientSetup {
    /**
     * Pairs each menu type with its screen constructor so server-opened menus get the right
     * screen.
     */
    public static void registerScreens() {
        MenuScreens.register(ModMenuTypes.PLAYER_INVENTORY, RemoteInventoryScreen::new);
        MenuScreens.register(ModMenuTypes.BACKUP_INVENTORY, BackupInventoryScreen::new);
    }

    public static void handleOpenMainGui(OpenMainGuiPayload payload) {
        show(new MainGuiScreen(payload.targetName()));
    }

    public static void handleOpenPlayerList(OpenPlayerListPayload payload) {
        show(new PlayerListScreen(payload.playerNames()));
    }

    public static void handleOpenRollbackCategory(OpenRollbackCategoryPayload payload) {
        show(new RollbackCategoryScreen(payload.targetName()));
    }

    public static void handleOpenBackupList(OpenBackupListPayload payload) {
        show(new BackupListScreen(payload.targetName(), payload.category(), payload.backups()));
    }

    public static void handleOpenBackupContent(OpenBackupContentPayload payload) {
        show(new BackupContentScreen(payload.targetName(), payload.category(), payload.backupId(), payload.timestamp(), payload.location()));
    }

    /**
     * Sets a parent only when the current screen is one of this mod's own screens. Opening from
     * chat, a vanilla screen or no screen leaves the new screen without a parent. The parent is
     * set before setScreen, so it is in place when the new screen initialises.
     */
    private static void show(InvToolsScreen next) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen current = minecraft.gui.screen();
        if (current instanceof InvToolsScreen) {
            next.setParent(current);
        }
        minecraft.gui.setScreen(next);
    }

    private ClientSetup() {}
}
