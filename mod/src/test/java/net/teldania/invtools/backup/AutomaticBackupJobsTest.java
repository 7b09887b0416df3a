/*
 * Drives a running server through a join, a dimension change, a death and a leave, and reads the
 * results back through BackupWriter.listBackups. It checks that each event leaves one backup in
 * its own category, that an eleventh backup pushes out the oldest, and that stopping the server
 * still writes what was queued. The writes run off the test thread, so two tests wait on a
 * condition before asserting.
 */
package net.teldania.invtools.backup;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.teldania.invtools.command.JobTest;

/** Backups the mod takes by itself on its writer thread, here of Carl. */
class AutomaticBackupJobsTest extends JobTest {
    @BeforeAll
    static void init() {
        init(false);
    }

    /**
     * Counts through listBackups, so a file is only counted if it has a valid id for the type and
     * a positive Timestamp.
     */
    private int count(UUID uuid, BackupType type) {
        return BackupWriter.listBackups(server, uuid, type).size();
    }

    @Test
    void joinDimensionChangeDeathAndLeaveEachWriteOneBackupInTheirFolder() throws Exception {
        ServerPlayer carl = join("Carl");
        UUID uuid = carl.getUUID();
        carl.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
        carl.teleportTo(server.getLevel(Level.NETHER), 1, 70, 2, Set.of(), 0f, 0f, false);
        carl.die(new DamageSource("test"));
        server.getPlayerList().remove(carl);
        List<BackupType> types = List.of(BackupType.ENTRY, BackupType.CHANGE_WORLD, BackupType.DEATH, BackupType.EXIT);
        // The writes land on the writer thread later, so the condition is handed to until instead
        // of being asserted at once. It waits until each of the four categories holds exactly one
        // backup.
        until(() -> types.stream().allMatch(type -> count(uuid, type) == 1));
        CompoundTag death = backups(uuid, BackupType.DEATH).getFirst();
        // The teleport came before the death, so the death backup records the nether.
        assertEquals("minecraft:the_nether", death.getStringOr("Dimension", ""));
        assertEquals("minecraft:diamond", firstItem(death, "Inventory"));
        // The exit backup, taken after the death, has no first item, while the death backup still
        // held the diamonds.
        assertEquals("", firstItem(backups(uuid, BackupType.EXIT).getFirst(), "Inventory"));
        // None of these events writes a pre-restore backup.
        assertEquals(0, count(uuid, BackupType.PRE_RESTORE));
    }

    @Test
    void theEleventhBackupInACategoryDeletesTheOldest() throws Exception {
        UUID uuid = uuid("Carl");
        long now = System.currentTimeMillis();
        List<String> older = new ArrayList<>();
        // Ten ENTRY backups, from ten minutes ago down to one minute ago, so older.getFirst() is
        // the oldest.
        for (int minutes = 10; minutes >= 1; minutes--) {
            long time = now - minutes * 60_000L;
            older.add(writeBackup(uuid, BackupType.ENTRY, time, backupRoot(time)));
        }
        // The join writes the eleventh ENTRY backup, and rotation at the limit of ten removes the
        // oldest.
        join("Carl");
        until(() -> BackupWriter.listBackups(server, uuid, BackupType.ENTRY).stream()
                .noneMatch(entry -> entry.id().equals(older.getFirst())));
        List<String> kept = BackupWriter.listBackups(server, uuid, BackupType.ENTRY).stream().map(BackupEntry::id).toList();
        assertEquals(10, kept.size());
        // subList(1, 10) holds the nine older survivors; the tenth kept id is the new join backup.
        assertTrue(kept.containsAll(older.subList(1, 10)));
    }

    @Test
    void stopWritesTheBackupsStillQueued() throws IOException {
        ServerPlayer carl = join("Carl");
        // Nine teleports alternate between the nether and the overworld, starting with the nether
        // when i is 0, so each one is a dimension change.
        for (int i = 0; i < 9; i++) {
            carl.teleportTo(server.getLevel(i % 2 == 0 ? Level.NETHER : Level.OVERWORLD), 0, 70, 0, Set.of(), 0f, 0f, false);
        }
        // No waiting follows stop, so the counts below only hold if the queued writes have
        // finished by the time stop returns.
        server.stop();
        assertEquals(9, count(carl.getUUID(), BackupType.CHANGE_WORLD));
        assertEquals(1, count(carl.getUUID(), BackupType.ENTRY));
        assertEquals(1, count(carl.getUUID(), BackupType.EXIT));
    }
}
