/*
 * Sends rollback action packets as Alice for a death backup of Bob, written a minute in the past
 * before each test. Bob's live state is set to one dirt and level 1, unlike the backup's five
 * diamonds and level 7, so every restored section shows. Covered are a read-only view of the
 * backup, teleport refusals and success, restores of chosen or single sections online and offline
 * with the PRE_RESTORE backup each one writes first, and a refused malformed request.
 */
package net.teldania.invtools.command;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.*;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.teldania.invtools.backup.BackupType;
import net.teldania.invtools.menu.BackupInventoryMenu;
import net.teldania.invtools.network.*;
import net.teldania.invtools.player.OfflinePlayerData;

/** Rollback actions on Bob's death backup, without Trinkets; Bob holds dirt at level 1. */
class RollbackActionJobsTest extends JobTest {
    /**
     * A minute back, so the backup lies in the past and the second backup one minute earlier gets
     * its own id.
     */
    long time = System.currentTimeMillis() - 60_000;
    String id;

    @BeforeAll
    static void init() {
        init(false);
    }

    @BeforeEach
    void setUp() throws IOException {
        // Each test's fresh world starts without backups, so the file is written again here.
        id = writeBackup(bob.getUUID(), BackupType.DEATH, time, backupRoot(time));
        bob.getInventory().setItem(0, new ItemStack(Items.DIRT, 1));
        bob.experienceLevel = 1;
    }

    private void act(RollbackAction action, int index) {
        send(new RollbackActionPayload("Bob", "death", id, action, index));
    }

    private Item bobsFirst() {
        return bob.getInventory().getItem(0).getItem();
    }

    @Test
    void viewInventoryOpensAReadOnlyCopyOfTheBackup() {
        alice.getInventory().setItem(0, new ItemStack(Items.APPLE, 1));
        act(RollbackAction.VIEW_INVENTORY, 0);
        assertInstanceOf(BackupInventoryMenu.class, alice.containerMenu);
        assertEquals(5, alice.containerMenu.getSlot(0).getItem().getCount());
        // The apple is placed on backup slot 1, which stays empty, and Bob's inventory is
        // untouched.
        click(alice, 68); // Alice's apple, hotbar slot 0
        click(alice, 1);
        assertTrue(alice.containerMenu.getSlot(1).getItem().isEmpty());
        assertEquals(Items.DIRT, bobsFirst());
    }

    @Test
    void teleportMovesTheViewerUnlessTheSpotIsUnknownOrOutsideTheBorder() throws IOException {
        // The nether border shrunk so the saved spot falls outside, then widened again for the
        // later steps.
        server.getLevel(Level.NETHER).getWorldBorder().setSize(20); // x 10.5 is past the edge at 10
        act(RollbackAction.TELEPORT, 0);
        assertTrue(said("The saved location is outside the world's boundaries."));
        server.getLevel(Level.NETHER).getWorldBorder().setSize(1000);
        String backup = id;
        CompoundTag moon = backupRoot(time - 60_000);
        moon.putString("Dimension", "minecraft:the_moon");
        // A backup naming an unknown dimension is refused and leaves Alice in the overworld.
        id = writeBackup(bob.getUUID(), BackupType.DEATH, time - 60_000, moon);
        act(RollbackAction.TELEPORT, 0);
        assertTrue(said("The saved dimension is not loaded on this server."));
        assertEquals(Level.OVERWORLD, alice.level().dimension());
        id = backup;
        // With the original backup restored as target, the teleport succeeds to the saved
        // coordinates.
        act(RollbackAction.TELEPORT, 0);
        assertTrue(said("Alice is now at minecraft:the_nether 10.5 70.0 -3.0"));
    }

    @Test
    void restoreSelectionSavesThePresentStateFirstThenRestoresOnlineAndOffline() throws Exception {
        // Sections are bits joined with OR; only inventory and experience are chosen here.
        int selection = RestoreSelection.INVENTORY | RestoreSelection.EXPERIENCE;
        act(RollbackAction.RESTORE_SELECTION, selection);
        // The restore ends on the backup writer thread, so await ticks until its message is
        // printed.
        assertTrue(await("Restored the selected sections of Bob."));
        assertEquals(Items.DIAMOND, bobsFirst());
        assertEquals(7, bob.experienceLevel);

        bob.getInventory().setItem(0, new ItemStack(Items.DIRT, 1));
        bob.experienceLevel = 1;
        // Offline, the restore writes Bob's player file, read back below.
        server.getPlayerList().remove(bob);
        act(RollbackAction.RESTORE_SELECTION, selection);
        assertTrue(await("Restored the selected sections of Bob."));
        CompoundTag data = OfflinePlayerData.read(server, bob.getUUID());
        assertEquals("minecraft:diamond", firstItem(data, "Inventory"));
        assertEquals(7, data.getIntOr("XpLevel", 0));

        List<CompoundTag> safety = backups(bob.getUUID(), BackupType.PRE_RESTORE);
        // Each of the two restores first saved the present state, so both safety backups hold dirt
        // and level 1.
        assertEquals(2, safety.size());
        for (CompoundTag root : safety) {
            assertEquals("minecraft:dirt", firstItem(root, "Inventory"));
            assertEquals(1, root.getCompoundOrEmpty("Xp").getIntOr("Level", 0));
        }
    }

    @Test
    void restoreActionsEachRestoreTheirPart() throws IOException {
        // Each single-section action changes only its section, and each of the three writes a
        // safety backup first.
        act(RollbackAction.RESTORE_INVENTORY, 0);
        assertEquals(Items.DIAMOND, bobsFirst());
        assertEquals(1, bob.experienceLevel);
        bob.getInventory().setItem(0, new ItemStack(Items.DIRT, 1));
        act(RollbackAction.RESTORE_EXPERIENCE, 0);
        assertEquals(7, bob.experienceLevel);
        assertEquals(Items.DIRT, bobsFirst());
        bob.experienceLevel = 1;
        act(RollbackAction.RESTORE_ALL, 0);
        assertEquals(Items.DIAMOND, bobsFirst());
        assertEquals(7, bob.experienceLevel);
        assertEquals(3, backups(bob.getUUID(), BackupType.PRE_RESTORE).size());
    }

    @Test
    void aMalformedRequestIsRefused() throws IOException {
        // An index of 3 is refused before anything is saved, so no safety backup appears and Bob
        // keeps his dirt.
        act(RollbackAction.RESTORE_INVENTORY, 3);
        assertTrue(said("Unexpected index in the request."));
        assertEquals(Items.DIRT, bobsFirst());
        assertTrue(backups(bob.getUUID(), BackupType.PRE_RESTORE).isEmpty());
    }
}
