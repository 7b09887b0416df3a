// Stand-in for Minecraft's PlayerList: online players, operators, and player data loaded on join and
// saved on leave.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Operators live only in memory and are forgotten when the server stops; Minecraft stores them
     * in ops.json.
     */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public boolean isOp(UUID uuid) {
        return ops.contains(uuid);
    }

    public void op(UUID uuid) {
        ops.add(uuid);
    }

    /** A player connects: an offline-mode id from the name, saved data loaded, then JOIN fires. */
    public ServerPlayer placeNewPlayer(String name) throws IOException {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // A second join under a name already online throws here; Minecraft instead disconnects the
        // player already logged in with that profile and lets the new login proceed.
        if (getPlayer(uuid) != null) {
            throw new IllegalStateException(name + " is already online");
        }
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(uuid, name));
        player.setPos(0, 64, 0);
        CompoundTag saved = load(uuid);
        if (saved != null) {
            player.load(saved);
        }
        server.services().nameToIdCache().add(new NameAndId(uuid, name));
        players.add(player);
        server.onPlayerJoined(player);
        server.output(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, server);
        return player;
    }

    /** A player leaves: DISCONNECT fires, the open menu closes, and the player data is saved. */
    public void remove(ServerPlayer player) throws IOException {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        player.closeContainer();
        save(player);
        players.remove(player);
        server.output(player.getGameProfile().name() + " left the game");
    }

    public void save(ServerPlayer player) throws IOException {
        CompoundTag tag = new CompoundTag();
        player.save(tag);
        Path file = dataFile(player.getUUID());
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(tag, file);
    }

    /** The saved data of a player, or null when the player has no player file. */
    public CompoundTag load(UUID uuid) throws IOException {
        Path file = dataFile(uuid);
        return Files.exists(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()) : null;
    }

    private Path dataFile(UUID uuid) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(uuid + ".dat");
    }

    public List<ServerPlayer> snapshot() {
        return new ArrayList<>(players);
    }
}
