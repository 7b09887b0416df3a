/*
 * Resolves where per-world mutable state lives: the world root is made absolute and normalized,
 * then serverconfig/invtools is appended, and backups sit in a backups folder below that. Server
 * overloads read the world root from the server, while the package-private Path overloads take it
 * directly.
 */
package net.teldania.invtools;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Canonical locations for mutable InvTools state inside a Minecraft world.
 */
public final class InvToolsPaths {
    public static Path worldDataDirectory(MinecraftServer server) {
        return worldDataDirectory(server.getWorldPath(LevelResource.ROOT));
    }

    static Path worldDataDirectory(Path worldRoot) {
        return worldRoot.toAbsolutePath().normalize().resolve("serverconfig").resolve(InvTools.MODID);
    }

    public static Path backups(MinecraftServer server) {
        return worldDataDirectory(server).resolve("backups");
    }

    static Path backups(Path worldRoot) {
        return worldDataDirectory(worldRoot).resolve("backups");
    }

    private InvToolsPaths() {
    }
}
