/*
 * Locates, reads and writes the compressed NBT file holding a player's saved data in the world's
 * player data directory, where the file name is the UUID plus ".dat". Reads and writes go through
 * NbtFileUtil, and writes use its atomic compressed writer.
 */
package net.teldania.invtools.player;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.teldania.invtools.util.NbtFileUtil;

public final class OfflinePlayerData {
    public static Path fileFor(MinecraftServer server, UUID uuid) {
        Path playerDataDir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        return playerDataDir.resolve(uuid + ".dat");
    }

    public static CompoundTag read(MinecraftServer server, UUID uuid) throws IOException {
        return NbtFileUtil.readCompressed(fileFor(server, uuid));
    }

    public static void write(MinecraftServer server, UUID uuid, CompoundTag root) throws IOException {
        NbtFileUtil.writeCompressedAtomically(root, fileFor(server, uuid));
    }

    private OfflinePlayerData() {
    }
}
