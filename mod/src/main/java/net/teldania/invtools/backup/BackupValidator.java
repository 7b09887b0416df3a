/*
 * Checks a backup's NBT tree and reports the first problem found as a translatable error
 * component, or null when nothing is wrong. Every public entry point except validateLocation and
 * validateBackpackContents first runs validateEnvelope, which checks the format version, the
 * timestamp and the backpack contents, and then checks its own section. validateAll chains the
 * inventory, the optional trinkets section, experience, location and backpack contents in that
 * order and stops at the first error. Item entries always get a syntactic id check; a registry
 * lookup and a full codec decode happen only when the given registries provide an item registry.
 */
package net.teldania.invtools.backup;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BackupValidator {

    /**
     * validateVersion accepts only this exact value, so a FormatVersion of 0 or 2 is reported as
     * unsupported.
     */
    private static final int CURRENT_FORMAT_VERSION = 1;
    /**
     * Upper bound for a trinkets group's Size, so accepted Slot values never go above 255.
     */
    private static final int MAX_HANDLER_SLOTS = 256;
    /**
     * Marker value for hasType meaning that any NumericTag is accepted, instead of comparing
     * against a single tag id.
     */
    private static final byte ANY_NUMERIC = 99;

    /**
     * Passes empty registries and no expected timestamp, so item ids are only checked for syntax
     * and any positive Timestamp is accepted.
     */
    public static Component validateInventory(final CompoundTag root) {
        return validateInventory(root, RegistryAccess.EMPTY, null);
    }

    public static Component validateInventory(
            final CompoundTag root,
            final HolderLookup.Provider registries,
            final Long expectedTimestamp
    ) {
        // The envelope is checked first, so version and timestamp errors are reported ahead of any
        // content error.
        final Component error = validateEnvelope(root, expectedTimestamp);
        if (error != null) return error;
        if (!hasType(root, "Inventory", Tag.TAG_LIST)) return Component.translatable("error.invtools.backup.inventory_invalid");

        return validateVanillaInventory(root.getListOrEmpty("Inventory"), registries);
    }

    public static Component validateTrinkets(
            final CompoundTag root,
            final HolderLookup.Provider registries,
            final Long expectedTimestamp
    ) {
        final Component error = validateEnvelope(root, expectedTimestamp);
        if (error != null) return error;
        if (!hasType(root, "Trinkets", Tag.TAG_COMPOUND)) return Component.translatable("error.invtools.backup.trinkets_invalid");

        final CompoundTag trinkets = root.getCompoundOrEmpty("Trinkets");
        // Keys are checked in the compound's own iteration order, and the first bad group ends the
        // scan.
        for (final String identifier : trinkets.keySet()) {
            // Each key must be non-blank, at most 128 characters long and map to a compound; a key
            // that maps to a list fails here.
            if (identifier.isBlank() || identifier.length() > 128 || !hasType(trinkets, identifier, Tag.TAG_COMPOUND)) {
                return Component.translatable("error.invtools.backup.trinkets_identifier_invalid");
            }
            final Component groupError = validateTrinketsGroup(trinkets.getCompoundOrEmpty(identifier), registries);
            if (groupError != null) return groupError;
        }
        return null;
    }

    public static Component validateTrinkets(final CompoundTag root) {
        // Same as the three-argument form, with only syntactic item checks and no timestamp match.
        return validateTrinkets(root, RegistryAccess.EMPTY, null);
    }

    public static Component validateAll(
            final CompoundTag root,
            final HolderLookup.Provider registries,
            final Long expectedTimestamp
    ) {
        // The inventory is mandatory here, but trinkets are checked only when present, because
        // validateTrinkets reports a missing Trinkets key as invalid.
        Component error = validateInventory(root, registries, expectedTimestamp);
        if (error != null) return error;
        if (root.contains("Trinkets")) {
            error = validateTrinkets(root, registries, expectedTimestamp);
            if (error != null) return error;
        }
        // Experience and location are optional at this point: each check returns null when its
        // keys are absent.
        error = validateExperienceData(root);
        if (error != null) return error;
        error = validateLocation(root);
        if (error != null) return error;
        return validateBackpackContents(root);
    }

    public static Component validateAll(final CompoundTag root) {
        return validateAll(root, RegistryAccess.EMPTY, null);
    }

    /** Validates the envelope and requires experience data to be present. */
    public static Component validateExperience(final CompoundTag root, final Long expectedTimestamp) {
        final Component error = validateEnvelope(root, expectedTimestamp);
        if (error != null) return error;
        // Unlike validateAll, a missing Xp is an error here, because validateExperienceData treats
        // absence as valid.
        if (!root.contains("Xp")) return Component.translatable("error.invtools.backup.experience_missing");
        return validateExperienceData(root);
    }

    /** Validates the optional location data; once any part is present, all parts are required. */
    public static Component validateLocation(final CompoundTag root) {
        // Example: a tag with only X set counts as location data and then fails the completeness
        // check below, because Dimension, Y and Z are missing.
        final boolean anyLocation = root.contains("Dimension")
                || root.contains("X") || root.contains("Y") || root.contains("Z");
        if (!anyLocation) return null;
        if (!hasType(root, "Dimension", Tag.TAG_STRING)
                || !hasType(root, "X", ANY_NUMERIC)
                || !hasType(root, "Y", ANY_NUMERIC)
                || !hasType(root, "Z", ANY_NUMERIC)) {
            return Component.translatable("error.invtools.backup.location_incomplete");
        }
        // The empty default is never reached, because hasType has already required a string tag.
        if (Identifier.tryParse(root.getStringOr("Dimension", "")) == null) {
            return Component.translatable("error.invtools.backup.dimension_invalid");
        }
        // Coordinates may be stored as any numeric tag, so they are read back as doubles; NaN or
        // infinity is rejected.
        if (!Double.isFinite(root.getDoubleOr("X", 0.0D))
                || !Double.isFinite(root.getDoubleOr("Y", 0.0D))
                || !Double.isFinite(root.getDoubleOr("Z", 0.0D))) {
            return Component.translatable("error.invtools.backup.coordinates_non_finite");
        }
        return null;
    }

    /** Validates only the backup envelope. */
    public static Component validateMetadata(final CompoundTag root, final Long expectedTimestamp) {
        return validateEnvelope(root, expectedTimestamp);
    }

    public static Component validateBackpackContents(final CompoundTag root) {
        // An absent section is valid; when present it must be a compound in which every key is a
        // UUID string mapping to a compound.
        if (!root.contains("BackpackContents")) return null;
        if (!hasType(root, "BackpackContents", Tag.TAG_COMPOUND)) {
            return Component.translatable("error.invtools.backup.contents_type");
        }
        final CompoundTag contents = root.getCompoundOrEmpty("BackpackContents");
        for (final String key : contents.keySet()) {
            try {
                // The parse is used only for its exception; the UUID itself is discarded.
                UUID.fromString(key);
            } catch (final IllegalArgumentException ignored) {
                return Component.translatable("error.invtools.backup.contents_uuid");
            }
            if (!hasType(contents, key, Tag.TAG_COMPOUND)) {
                return Component.translatable("error.invtools.backup.contents_data_type");
            }
        }
        return null;
    }

    private static Component validateEnvelope(final CompoundTag root, final Long expectedTimestamp) {
        if (root == null) return Component.translatable("error.invtools.backup.nbt_invalid");
        final Component version = validateVersion(root);
        if (version != null) return version;

        // A present Timestamp must be a LONG above 0 and, when expectedTimestamp is given, equal
        // to it. Without a Timestamp the envelope passes only if FormatVersion is also absent:
        // {FormatVersion:1} alone gives timestamp_missing, while a tag with neither key passes.
        if (root.contains("Timestamp")) {
            if (!hasType(root, "Timestamp", Tag.TAG_LONG) || root.getLongOr("Timestamp", 0L) <= 0L) {
                return Component.translatable("error.invtools.backup.timestamp_invalid");
            }
            if (expectedTimestamp != null && root.getLongOr("Timestamp", 0L) != expectedTimestamp) {
                return Component.translatable("error.invtools.backup.timestamp_mismatch");
            }
        } else if (root.contains("FormatVersion")) {
            return Component.translatable("error.invtools.backup.timestamp_missing");
        }

        // The envelope includes the backpack contents, so every validator that starts from the
        // envelope also checks them.
        return validateBackpackContents(root);
    }

    private static Component validateVersion(final CompoundTag root) {
        // A missing version is accepted; a present one must be an INT tag (a short or long fails)
        // equal to CURRENT_FORMAT_VERSION.
        if (!root.contains("FormatVersion")) return null;
        if (!hasType(root, "FormatVersion", Tag.TAG_INT)) return Component.translatable("error.invtools.backup.version_type");
        final int version = root.getIntOr("FormatVersion", 0);
        if (version < CURRENT_FORMAT_VERSION || version > CURRENT_FORMAT_VERSION) {
            return Component.translatable("error.invtools.backup.version_unsupported");
        }
        return null;
    }

    private static Component validateVanillaInventory(
            final ListTag inventory,
            final HolderLookup.Provider registries
    ) {
        // All slot checks run over the whole list before any item is decoded, so a slot error in a
        // later entry is reported ahead of an item error in an earlier one.
        final Set<Integer> slots = new HashSet<>();
        for (int i = 0; i < inventory.size(); i++) {
            final CompoundTag item = inventory.getCompoundOrEmpty(i);
            if (!hasType(item, "Slot", Tag.TAG_BYTE)) return Component.translatable("error.invtools.backup.inventory_slot_type");
            // The byte is read unsigned, so -1 becomes 255 and -106 becomes 150.
            final int slot = item.getByteOr("Slot", (byte) 0) & 0xFF;
            // Accepted slots are 0–35, 100–103 and 150; for example, 36 or 104 returns
            // inventory_slot_range.
            if (slot >= 36 && !(slot >= 100 && slot < 104) && slot != 150) {
                return Component.translatable("error.invtools.backup.inventory_slot_range");
            }
            // The set rejects a second entry with the same slot number.
            if (!slots.add(slot)) return Component.translatable("error.invtools.backup.inventory_slot_duplicate");
        }
        for (int i = 0; i < inventory.size(); i++) {
            final Component itemError = validateItem(inventory.getCompoundOrEmpty(i), registries);
            if (itemError != null) return itemError;
        }
        return null;
    }

    private static Component validateTrinketsGroup(
            final CompoundTag group,
            final HolderLookup.Provider registries
    ) {
        // Size must be an INT and Items a LIST; a Size outside 0..MAX_HANDLER_SLOTS below gets the
        // same error.
        if (!hasType(group, "Size", Tag.TAG_INT) || !hasType(group, "Items", Tag.TAG_LIST)) {
            return Component.translatable("error.invtools.backup.trinkets_group_invalid");
        }
        final int size = group.getIntOr("Size", 0);
        if (size < 0 || size > MAX_HANDLER_SLOTS) {
            return Component.translatable("error.invtools.backup.trinkets_group_invalid");
        }
        final Set<Integer> slots = new HashSet<>();
        final ListTag items = group.getListOrEmpty("Items");
        for (int i = 0; i < items.size(); i++) {
            final CompoundTag item = items.getCompoundOrEmpty(i);
            // Slot may be a byte, short or int tag, and is read as an int either way.
            if (!hasIntegralSlotType(item, "Slot")) return Component.translatable("error.invtools.backup.trinkets_slot_invalid");
            final int slot = item.getIntOr("Slot", 0);
            // With Size 4, slots 0..3 pass while 4 or a second 2 fails; with Size 0, any item
            // entry fails.
            if (slot < 0 || slot >= size || !slots.add(slot)) {
                return Component.translatable("error.invtools.backup.trinkets_slot_invalid");
            }
        }
        for (int i = 0; i < items.size(); i++) {
            final Component itemError = validateItem(items.getCompoundOrEmpty(i), registries);
            if (itemError != null) return itemError;
        }
        return null;
    }

    private static Component validateItem(
            final CompoundTag item,
            final HolderLookup.Provider registries
    ) {
        if (!hasType(item, "id", Tag.TAG_STRING)) return Component.translatable("error.invtools.backup.item_identifier");
        final Identifier itemId = Identifier.tryParse(item.getStringOr("id", ""));
        if (itemId == null) return Component.translatable("error.invtools.backup.item_identifier");

        // With RegistryAccess.EMPTY there is no item registry, so the entry passes on the id
        // syntax check above alone.
        final Optional<? extends HolderLookup.RegistryLookup<Item>> itemRegistry =
                registries.lookup(Registries.ITEM);
        if (itemRegistry.isEmpty()) return null;
        final var itemHolder = itemRegistry.get().get(ResourceKey.create(Registries.ITEM, itemId));
        if (itemHolder.isEmpty()) return Component.translatable("error.invtools.backup.item_unavailable");
        // When the item's holder has no bound components, the full decode is skipped and the entry
        // is accepted.
        if (!itemHolder.get().areComponentsBound()) return null;

        try {
            // A decode error falls back to EMPTY and gives item_unavailable, as does a stack that
            // decodes as empty; an exception thrown while decoding gives item_nbt_invalid instead.
            final ItemStack parsed = ItemStack.CODEC
                    .parse(registries.createSerializationContext(NbtOps.INSTANCE), item)
                    .result()
                    .orElse(ItemStack.EMPTY);
            return parsed.isEmpty() ? Component.translatable("error.invtools.backup.item_unavailable") : null;
        } catch (final RuntimeException exception) {
            return Component.translatable("error.invtools.backup.item_nbt_invalid");
        }
    }

    private static Component validateExperienceData(final CompoundTag root) {
        if (!root.contains("Xp")) return null;
        if (!hasType(root, "Xp", Tag.TAG_COMPOUND)) return Component.translatable("error.invtools.backup.experience_type");
        final CompoundTag xp = root.getCompoundOrEmpty("Xp");
        // Any numeric tag type is accepted, because the values are read back as int and float
        // below.
        if (!hasType(xp, "Level", ANY_NUMERIC)
                || !hasType(xp, "Progress", ANY_NUMERIC)
                || !hasType(xp, "Total", ANY_NUMERIC)) {
            return Component.translatable("error.invtools.backup.experience_incomplete");
        }
        final float progress = xp.getFloatOr("Progress", 0.0f);
        // Level and Total must not be negative, and Progress must be finite and within 0..1; for
        // example, 1.5 or NaN returns experience_range.
        if (xp.getIntOr("Level", 0) < 0
                || xp.getIntOr("Total", 0) < 0
                || !Float.isFinite(progress)
                || progress < 0.0f
                || progress > 1.0f) {
            return Component.translatable("error.invtools.backup.experience_range");
        }
        return null;
    }

    private static boolean hasType(final CompoundTag tag, final String key, final byte expectedType) {
        final Tag value = tag.get(key);
        // A missing key yields false whatever type is expected.
        return value != null && (expectedType == ANY_NUMERIC ? value instanceof NumericTag : value.getId() == expectedType);
    }

    private static boolean hasIntegralSlotType(final CompoundTag tag, final String key) {
        final Tag value = tag.get(key);
        // Accepts exactly the byte, short and int tag ids, so a long or a floating-point Slot
        // fails.
        return value != null && (value.getId() == Tag.TAG_BYTE || value.getId() == Tag.TAG_SHORT || value.getId() == Tag.TAG_INT);
    }

    private BackupValidator() {}
}
