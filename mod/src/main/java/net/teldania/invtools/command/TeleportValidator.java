/*
 * Checks a stored record before a teleport. It first runs BackupValidator's metadata and location
 * checks, then resolves the saved Dimension to a loaded ServerLevel. After that it tests X, Y and
 * Z against fixed coordinate limits, the level's height range and its world border. The first
 * check that fails ends validation, and its translatable message is wrapped in a Result. Only a
 * record that passes every step yields a Result that carries the level and the coordinates.
 */
package net.teldania.invtools.command;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.teldania.invtools.backup.BackupValidator;

public final class TeleportValidator {
    private static final int MAX_LEVEL_SIZE = 30_000_000;
    private static final int MIN_ENTITY_SPAWN_Y = -20_000_000;
    private static final int MAX_ENTITY_SPAWN_Y = 20_000_000;

    /**
     * expectedTimestamp is passed straight to BackupValidator.validateMetadata. A null return from
     * either BackupValidator call means that check passed.
     */
    public static Result validate(MinecraftServer server, CompoundTag root, Long expectedTimestamp) {
        Component metadataError = BackupValidator.validateMetadata(root, expectedTimestamp);
        if (metadataError != null) return Result.error(metadataError);
        Component locationError = BackupValidator.validateLocation(root);
        if (locationError != null) return Result.error(locationError);
        // Checked before parsing, so a missing key gets its own message instead of reaching
        // tryParse.
        if (!root.contains("Dimension")) {
            return Result.error(Component.translatable("error.invtools.teleport.location_missing"));
        }
        Identifier dimension = Identifier.tryParse(root.getStringOr("Dimension", ""));
        if (dimension == null) {
            return Result.error(Component.translatable("error.invtools.teleport.dimension_invalid"));
        }
        // A well-formed identifier can still name a dimension that this server has not loaded;
        // getLevel then returns null.
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        if (level == null) {
            return Result.error(Component.translatable("error.invtools.teleport.dimension_missing"));
        }
        // An absent X, Y or Z defaults to 0.0 instead of failing.
        double x = root.getDoubleOr("X", 0.0D);
        double y = root.getDoubleOr("Y", 0.0D);
        double z = root.getDoubleOr("Z", 0.0D);
        // getMaxY() + 1 is passed as the exclusive top. For example, if the level reports
        // getMinY() -64 and getMaxY() 319, y 319.5 passes and y 320 fails.
        Component coordinateError = validateVanillaCoordinates(x, y, z, level.getMinY(), level.getMaxY() + 1);
        if (coordinateError != null) return Result.error(coordinateError);
        if (!level.getWorldBorder().isWithinBounds(x, z)) {
            return Result.error(Component.translatable("error.invtools.teleport.out_of_bounds"));
        }
        return Result.success(level, x, y, z);
    }

    /**
     * Needs no level, only its height bounds. The first failing rule picks the message, and null
     * means every rule passed. Non-finite values are rejected first, because every comparison with
     * NaN is false and NaN would otherwise slip past the range checks below.
     */
    static Component validateVanillaCoordinates(double x, double y, double z,
                                                int minBuildHeight, int maxBuildHeightExclusive) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            return Component.translatable("error.invtools.teleport.coordinates_non_finite");
        }
        // The horizontal range is half-open: x = -30,000,000 passes and x = 30,000,000 fails. The
        // same holds for z.
        if (x < -MAX_LEVEL_SIZE || x >= MAX_LEVEL_SIZE || z < -MAX_LEVEL_SIZE || z >= MAX_LEVEL_SIZE) {
            return Component.translatable("error.invtools.teleport.horizontal_limit");
        }
        // Y must fit both the fixed window and the level's build range, so the narrower bound of
        // the two decides. Both failures share the out_of_bounds message that the world border
        // check also uses.
        if (y < MIN_ENTITY_SPAWN_Y || y >= MAX_ENTITY_SPAWN_Y
                || y < minBuildHeight || y >= maxBuildHeightExclusive) {
            return Component.translatable("error.invtools.teleport.out_of_bounds");
        }
        return null;
    }

    /**
     * Either error is null and level holds the resolved level, or error is set, level is null and
     * the coordinates are zero. Read level only when valid() is true.
     */
    public record Result(ServerLevel level, double x, double y, double z, Component error) {
        private static Result success(ServerLevel level, double x, double y, double z) {
            return new Result(level, x, y, z, null);
        }

        private static Result error(Component error) {
            return new Result(null, 0.0D, 0.0D, 0.0D, error);
        }

        public boolean valid() { return error == null; }
    }

    private TeleportValidator() {}
}
