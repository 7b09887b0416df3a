package net.teldania.invtools.backup;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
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

/**
 * Validates the NBT backup envelope before a snapshot is saved or restored.
 *
 * <p>A numeric field is accepted when it holds any of Minecraft's numeric tags. Item identifiers are
 * structurally checked and, when an item registry is available, looked up and parsed through
 * Minecraft's item codec. {@link #validateInventory(CompoundTag)} uses an empty registry and therefore
 * only performs the structural checks. Files without {@code FormatVersion} may omit the timestamp.
 */
public final class BackupValidator {
    /**
     * Backup format version understood by this build.
     */
    private static final int CURRENT_FORMAT_VERSION = 1;

    /**
     * Sentinel that lets validation accept Byte, Short, Int, Long, Float, or Double.
     */
    private static final byte ANY_NUMERIC = 99;

    /**
     * Returns the first structural failure in the inventory and timestamp envelope.
     *
     * <p>Returns {@code null} when the backup is valid.
     */
    public static Component validateInventory(CompoundTag root) {
        // The empty registry has no item lookup, so items are checked only for identifier syntax.
        // A null expected timestamp skips the timestamp match.
        return validateInventory(root, RegistryAccess.EMPTY, null);
    }

    /**
     * Validates the inventory envelope and its items against the given registries.
     */
    public static Component validateInventory(final CompoundTag root,
                                              final HolderLookup.Provider registries,
                                              final Long expectedTimestamp) {
        // Version and timestamp are checked first, so an envelope error wins over any inventory
        // error.
        final Component error = validateEnvelope(root, expectedTimestamp);
        if (error != null) return error;
        if (!hasType(root, "Inventory", Tag.TAG_LIST)) {
            return Component.translatable("error.invtools.backup.inventory_invalid");
        }
        return validateVanillaInventory(root.getListOrEmpty("Inventory"), registries);
    }

    /**
     * Validates every section owned by the current backup format.
     *
     * <p>Location is optional.
     */
    public static Component validateAll(final CompoundTag root,
                                        final HolderLookup.Provider registries,
                                        final Long expectedTimestamp) {
        // Sections are checked in the order inventory, experience, location, and only the first
        // failure is returned.
        Component error = validateInventory(root, registries, expectedTimestamp);
        if (error != null) return error;

        error = validateExperienceData(root);
        if (error != null) return error;

        error = validateLocation(root);
        return error;
    }

    /**
     * Validates every section without an item registry.
     */
    public static Component validateAll(CompoundTag root) {
        return validateAll(root, RegistryAccess.EMPTY, null);
    }

    /**
     * Returns the first structural experience failure in the metadata envelope.
     */
    public static Component validateExperience(final CompoundTag root, final Long expectedTimestamp) {
        final Component envelopeError = validateEnvelope(root, expectedTimestamp);
        if (envelopeError != null) return envelopeError;

        // Unlike validateExperienceData, which accepts a missing Xp section, this entry point
        // requires it.
        if (!root.contains("Xp")) {
            return Component.translatable("error.invtools.backup.experience_missing");
        }
        return validateExperienceData(root);
    }

    /**
     * Returns the first structural location failure.
     *
     * <p>A completely absent location is valid, but a partially missing or type-invalid location
     * envelope is rejected.
     */
    public static Component validateLocation(final CompoundTag root) {
        // Any one of the four keys marks the location as present, after which all four are
        // required.
        final boolean anyLocation = root.contains("Dimension") || root.contains("X")
            || root.contains("Y") || root.contains("Z");
        if (!anyLocation) return null;
        if (!hasType(root, "Dimension", Tag.TAG_STRING)
            || !hasType(root, "X", ANY_NUMERIC)
            || !hasType(root, "Y", ANY_NUMERIC)
            || !hasType(root, "Z", ANY_NUMERIC)) {
            return Component.translatable("error.invtools.backup.location_incomplete");
        }

        // Dimension IDs share Identifier's syntax, so reuse that parser rather than
        // reimplementing its validation rules here.
        if (Identifier.tryParse(root.getStringOr("Dimension", "")) == null) {
            return Component.translatable("error.invtools.backup.dimension_invalid");
        }
        // Any numeric tag passes the type check, so a Float or Double tag can still carry NaN or
        // infinity; those are rejected here.
        if (!Double.isFinite(root.getDoubleOr("X", 0.0D))
            || !Double.isFinite(root.getDoubleOr("Y", 0.0D))
            || !Double.isFinite(root.getDoubleOr("Z", 0.0D))) {
            return Component.translatable("error.invtools.backup.coordinates_non_finite");
        }
        return null;
    }

    /**
     * Validates the version and timestamp without parsing item or component data.
     */
    public static Component validateMetadata(final CompoundTag root, final Long expectedTimestamp) {
        return validateEnvelope(root, expectedTimestamp);
    }

    private static Component validateEnvelope(final CompoundTag root, final Long expectedTimestamp) {
        if (root == null) return Component.translatable("error.invtools.backup.nbt_invalid");
        final Component version = validateVersion(root);
        if (version != null) return version;

        if (root.contains("Timestamp")) {
            // The timestamp must be a Long tag, not just any numeric tag, and strictly positive.
            if (!hasType(root, "Timestamp", Tag.TAG_LONG) || root.getLongOr("Timestamp", 0L) <= 0L) {
                return Component.translatable("error.invtools.backup.timestamp_invalid");
            }
            // When the caller supplies a timestamp, the stored one must match it exactly.
            if (expectedTimestamp != null && root.getLongOr("Timestamp", 0L) != expectedTimestamp) {
                return Component.translatable("error.invtools.backup.timestamp_mismatch");
            }
        } else if (root.contains("FormatVersion")) {
            return Component.translatable("error.invtools.backup.timestamp_missing");
        }
        // Files without a format version may be unstamped.
        return null;
    }

    private static Component validateVersion(final CompoundTag root) {
        // A missing version is accepted. A present one must be an Int tag in
        // 1..CURRENT_FORMAT_VERSION, so 0, negatives and newer versions are rejected.
        if (!root.contains("FormatVersion")) return null;
        if (!hasType(root, "FormatVersion", Tag.TAG_INT)) {
            return Component.translatable("error.invtools.backup.version_type");
        }
        final int version = root.getIntOr("FormatVersion", 0);
        return version >= 1 && version <= CURRENT_FORMAT_VERSION
            ? null : Component.translatable("error.invtools.backup.version_unsupported");
    }

    private static Component validateVanillaInventory(final ListTag inventory,
                                                      final HolderLookup.Provider registries) {
        final Set<Integer> slots = new HashSet<>();
        for (int i = 0; i < inventory.size(); i++) {
            // A non-compound entry comes back as an empty compound and so fails the Slot check
            // below.
            final CompoundTag item = inventory.getCompoundOrEmpty(i);
            if (!hasType(item, "Slot", Tag.TAG_BYTE)) {
                return Component.translatable("error.invtools.backup.inventory_slot_type");
            }
            // The byte is read unsigned: a stored -106 becomes 150, and any negative byte maps
            // into 128..255.
            final int slot = item.getByteOr("Slot", (byte) 0) & 0xFF;
            // Accepted slots are 0..35, 100..103 and 150; every other unsigned value is out of
            // range.
            if (slot >= 36 && !(slot >= 100 && slot < 104) && slot != 150) {
                return Component.translatable("error.invtools.backup.inventory_slot_range");
            }
            // Duplicates are detected on the unsigned slot value.
            if (!slots.add(slot)) {
                return Component.translatable("error.invtools.backup.inventory_slot_duplicate");
            }
        }

        // Items are checked only after every slot has been found valid.
        for (int i = 0; i < inventory.size(); i++) {
            final Component error = validateItem(inventory.getCompoundOrEmpty(i), registries);
            if (error != null) return error;
        }
        return null;
    }

    private static Component validateItem(final CompoundTag item, final HolderLookup.Provider registries) {
        if (!hasType(item, "id", Tag.TAG_STRING)) {
            return Component.translatable("error.invtools.backup.item_identifier");
        }
        final Identifier itemId = Identifier.tryParse(item.getStringOr("id", ""));
        if (itemId == null) return Component.translatable("error.invtools.backup.item_identifier");

        // Without an item registry only the identifier syntax is checked.
        final Optional<? extends HolderLookup.RegistryLookup<Item>> itemRegistry =
            registries.lookup(Registries.ITEM);
        if (itemRegistry.isEmpty()) return null;
        final Optional<Holder.Reference<Item>> itemHolder =
            itemRegistry.get().get(ResourceKey.create(Registries.ITEM, itemId));
        // A well-formed id that the registry lacks is reported as unavailable.
        if (itemHolder.isEmpty()) return Component.translatable("error.invtools.backup.item_unavailable");

        // While the item's components are not bound, the codec parse is skipped and the item
        // passes on its identifier alone.
        if (!itemHolder.get().areComponentsBound()) return null;
        // The serialization context carries the registries, so registry-backed component data can
        // be resolved during parsing.
        try {
            // A failed parse yields an empty stack, which is rejected.
            final ItemStack parsed = ItemStack.CODEC.parse(
                registries.createSerializationContext(NbtOps.INSTANCE), item)
                .result().orElse(ItemStack.EMPTY);
            return !parsed.isEmpty()
                ? null : Component.translatable("error.invtools.backup.item_unavailable");
        } catch (final RuntimeException exception) {
            // Minecraft's typed codecs are not uniformly checked; DFU can report a component
            // problem as an unchecked exception instead of an empty DataResult.
            return Component.translatable("error.invtools.backup.item_nbt_invalid");
        }
    }

    private static Component validateExperienceData(final CompoundTag root) {
        if (!root.contains("Xp")) return null;
        // A present Xp entry must be a compound; an absent one is valid here.
        if (!hasType(root, "Xp", Tag.TAG_COMPOUND)) {
            return Component.translatable("error.invtools.backup.experience_type");
        }
        final CompoundTag xp = root.getCompoundOrEmpty("Xp");
        if (!hasType(xp, "Level", ANY_NUMERIC)
            || !hasType(xp, "Progress", ANY_NUMERIC)
            || !hasType(xp, "Total", ANY_NUMERIC)) {
            return Component.translatable("error.invtools.backup.experience_incomplete");
        }
        // Level and Total must be non-negative, and Progress must be a finite fraction in 0..1.
        // For example, 0.5 passes while 1.5 and NaN fail.
        final float progress = xp.getFloatOr("Progress", 0.0F);
        return xp.getIntOr("Level", 0) >= 0 && xp.getIntOr("Total", 0) >= 0
            && Float.isFinite(progress) && progress >= 0.0F && progress <= 1.0F
            ? null : Component.translatable("error.invtools.backup.experience_range");
    }

    private static boolean hasType(final CompoundTag tag, final String key, final byte expectedType) {
        final Tag value = tag.get(key);
        // ANY_NUMERIC accepts any NumericTag; every other expected type is compared against the
        // tag's id.
        return value != null && (expectedType == ANY_NUMERIC
            ? value instanceof NumericTag : value.getId() == expectedType);
    }

    private BackupValidator() {
    }
}
