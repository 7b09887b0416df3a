/*
 * Checks the /inv features that involve Trinkets, with JobTest.init(true) run once for the class.
 * Before each test Bob's live trinket inventories are emptied and a death backup is written whose
 * Trinkets compound holds a diamond in slot 1 of hand/ring; id keeps that backup's id for the
 * rollback actions. The tests cover the main GUI payload flag, live editing of an online player's
 * trinkets through /inv trinkets, a read-only view of the backup, and restoring trinkets alone
 * versus restoring everything.
 */
package net.teldania.invtools.command;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.*;

import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketsApi;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.*;
import net.teldania.invtools.backup.BackupType;
import net.teldania.invtools.menu.BackupItemHandlerMenu;
import net.teldania.invtools.network.*;

/** The jobs that change with Trinkets: groups chest/back (1 slot) and hand/ring (2 slots). */
class TrinketsJobsTest extends JobTest {
    String id;

    @BeforeAll
    static void init() {
        init(true);
    }

    /** Bob wears nothing; his death backup wears a diamond in ring slot 1. */
    @BeforeEach
    void setUp() throws IOException {
        // Clears every trinket inventory Bob has, so each test starts with nothing worn whatever
        // an earlier test left.
        TrinketsApi.getAttachment(bob).getInventories().values().forEach(Container::clearContent);
        // The backup is dated one minute (60,000 ms) in the past.
        long time = System.currentTimeMillis() - 60_000;
        CompoundTag diamond = item("minecraft:diamond", 1, 0);
        diamond.putInt("Slot", 1);
        CompoundTag ring = new CompoundTag();
        // Size 2 gives hand/ring its two slots, so the diamond's Slot 1 is the second ring slot.
        ring.putInt("Size", 2);
        ring.put("Items", new ListTag());
        // getListOrEmpty returns the list just stored under Items, so adding to it puts the
        // diamond into the saved ring.
        ring.getListOrEmpty("Items").add(diamond);
        CompoundTag root = backupRoot(time);
        root.put("Trinkets", new CompoundTag());
        root.getCompoundOrEmpty("Trinkets").put("hand/ring", ring);
        // writeBackup returns the id that every action in act refers to.
        id = writeBackup(bob.getUUID(), BackupType.DEATH, time, root);
    }

    private TrinketInventory ring() {
        return TrinketsApi.getAttachment(bob).getInventories().get("hand/ring");
    }

    private void act(RollbackAction action) {
        // Each action names Bob's death backup by the id written in setUp.
        send(new RollbackActionPayload("Bob", "death", id, action, 0));
    }

    @Test
    void guiTellsTheClientThatTrinketsIsLoaded() {
        // The list is obtained before the command, so the payload sent by /inv gui is collected
        // into it.
        List<OpenMainGuiPayload> mains = received(OpenMainGuiPayload.TYPE);
        run(alice, "/inv gui Bob");
        assertEquals(List.of(new OpenMainGuiPayload("Bob", true)), mains);
    }

    @Test
    void trinketsEditsTheLiveTrinketsOfAnOnlinePlayerOnly() throws IOException {
        ring().setItem(1, new ItemStack(Items.DIAMOND, 1));
        run(alice, "/inv trinkets Bob");
        click(alice, 2); // chest/back is slot 0, hand/ring 1-2, Alice's main inventory from 3
        // Clicking menu slot 2 picks the diamond up and clicking slot 3 drops it into Alice's
        // first main slot, inventory index 9, so the live ring slot must be empty afterwards.
        click(alice, 3);
        assertTrue(ring().getItem(1).isEmpty());
        assertEquals(Items.DIAMOND, alice.getInventory().getItem(9).getItem());
        alice.closeContainer();
        // Removing Bob makes him offline, so the same command must now be refused and leave Alice
        // in her own inventory menu.
        server.getPlayerList().remove(bob);
        run(alice, "/inv trinkets Bob");
        assertTrue(said("That player must be online to view their Trinkets."));
        assertSame(alice.inventoryMenu, alice.containerMenu);
    }

    @Test
    void viewTrinketsOpensAReadOnlyCopyOfTheBackup() {
        alice.getInventory().setItem(0, new ItemStack(Items.APPLE, 1));
        // The diamond shows at menu slot 1 because the backup's hand/ring has two slots and the
        // diamond sits in the second.
        act(RollbackAction.VIEW_TRINKETS);
        assertInstanceOf(BackupItemHandlerMenu.class, alice.containerMenu);
        assertEquals(Items.DIAMOND, alice.containerMenu.getSlot(1).getItem().getItem());
        click(alice, 29); // Alice's apple: 2 backup slots, 27 main, then the hotbar
        // Placing the apple into backup slot 0 must fail: the slot stays empty and Bob's live ring
        // is untouched as well.
        click(alice, 0);
        assertTrue(alice.containerMenu.getSlot(0).getItem().isEmpty());
        assertTrue(ring().getItem(1).isEmpty());
    }

    @Test
    void restoreTrinketsAndRestoreAllPutTheSavedTrinketsBack() throws IOException {
        // An apple worn in ring slot 0 and dirt in Bob's main slot 0 show what RESTORE_TRINKETS
        // replaces and what it leaves alone.
        ring().setItem(0, new ItemStack(Items.APPLE, 1));
        bob.getInventory().setItem(0, new ItemStack(Items.DIRT, 1));
        act(RollbackAction.RESTORE_TRINKETS);
        assertTrue(ring().getItem(0).isEmpty());
        assertEquals(Items.DIAMOND, ring().getItem(1).getItem());
        assertEquals(Items.DIRT, bob.getInventory().getItem(0).getItem());
        // The PRE_RESTORE backup still holds the apple that was worn before the restore, so it was
        // taken before the ring was replaced.
        CompoundTag safety = backups(bob.getUUID(), BackupType.PRE_RESTORE).getFirst();
        assertEquals("minecraft:apple", firstItem(safety.getCompoundOrEmpty("Trinkets").getCompoundOrEmpty("hand/ring"), "Items"));

        // With the ring cleared, RESTORE_ALL must bring back the trinkets as well as the rest of
        // the backup; the diamond in main slot 0 and level 7 come from backupRoot, since setUp
        // adds only Trinkets to it.
        ring().clearContent();
        act(RollbackAction.RESTORE_ALL);
        assertEquals(Items.DIAMOND, ring().getItem(1).getItem());
        assertEquals(Items.DIAMOND, bob.getInventory().getItem(0).getItem());
        assertEquals(7, bob.experienceLevel);
    }
}
