/*
 * Gives one edit session at a time exclusive hold of an offline player's save, tracked per server
 * and per player with a random token. open claims the hold and reads a snapshot. The caller reads
 * the snapshot through data(), then calls commit, which applies an update and writes only if the
 * session is still valid and the on-disk revision still matches the snapshot. close releases the
 * hold. invalidate drops the hold from outside, so the session holding it can no longer commit.
 */
package net.teldania.invtools.player;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

/**
 * 独占一个离线玩家存档，防止两个编辑同时覆盖。
 */
public final class OfflineEditSession {
    /**
     * Maps each server to a map from player UUID to the token of the session holding that player.
     * Claims use putIfAbsent on a concurrent map, so each claim is atomic.
     */
    private static final Map<MinecraftServer, Map<UUID, UUID>> ACTIVE_SESSIONS = new ConcurrentHashMap<>();

    private final MinecraftServer server;
    private final UUID playerUuid;
    private final UUID token;
    private final OfflinePlayerData.Snapshot snapshot;
    private boolean closed;

    /**
     * Returns null when another session already holds this player. If reading the snapshot throws,
     * the claim is removed by token before rethrowing, so a failed open leaves no hold behind.
     */
    public static OfflineEditSession open(MinecraftServer server, UUID playerUuid) throws IOException {
        Map<UUID, UUID> serverSessions = ACTIVE_SESSIONS.computeIfAbsent(server, ignored -> new ConcurrentHashMap<>());
        UUID token = UUID.randomUUID();
        if (serverSessions.putIfAbsent(playerUuid, token) != null) {
            return null;
        }
        try {
            return new OfflineEditSession(server, playerUuid, token, OfflinePlayerData.readSnapshot(server, playerUuid));
        } catch (IOException | RuntimeException e) {
            serverSessions.remove(playerUuid, token);
            throw e;
        }
    }

    private OfflineEditSession(
            MinecraftServer server,
            UUID playerUuid,
            UUID token,
            OfflinePlayerData.Snapshot snapshot
    ) {
        this.server = server;
        this.playerUuid = playerUuid;
        this.token = token;
        this.snapshot = snapshot;
    }

    public CompoundTag data() {
        return this.snapshot.data();
    }

    /**
     * Valid only while this session is not closed, the player is offline, and the registered token
     * is still this session's. After invalidate, or once a newer session claims the player, the
     * token no longer matches.
     */
    public boolean isValid() {
        return !this.closed
                && this.server.getPlayerList().getPlayer(this.playerUuid) == null
                && this.token.equals(ACTIVE_SESSIONS.getOrDefault(this.server, Map.of()).get(this.playerUuid));
    }

    /**
     * Returns false without writing if the session is stale or the save changed since the snapshot
     * was read. Otherwise it applies update, writes the data, and closes the session even if
     * update or the write throws.
     */
    public boolean commit(Consumer<CompoundTag> update) throws IOException {
        if (!isValid() || !OfflinePlayerData.matchesRevision(this.server, this.playerUuid, this.snapshot.revision())) {
            close();
            return false;
        }
        try {
            update.accept(this.snapshot.data());
            OfflinePlayerData.write(this.server, this.playerUuid, this.snapshot.data());
            return true;
        } finally {
            close();
        }
    }

    /**
     * Safe to call more than once. The hold is removed only if the token still matches, so a hold
     * claimed after invalidate is kept. The empty inner map is dropped only if it is still the
     * registered instance.
     */
    public void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        Map<UUID, UUID> serverSessions = ACTIVE_SESSIONS.get(this.server);
        if (serverSessions != null) {
            serverSessions.remove(this.playerUuid, this.token);
            if (serverSessions.isEmpty()) {
                ACTIVE_SESSIONS.remove(this.server, serverSessions);
            }
        }
    }

    /**
     * Removes the hold whatever its token, so the holding session fails isValid and its commit
     * writes nothing.
     */
    public static void invalidate(MinecraftServer server, UUID playerUuid) {
        Map<UUID, UUID> serverSessions = ACTIVE_SESSIONS.get(server);
        if (serverSessions != null) {
            serverSessions.remove(playerUuid);
        }
    }
}
