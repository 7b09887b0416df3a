/*
 * Runs the /inv commands and the GUI action packets against the server that JobTest starts per
 * test, with Trinkets absent and Alice and Bob online as operators. Packets the server sends Alice
 * are gathered per type by received and compared whole, as records; printed lines are checked with
 * said, which clears them. Covered are the player list, moving items from a live or offline
 * inventory, refusals for a busy or unknown player, reaching the same jobs from GUI actions,
 * malformed requests, backup content and rollback suggestions.
 */
package net.teldania.invtools.command;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.suggestion.Suggestion;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.*;
import net.teldania.invtools.backup.*;
import net.teldania.invtools.network.*;
import net.teldania.invtools.player.OfflinePlayerData;

/** The /inv commands and GUI actions, without Trinkets. */
class InvCommandJobsTest extends JobTest {
    @BeforeAll
    static void init() {
        // Once per class, before any server starts; false leaves Trinkets out, so every trinket
        // flag below is false.
        init(false);
    }

    @Test
    void guiSendsTheSortedOnlineNamesOrTheChosenPlayer() throws IOException {
        // Receivers are registered before the commands run, so every payload the server sends
        // lands in these lists.
        List<OpenPlayerListPayload> lists = received(OpenPlayerListPayload.TYPE);
        List<OpenMainGuiPayload> mains = received(OpenMainGuiPayload.TYPE);
        join("Dan");
        join("Carl");
        run(alice, "/inv gui");
        run(alice, "/inv gui Bob");
        // Dan and Carl joined in that order, yet the list comes back sorted by name.
        assertEquals(List.of(new OpenPlayerListPayload(List.of("Alice", "Bob", "Carl", "Dan"))), lists);
        assertEquals(List.of(new OpenMainGuiPayload("Bob", false)), mains);
    }

    @Test
    void seeMovesItemsOutOfAnOnlinePlayersLiveInventory() {
        // /inv see on an online player shows his live inventory, so the diamonds moved here leave
        // Bob at once.
        bob.getInventory().setItem(4, new ItemStack(Items.DIAMOND, 5));
        run(alice, "/inv see Bob");
        click(alice, 4);
        click(alice, 41); // Alice's first main slot, inventory index 9
        assertTrue(bob.getInventory().getItem(4).isEmpty());
        assertEquals(5, alice.getInventory().getItem(9).getCount());
    }

    @Test
    void seeWritesAnOfflineEditToThePlayerFileOnClose() throws IOException {
        bob.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 5));
        bob.experienceLevel = 5;
        // Removing Bob makes the command edit his saved player file instead of a live inventory.
        server.getPlayerList().remove(bob);
        run(alice, "/inv see Bob");
        click(alice, 3);
        click(alice, 41);
        // Closing the menu writes the edit; the saved file then has an empty inventory while the
        // untouched level 5 is kept.
        alice.closeContainer();
        CompoundTag saved = OfflinePlayerData.read(server, bob.getUUID());
        assertEquals(0, saved.getListOrEmpty("Inventory").size());
        assertEquals(5, saved.getIntOr("XpLevel", 0));
        assertEquals(5, alice.getInventory().getItem(9).getCount());
    }

    @Test
    void seeReportsASecondOfflineEditorAndAPlayerWithoutData() throws IOException {
        ServerPlayer carl = join("Carl");
        server.getPlayerList().remove(bob);
        run(alice, "/inv see Bob");
        // Alice still holds Bob's offline data open, so Carl's request is refused.
        run(carl, "/inv see Bob");
        assertTrue(said("Carl> [INVTOOLS] - That player's data is already being edited by someone else."));
        ServerPlayer dan = join("Dan"); // known by name, but without a player file
        server.getPlayerList().remove(dan);
        // Deleting the file leaves Dan known by name but without data, which gets the never-joined
        // message.
        Files.delete(OfflinePlayerData.fileFor(server, dan.getUUID()));
        run(carl, "/inv see Dan");
        assertTrue(said("Carl> [INVTOOLS] - That player has never joined this server."));
    }

    @Test
    void trinketsIsRefusedWithoutTheTrinketsMod() {
        run(alice, "/inv trinkets Bob");
        assertTrue(said("Trinkets is not installed on this server."));
        // No menu is opened: Alice's open container is still her own inventory.
        assertSame(alice.inventoryMenu, alice.containerMenu);
    }

    @Test
    void guiActionsReachTheSameJobs() throws IOException {
        List<OpenMainGuiPayload> mains = received(OpenMainGuiPayload.TYPE);
        List<OpenRollbackCategoryPayload> categories = received(OpenRollbackCategoryPayload.TYPE);
        List<OpenBackupListPayload> lists = received(OpenBackupListPayload.TYPE);
        List<OpenBackupContentPayload> contents = received(OpenBackupContentPayload.TYPE);
        long now = System.currentTimeMillis();
        // A death backup timed now, so the list entry below can be matched on id and timestamp.
        String id = writeBackup(bob.getUUID(), BackupType.DEATH, now, backupRoot(now));
        send(new GuiActionPayload("Bob", GuiAction.OPEN_MAIN));
        send(new GuiActionPayload("Bob", GuiAction.OPEN_ROLLBACK_CATEGORIES));
        // The longer form carries player, category, backup id, action and index.
        send(new GuiActionPayload("Bob", "death", "", GuiAction.OPEN_BACKUP_LIST, 0));
        send(new GuiActionPayload("Bob", "death", id, GuiAction.OPEN_BACKUP_CONTENT, 0));
        send(new GuiActionPayload("Bob", GuiAction.VIEW_INVENTORY));
        assertEquals(List.of(new OpenMainGuiPayload("Bob", false)), mains);
        assertEquals(List.of(new OpenRollbackCategoryPayload("Bob")), categories);
        assertEquals(List.of(new OpenBackupListPayload.Entry(id, now)), lists.getFirst().backups());
        assertEquals(id, contents.getFirst().backupId());
        // VIEW_INVENTORY opens Bob's live inventory, which the server reports with this line.
        assertTrue(said("Alice opened \"Bob's inventory\""));
    }

    @Test
    void malformedGuiActionsAreAnsweredWithRequestInvalid() {
        // The codec cannot encode a name past 64 characters, so the handler is called directly.
        InvCommand.handleGuiAction(new GuiActionPayload("B".repeat(65), GuiAction.OPEN_MAIN), new ServerPlayNetworking.Context() {
            @Override public MinecraftServer server() { return server; }
            @Override public ServerPlayer player() { return alice; }
            @Override public PacketSender responseSender() { return null; }
        });
        server.tick();
        assertTrue(said("Alice> [INVTOOLS] - Invalid request."));
        // An index of -1 is refused even for an action that uses none.
        send(new GuiActionPayload("Bob", "", "", GuiAction.OPEN_MAIN, -1));
        assertTrue(said("Invalid request."));
        // An unknown category, a malformed backup id and an unknown name are each refused, and
        // none of them sends a main screen.
        send(new GuiActionPayload("Bob", "deaths", "", GuiAction.OPEN_BACKUP_LIST, 0));
        assertTrue(said("Invalid request."));
        send(new GuiActionPayload("Bob", "death", "de-02302024-120000", GuiAction.OPEN_BACKUP_CONTENT, 0));
        assertTrue(said("Invalid request."));
        send(new GuiActionPayload("Nobody", GuiAction.OPEN_MAIN));
        assertTrue(said("That player has never joined this server."));
        assertTrue(received(OpenMainGuiPayload.TYPE).isEmpty());
    }

    @Test
    void rollbackSendsAValidBackupAndRefusesACorruptedOne() throws IOException {
        List<OpenBackupContentPayload> contents = received(OpenBackupContentPayload.TYPE);
        long now = System.currentTimeMillis();
        String id = writeBackup(bob.getUUID(), BackupType.DEATH, now, backupRoot(now));
        run(alice, "/inv rollback Bob death " + id);
        // Flags hold false for Trinkets, and the location is the one backupRoot writes.
        assertEquals(List.of(new OpenBackupContentPayload("Bob", "death", id, now, new OpenBackupContentPayload.Flags(false),
                new OpenBackupContentPayload.Location(true, "minecraft:the_nether", 10.5, 70, -3))), contents);
        // Three bytes in the file of a backup a minute older cannot be read, which is reported as
        // not found and sends no second payload.
        String corrupted = BackupId.base(BackupType.DEATH, now - 60_000);
        Files.write(BackupWriter.backupFile(server, bob.getUUID(), BackupType.DEATH, corrupted), new byte[] {1, 2, 3});
        run(alice, "/inv rollback Bob death " + corrupted);
        assertTrue(said("The backup could not be found."));
        assertEquals(1, contents.size());
    }

    @Test
    void rollbackSuggestsTheBackupIdsWithTheirDates() throws IOException {
        // A fixed time, so the tooltip can be compared with the same time formatted in the system
        // zone.
        long time = 1_700_000_000_000L;
        String id = writeBackup(bob.getUUID(), BackupType.DEATH, time, backupRoot(time));
        var dispatcher = server.getCommands().getDispatcher();
        List<Suggestion> suggestions = dispatcher.getCompletionSuggestions(
                dispatcher.parse("inv rollback Bob death ", alice.createCommandSourceStack())).join().getList();
        // The only death backup is the only suggestion.
        assertEquals(List.of(id), suggestions.stream().map(Suggestion::getText).toList());
        assertEquals(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss").format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault())),
                suggestions.getFirst().getTooltip().getString());
        // Carol is no operator, so she lacks the rollback permission and is shown no backups.
        ServerPlayer carol = server.getPlayerList().placeNewPlayer("Carol");
        assertTrue(dispatcher.getCompletionSuggestions(
                dispatcher.parse("inv rollback Bob death ", carol.createCommandSourceStack())).join().isEmpty());
    }
}
