// Stand-in for Minecraft's Level: a dimension with a build height and a world border.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.border.WorldBorder;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int maxY;
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level(ResourceKey<Level> dimension, int minY, int maxY) {
        this.dimension = dimension;
        this.minY = minY;
        this.maxY = maxY;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public int getMinY() {
        return minY;
    }

    /** The highest block position, inclusive. */
    public int getMaxY() {
        return maxY;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public abstract RegistryAccess registryAccess();

    public abstract MinecraftServer getServer();
}
