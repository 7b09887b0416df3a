/*
 * Client-side glue that connects server messages to screens. registerScreens binds each mod menu
 * type to the screen class the client builds when the server opens a menu of that type. Each
 * handleOpen method turns one open-screen payload into a fresh screen from the payload's fields
 * and passes it to show. show links the new screen to the one currently displayed, but only when
 * that one is also an InvToolsScreen, and then displays it.
 */
package net.teldania.invtools.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.teldania.invtools.client.screen.BackpackScreen;
import net.teldania.invtools.client.screen.BackupBackpackScreen;
import net.teldania.invtools.client.screen.BackupContentScreen;
import net.teldania.invtools.client.screen.BackupInventoryScreen;
import net.teldania.invtools.client.screen.BackupItemHandlerScreen;
import net.teldania.invtools.client.screen.BackupListScreen;
import net.teldania.invtools.client.screen.MainGuiScreen;
import net.teldania.invtools.client.screen.PlayerListScreen;
import net.teldania.invtools.client.screen.RemoteInventoryScreen;
import net.teldania.invtools.client.screen.RemoteItemHandlerScreen;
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
     * Binds six menu types to screen constructors through MenuScreens; InvToolsClient calls this
     * once during client initialization.
     */
    public static void registerScreens() {
        MenuScreens.register(ModMenuTypes.PLAYER_INVENTORY, RemoteInventoryScreen::new);
        MenuScreens.register(ModMenuTypes.ITEM_HANDLER, RemoteItemHandlerScreen::new);
        MenuScreens.register(ModMenuTypes.BACKUP_INVENTORY, BackupInventoryScreen::new);
        MenuScreens.register(ModMenuTypes.BACKUP_ITEM_HANDLER, BackupItemHandlerScreen::new);
        MenuScreens.register(ModMenuTypes.BACKPACK, BackpackScreen::new);
        MenuScreens.register(ModMenuTypes.BACKUP_BACKPACK, BackupBackpackScreen::new);
    }

    public static void handleOpenMainGui(OpenMainGuiPayload payload) {
        show(new MainGuiScreen(payload.targetName(), payload.trinkets()));
    }

    public static void handleOpenPlayerList(OpenPlayerListPayload payload) {
        show(new PlayerListScreen(payload.playerNames()));
    }

    public static void handleOpenRollbackCategory(OpenRollbackCategoryPayload payload) {
        show(new RollbackCategoryScreen(payload.targetName()));
    }

    public static void handleOpenBackupList(OpenBackupListPayload payload) {
        show(new BackupListScreen(
                payload.targetName(),
                payload.category(),
                payload.backups()));
    }

    /**
     * Of the payload's flags, only hasTrinkets is read here; it decides whether the content screen
     * offers a trinkets view button.
     */
    public static void handleOpenBackupContent(OpenBackupContentPayload payload) {
        show(new BackupContentScreen(
                payload.targetName(),
                payload.category(),
                payload.backupId(),
                payload.timestamp(),
                payload.flags().hasTrinkets(),
                payload.location()));
    }

    /**
     * Shared by every handler: it reads the screen currently displayed before replacing it, so the
     * previous screen can be kept as the new one's parent.
     */
    private static void show(InvToolsScreen next) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen current = minecraft.gui.screen();
        // instanceof is false for null and for screens outside this mod's hierarchy, so the new
        // screen is left without a parent when opened from no screen or from a vanilla screen.
        if (current instanceof InvToolsScreen) {
            next.setParent(current);
        }
        minecraft.gui.setScreen(next);
    }

    /**
     * Only static members, so the class is never instantiated.
     */
    private ClientSetup() {
    }
}
