/*
 * Tests the backup rules without a running server: BackupId naming, parsing and collision
 * handling, BackupValidator error keys, rotateConfirmed on a temporary folder, and NbtFileUtil's
 * size limit and replacing write. Each validation case starts from the valid root
 * JobTest.backupRoot(T), changes one thing, and compares the key of the first rule that breaks. A
 * null key means the root passed.
 */
package net.teldania.invtools.backup;

import static net.teldania.invtools.command.JobTest.item;
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.teldania.invtools.command.JobTest;
import net.teldania.invtools.util.NbtFileUtil;

/** The rules backup files rest on: their ids, their validation, their rotation and their storage. */
class BackupRulesTest {
    /**
     * Only the built-in item registry is given to the validator; minecraft:dirt resolves there and
     * minecraft:ruby does not.
     */
    private static final RegistryAccess ITEMS = RegistryAccess.of(BuiltInRegistries.ITEM);
    /**
     * T is a whole second in the system zone, because ids encode local time to the second.
     */
    private static final long T = LocalDateTime.of(2024, 3, 15, 14, 25, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    @TempDir
    Path dir;

    @Test
    void backupIdsNameTypeAndLocalSecondAndSkipTakenNames() {
        // Adding 999 ms still gives the same base because ids drop milliseconds, and instant
        // parses the base back to exactly T.
        assertEquals("en-03152024-142530", BackupId.base(BackupType.ENTRY, T + 999));
        assertEquals(T, BackupId.instant("en-03152024-142530").toEpochMilli());
        Set<String> taken = Set.of("de-03152024-142530", "de-03152024-142530-02");
        // Index 1 is the bare base, so indexed refuses 1. With the base and -02 both taken, the
        // next free name is -03.
        assertEquals("de-03152024-142530-03", BackupId.nextAvailable(BackupType.DEATH, T, taken::contains));
        assertEquals(3, BackupId.collisionIndex("de-03152024-142530-03"));
        assertThrows(IllegalArgumentException.class, () -> BackupId.indexed("de-03152024-142530", 1));
    }

    @Test
    void backupIdsRejectOtherTypesBadIndicesAndImpossibleDates() {
        // A three-digit index and a leap day in a leap year are both accepted.
        assertTrue(BackupId.isValidFor("de-02292024-235959-100", BackupType.DEATH));
        // The rejects are null, an ENTRY prefix, an explicit -01, a one-digit index, an index too
        // large, a long zero-padded index, a leap day in a non-leap year, month 13 and hour 24.
        for (String bad : new String[] {null, "en-03152024-142530", "de-03152024-142530-01", "de-03152024-142530-2",
                "de-03152024-142530-99999999999", "de-03152024-142530-0000000000000000000002", "de-02292023-000000",
                "de-13012024-000000", "de-03152024-240000"}) {
            assertFalse(BackupId.isValidFor(bad, BackupType.DEATH), bad);
        }
    }

    /** The key of the first rule that JobTest.backupRoot, changed by edit, breaks. */
    private static String error(Consumer<CompoundTag> edit) {
        CompoundTag root = JobTest.backupRoot(T);
        edit.accept(root);
        // The third argument is the expected time that the Timestamp is checked against.
        return JobTest.key(BackupValidator.validateAll(root, ITEMS, T));
    }

    private static Consumer<CompoundTag> inventory(CompoundTag... items) {
        return root -> {
            // Replaces Inventory with a fresh empty list, then adds the given items to it in
            // order.
            root.put("Inventory", new ListTag());
            List.of(items).forEach(root.getListOrEmpty("Inventory")::add);
        };
    }

    @Test
    void validatorChecksTheEnvelope() {
        assertNull(error(root -> { }));
        // Version 2 falls outside the accepted range, and a string version is a type error.
        assertEquals("error.invtools.backup.version_unsupported", error(root -> root.putInt("FormatVersion", 2)));
        assertEquals("error.invtools.backup.version_type", error(root -> root.putString("FormatVersion", "1")));
        assertEquals("error.invtools.backup.timestamp_missing", error(root -> root.remove("Timestamp")));
        // An int Timestamp is refused as invalid, and one millisecond off T is a mismatch.
        assertEquals("error.invtools.backup.timestamp_invalid", error(root -> root.putInt("Timestamp", 5)));
        assertEquals("error.invtools.backup.timestamp_mismatch", error(root -> root.putLong("Timestamp", T + 1)));
        assertEquals("error.invtools.backup.inventory_invalid", error(root -> root.putString("Inventory", "")));
    }

    @Test
    void validatorChecksSlotsAndItemIds() {
        CompoundTag intSlot = item("minecraft:dirt", 1, 0);
        intSlot.putInt("Slot", 1);
        // Slots 35, 103 and 150 are accepted.
        assertNull(error(inventory(item("minecraft:dirt", 1, 35), item("minecraft:dirt", 1, 103), item("minecraft:dirt", 1, 150))));
        // A Slot stored as an int is refused.
        assertEquals("error.invtools.backup.inventory_slot_type", error(inventory(intSlot)));
        assertEquals("error.invtools.backup.inventory_slot_range", error(inventory(item("minecraft:dirt", 1, 36))));
        // The values 150 and -106 collide, which fits slots held as a byte, where 150 wraps to
        // -106.
        assertEquals("error.invtools.backup.inventory_slot_duplicate",
                error(inventory(item("minecraft:dirt", 1, 150), item("minecraft:dirt", 1, -106))));
        assertEquals("error.invtools.backup.item_identifier", error(inventory(item("Not An Id", 1, 0))));
        assertEquals("error.invtools.backup.item_unavailable", error(inventory(item("minecraft:ruby", 1, 0))));
        // A count of zero is reported the same as an unknown item.
        assertEquals("error.invtools.backup.item_unavailable", error(inventory(item("minecraft:dirt", 0, 0))));
    }

    @Test
    void validatorChecksExperienceAndLocation() {
        // A NaN progress or a negative level falls outside the allowed range.
        assertEquals("error.invtools.backup.experience_range", error(root -> root.getCompoundOrEmpty("Xp").putFloat("Progress", Float.NaN)));
        assertEquals("error.invtools.backup.experience_range", error(root -> root.getCompoundOrEmpty("Xp").putInt("Level", -1)));
        assertEquals("error.invtools.backup.experience_incomplete", error(root -> root.getCompoundOrEmpty("Xp").remove("Total")));
        assertEquals("error.invtools.backup.experience_type", error(root -> root.put("Xp", StringTag.valueOf("7"))));
        // validateExperience on an empty root with null reports experience as missing rather than
        // incomplete.
        assertEquals("error.invtools.backup.experience_missing",
                JobTest.key(BackupValidator.validateExperience(new CompoundTag(), null)));
        // A location is all or nothing.
        assertNull(error(root -> List.of("Dimension", "X", "Y", "Z", "Xp").forEach(root::remove)));
        // Removing a single coordinate leaves the location incomplete.
        assertEquals("error.invtools.backup.location_incomplete", error(root -> root.remove("Z")));
        assertEquals("error.invtools.backup.dimension_invalid", error(root -> root.putString("Dimension", "The Nether")));
        assertEquals("error.invtools.backup.coordinates_non_finite", error(root -> root.put("Y", DoubleTag.valueOf(Double.NaN))));
    }

    @Test
    void rotationKeepsTheNewestByTimeThenCollisionIndexAndNeedsTheNewFile() throws IOException {
        String base = BackupId.base(BackupType.DEATH, T);
        String exit = BackupId.base(BackupType.EXIT, T - 5000) + ".nbt";
        // Three DEATH files exist: one at T, its -02 collision and one a second earlier. A
        // non-backup file and an EXIT backup sit beside them.
        for (String name : List.of(base + ".nbt", base + "-02.nbt", BackupId.base(BackupType.DEATH, T - 1000) + ".nbt", "notes.txt", exit)) {
            Files.createFile(dir.resolve(name));
        }
        // When the confirmed file is absent, the call throws before listing, so all five files
        // survive.
        assertThrows(IOException.class, () -> BackupWriter.rotateConfirmed(dir, dir.resolve("missing.nbt"), 1, BackupType.DEATH));
        assertEquals(5, names().size());
        // With a maximum of 1, the order is T minus 1000, then the bare base, then -02, so only
        // -02 is kept. The notes file and the EXIT file are ignored because they are not DEATH
        // ids.
        BackupWriter.rotateConfirmed(dir, dir.resolve(base + "-02.nbt"), 1, BackupType.DEATH);
        assertEquals(Set.of(base + "-02.nbt", "notes.txt", exit), Set.copyOf(names()));
    }

    private List<String> names() throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(file -> file.getFileName().toString()).toList();
        }
    }

    @Test
    void anNbtFilePastTheSizeLimitIsRefused() throws IOException {
        // A root holding one int list that claims 17 million entries, 68 MB once read.
        Path huge = dir.resolve("huge.nbt");
        // No entries follow the declared length. The test expects the size-limit message, not an
        // end-of-stream error.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(huge)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            out.writeByte(Tag.TAG_LIST);
            out.writeUTF("List");
            out.writeByte(Tag.TAG_INT);
            out.writeInt(17_000_000);
        }
        assertTrue(assertThrows(IOException.class, () -> NbtFileUtil.readCompressed(huge)).getMessage().contains("exceeds the allowed limits"));
    }

    @Test
    void anNbtWriteReplacesTheFileOrLeavesItUntouchedAndNoTemporaryFile() throws IOException {
        Path file = dir.resolve("sub/player.dat");
        CompoundTag root = JobTest.backupRoot(T);
        // The first write also creates the missing sub folder; the second replaces that file's
        // content.
        NbtFileUtil.writeCompressedAtomically(new CompoundTag(), file);
        NbtFileUtil.writeCompressedAtomically(root, file);
        assertEquals(root, NbtFileUtil.readCompressed(file));
        // Modified UTF-8 strings end at 65535 bytes, so this root cannot be written.
        CompoundTag tooLong = new CompoundTag();
        tooLong.putString("Name", "x".repeat(70_000));
        assertThrows(IOException.class, () -> NbtFileUtil.writeCompressedAtomically(tooLong, file));
        // After the failed write, the earlier content is still there in full.
        assertEquals(root, NbtFileUtil.readCompressed(file));
        // Only the target file remains in the folder, so no temporary file is left behind.
        try (Stream<Path> files = Files.list(file.getParent())) {
            assertEquals(List.of(file), files.toList());
        }
    }
}
