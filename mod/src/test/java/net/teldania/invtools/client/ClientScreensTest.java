/*
 * Drives the mod's screens end to end through one server shared by every test, started once after
 * running the main and client entrypoints, with Admin as operator plus Alice and Bob online. Each
 * step sends a command, keys or clicks through mc.gui and then ticks the server, so the packets it
 * sends reach the client and the screen changes before anything is checked. Checks read a freshly
 * extracted frame: widget labels, plain text, whether a button is active and the screen title.
 * Server, players and chat persist across tests, so the only reset between tests is closing the
 * open screen.
 */
package net.teldania.invtools.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketsApi;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Element;
import net.minecraft.client.gui.GuiGraphicsExtractor.Kind;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.teldania.invtools.backup.BackupType;
import net.teldania.invtools.backup.BackupWriter;
import net.teldania.invtools.client.screen.BackupContentScreen;
import net.teldania.invtools.client.screen.BackupInventoryScreen;
import net.teldania.invtools.client.screen.BackupItemHandlerScreen;
import net.teldania.invtools.client.screen.MainGuiScreen;
import net.teldania.invtools.client.screen.PlayerListScreen;
import net.teldania.invtools.network.OpenMainGuiPayload;

/** The mod's screens on the stand-in client, joined to an integrated server as an op with Trinkets loaded. */
class ClientScreensTest {
    /**
     * Static, so one world folder serves the whole class and the server started in start keeps it
     * until stop.
     */
    @TempDir
    static Path world;
    /**
     * A concurrent list, since lines may be added while waitFor or a test streams over it.
     */
    static final List<String> chat = new CopyOnWriteArrayList<>();
    /**
     * The single client instance; its gui holds the current screen that every helper reads.
     */
    static final Minecraft mc = Minecraft.getInstance();
    static MinecraftServer server;
    static ServerPlayer admin;
    static ServerPlayer bob;

    @BeforeAll
    static void start() throws Exception {
        // Added before any entrypoint runs, so initialisation sees Trinkets as present and the
        // trinket buttons and sections appear.
        FabricLoader.getInstance().addOptionalMods(List.of("trinkets_updated"));
        // Main entrypoints run before the client ones, matching a normal launch.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        server = new MinecraftServer(world);
        server.setOutput(chat::add);
        server.start();
        admin = server.getPlayerList().placeNewPlayer("Admin");
        // Operator status gives Admin the permission the /inv commands need.
        server.getPlayerList().op(admin.getUUID());
        server.getPlayerList().placeNewPlayer("Alice");
        // Eight joins and leaves plus the join below make nine, which the list of seven per page
        // splits into pages of 7 and 2.
        for (int i = 0; i < 8; i++) {
            server.getPlayerList().remove(server.getPlayerList().placeNewPlayer("Bob"));
        }
        bob = server.getPlayerList().placeNewPlayer("Bob");
        // Nine join backups of Bob, written in the background.
        waitFor(() -> BackupWriter.listBackups(server, bob.getUUID(), BackupType.ENTRY).size() == 9);
    }

    @AfterAll
    static void stop() throws Exception {
        // Waits for the backups still being written before the world folder goes.
        server.stop();
    }

    @BeforeEach
    void noScreen() {
        // Closing the screen first keeps a screen left by an earlier test from answering this
        // test's clicks.
        mc.gui.setScreen(null);
    }

    @Test
    void playerListFiltersOnTypedTextAndANameOpensTheMainScreen() {
        command("inv gui");
        assertInstanceOf(PlayerListScreen.class, mc.gui.screen());
        assertTrue(labels().containsAll(List.of("Admin", "Alice", "Bob")));
        // Bob holds no "a", so typing it keeps only Admin and Alice.
        mc.gui.type("a");
        server.tick();
        assertTrue(labels().containsAll(List.of("Admin", "Alice")));
        assertFalse(labels().contains("Bob"));
        // Down then Enter takes the second suggestion into the search box.
        mc.gui.key(81);
        mc.gui.key(40);
        server.tick();
        // After the suggestion fills the box, only Alice still matches, so Admin's button is gone.
        assertTrue(labels().contains("Alice"));
        assertFalse(labels().contains("Admin"));
        click("Alice");
        assertInstanceOf(MainGuiScreen.class, mc.gui.screen());
        // A name button leads to the main screen for that player, whose title ends with the name.
        assertTrue(title().endsWith("Player: Alice"));
    }

    @Test
    void aLeftClickOnASuggestionTakesIt() {
        command("inv gui");
        mc.gui.type("a");
        // The suggestions are drawn after the player buttons' own labels.
        Element admin = drawn(Kind.TEXT).stream().filter(text -> text.text().equals("Admin")).toList().getLast();
        assertTrue(mc.gui.click(admin.centerX(), admin.centerY(), 0, false));
        server.tick();
        // The search now reads the whole name, so Alice no longer matches and only Admin remains.
        assertTrue(labels().contains("Admin"));
        assertFalse(labels().contains("Alice"));
    }

    @Test
    void mainScreenShowsTrinketsOnlyWithTheFlag() {
        // Naming a player skips the list; with Trinkets loaded the server sends the flag that adds
        // View Trinkets.
        command("inv gui Alice");
        assertTrue(labels().containsAll(List.of("View Inventory", "View Trinkets", "Open Backups")));
        // The second argument is that flag; sent as false, the next screen drops the trinket
        // button but keeps the others.
        ServerPlayNetworking.send(admin, new OpenMainGuiPayload("Alice", false));
        server.tick();
        assertTrue(labels().contains("View Inventory"));
        assertFalse(labels().contains("View Trinkets"));
    }

    @Test
    void categoryOpensItsListAndBackUnlocksTheCategories() {
        command("inv rollback Bob");
        // Kept so Back can be shown to return this same instance rather than a new one.
        Screen categories = mc.gui.screen();
        click("Joins");
        assertEquals("⛨ Joins: Bob", title());
        click("< Back");
        assertSame(categories, mc.gui.screen());
        // Back must leave the categories usable, not stuck loading, or the click on Leaves below
        // would find nothing.
        assertFalse(texts().contains("Loading..."));
        click("Leaves");
        assertEquals("⛨ Leaves: Bob", title());
    }

    @Test
    void backupListPagesBySeven() {
        command("inv rollback Bob entry");
        // Nine join backups: seven on the first page, so Previous is inactive there.
        assertEquals(7, dates().size());
        assertTrue(texts().contains("Page 1 of 2"));
        assertFalse(active("Previous"));
        click("Next");
        // The remaining two land on page 2, the last, where Next is inactive.
        assertEquals(2, dates().size());
        assertTrue(texts().contains("Page 2 of 2"));
        assertFalse(active("Next"));
    }

    @Test
    void backupDetailViewsAndTeleports() {
        openBackup();
        Screen detail = mc.gui.screen();
        click("Player Inventory");
        assertInstanceOf(BackupInventoryScreen.class, mc.gui.screen());
        click("< Back");
        assertSame(detail, mc.gui.screen());
        click("Trinkets");
        assertInstanceOf(BackupItemHandlerScreen.class, mc.gui.screen());
        click("< Back");
        // Clicking the location text teleports the viewer to the backup's saved spot, closes the
        // screen and prints the new position.
        assertTrue(mc.gui.click("minecraft:overworld", 1));
        server.tick();
        assertNull(mc.gui.screen());
        assertTrue(chat.contains("Admin is now at minecraft:overworld 0.0 64.0 0.0"), chat::toString);
    }

    @Test
    void restoreSelectionTogglesSectionsAndConfirmsTheMask() throws Exception {
        // Bob's live state is made to differ from his join backup in every section, so each
        // restored section shows in the checks below.
        bob.getInventory().setItem(0, new ItemStack(Items.STONE, 5));
        bob.experienceLevel = 7;
        TrinketInventory ring = TrinketsApi.getAttachment(bob).getInventories().get("hand/ring");
        ring.setItem(0, new ItemStack(Items.DIAMOND));
        openBackup();
        click("Configure Restore");
        // With no section ticked, Continue is inactive and clicking it is refused.
        assertFalse(active("Continue"));
        assertFalse(mc.gui.click("Continue", 0));
        click("☐ Player Inventory");
        assertTrue(active("Continue"));
        click("☑ Player Inventory");
        assertFalse(active("Continue"));
        // Ticks Inventory, Trinkets and Experience, then unticks Trinkets, leaving two sections
        // chosen.
        List.of("☐ Player Inventory", "☐ Trinkets", "☐ Experience", "☑ Trinkets").forEach(ClientScreensTest::click);
        assertTrue(labels().containsAll(List.of("☑ Player Inventory", "☐ Trinkets", "☑ Experience")));
        click("Continue");
        click("Confirm");
        // Confirm sends the request and closes the screen; the restore ends later, so the wait
        // below polls for its chat line.
        assertNull(mc.gui.screen());
        // Bits 1 and 4: the empty inventory and level 0 of the backup come back, the trinket stays.
        waitFor(() -> chat.stream().anyMatch(line -> line.contains("Restored the selected sections of Bob")));
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertEquals(0, bob.experienceLevel);
        assertFalse(ring.getItem(0).isEmpty());
    }

    /**
     * Opens the first date listed on the first page of Bob's join backups.
     */
    private static void openBackup() {
        command("inv rollback Bob entry");
        click(dates().getFirst());
        assertInstanceOf(BackupContentScreen.class, mc.gui.screen());
    }

    /**
     * The tick lets the server run the command and send the screen packet the client then opens.
     */
    private static void command(String line) {
        mc.getConnection().sendCommand(line);
        server.tick();
    }

    /**
     * Fails with the current title when the label is not drawn; the tick delivers whatever the
     * click asked the server for.
     */
    private static void click(String label) {
        assertTrue(mc.gui.click(label, 0), () -> label + " is not drawn on " + title());
        server.tick();
    }

    /**
     * Kept in the order the frame was extracted, which is the order aLeftClickOnASuggestionTakesIt
     * relies on.
     */
    private static List<Element> drawn(Kind kind) {
        return mc.gui.extract(-1, -1).elements().stream().filter(element -> element.kind() == kind).toList();
    }

    private static List<String> labels() {
        return drawn(Kind.WIDGET).stream().map(Element::text).toList();
    }

    private static List<String> texts() {
        return drawn(Kind.TEXT).stream().map(Element::text).toList();
    }

    /**
     * Keeps the labels shaped like MM/dd/yyyy HH:mm:ss, which are the backup buttons.
     */
    private static List<String> dates() {
        return labels().stream().filter(label -> label.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d")).toList();
    }

    /**
     * Reads the first widget with exactly this label and throws when none is drawn.
     */
    private static boolean active(String label) {
        return drawn(Kind.WIDGET).stream().filter(element -> element.text().equals(label)).findFirst().orElseThrow().active();
    }

    private static String title() {
        // With no screen open this gives "no screen", so failure messages still have a title to
        // print.
        return mc.gui.screen() == null ? "no screen" : mc.gui.screen().getTitle().getString();
    }

    /**
     * Polls up to 200 times, 25 ms apart with a tick each, so roughly five seconds, then asserts
     * once more so a timeout fails with "timed out".
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            server.tick();
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}
