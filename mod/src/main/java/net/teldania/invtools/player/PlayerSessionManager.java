/*
 * Guards edits to offline player data files so that only one session per UUID is registered at a
 * time and stale edits are not written. Each UUID has a revision counter starting at 0, which
 * invalidate, commit and a restore that displaces an edit session all advance. A session records
 * that revision and a fingerprint of the file when it opens. Commit writes only if the session is
 * still registered and open, the player is offline, the revision is unchanged and the file still
 * matches the fingerprint. Callers open a session, read and change the data, then commit or close
 * it.
 */
package net.teldania.invtools.player;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public final class PlayerSessionManager {
    /**
     * An absent UUID reads as revision 0; merging 1 with Long::sum either creates the entry or
     * increments it, so the first bump sets 1.
     */
    private static final Map<UUID, Long> REVISIONS = new ConcurrentHashMap<>();
    /**
     * Holds the single registered session per UUID; removing by both key and session keeps an old
     * session from removing a newer one.
     */
    private static final Map<UUID, OfflineSession> OFFLINE_SESSIONS = new ConcurrentHashMap<>();

    public static long revision(UUID uuid) {
        return REVISIONS.getOrDefault(uuid, 0L);
    }

    public static boolean isCurrent(UUID uuid, long expectedRevision) {
        return revision(uuid) == expectedRevision;
    }

    /**
     * Marks any open session closed and bumps the revision, so a session opened earlier fails
     * isValid even if a caller still holds it.
     */
    public static synchronized void invalidate(UUID uuid) {
        REVISIONS.merge(uuid, 1L, Long::sum);
        OfflineSession session = OFFLINE_SESSIONS.remove(uuid);
        if (session != null) {
            session.closed = true;
        }
    }

    public static synchronized Optional<OfflineSession> openOffline(MinecraftServer server, UUID uuid) throws IOException {
        return openOffline(server, uuid, Purpose.EDIT);
    }

    /**
     * Opens a restore-scoped offline session. An existing edit session is closed and the revision is
     * advanced so it can no longer commit; an existing restore session blocks a second one.
     */
    public static synchronized Optional<OfflineSession> openOfflineRestore(MinecraftServer server,
            UUID uuid) throws IOException {
        OfflineSession existing = OFFLINE_SESSIONS.get(uuid);
        if (existing != null) {
            if (existing.purpose == Purpose.RESTORE) {
                return Optional.empty();
            }
            // close removes only this exact session from the map, which makes room for the
            // putIfAbsent in the private overload.
            close(existing);
            REVISIONS.merge(uuid, 1L, Long::sum);
        }
        return openOffline(server, uuid, Purpose.RESTORE);
    }

    private static Optional<OfflineSession> openOffline(
            MinecraftServer server, UUID uuid, Purpose purpose) throws IOException {
        if (server.getPlayerList().getPlayer(uuid) != null) {
            // Online players are not edited through offline sessions.
            return Optional.empty();
        }
        Path file = OfflinePlayerData.fileFor(server, uuid);
        // Throws IOException when the file is missing or unreadable, so no session is opened for a
        // player without a data file.
        FileFingerprint fingerprint = fingerprint(file);
        OfflineSession candidate = new OfflineSession(server, uuid, revision(uuid), fingerprint, purpose);
        // putIfAbsent registers the session atomically; if one already exists for the UUID, the
        // candidate is dropped and an empty result returned.
        OfflineSession existing = OFFLINE_SESSIONS.putIfAbsent(uuid, candidate);
        return existing == null ? Optional.of(candidate) : Optional.empty();
    }

    public static boolean isValid(OfflineSession session) {
        // The in-memory conditions are checked first, and the file is hashed again only when they
        // all pass.
        if (session.closed
                || OFFLINE_SESSIONS.get(session.uuid) != session
                || session.server.getPlayerList().getPlayer(session.uuid) != null
                || !isCurrent(session.uuid, session.revision)) {
            return false;
        }
        try {
            // Any change to the file's size, file key or contents since the session opened makes
            // the session stale; an I/O error while hashing also counts as invalid.
            return session.fingerprint.equals(fingerprint(OfflinePlayerData.fileFor(session.server, session.uuid)));
        } catch (IOException exception) {
            return false;
        }
    }

    public static synchronized boolean commit(OfflineSession session, CompoundTag root) throws IOException {
        if (!isValid(session)) {
            close(session);
            return false;
        }
        // If the write throws, the lines below are skipped, so the session stays open and the
        // revision is unchanged.
        OfflinePlayerData.write(session.server, session.uuid, root);
        close(session);
        // Bumped only after a successful write, so any session that still holds the earlier
        // revision can no longer commit.
        REVISIONS.merge(session.uuid, 1L, Long::sum);
        return true;
    }

    public static synchronized void close(OfflineSession session) {
        // The conditional remove leaves a newer session for the same UUID registered.
        session.closed = true;
        OFFLINE_SESSIONS.remove(session.uuid, session);
    }

    /**
     * Size and file key come from an attribute snapshot taken before hashing, while the digest
     * covers the bytes read afterwards.
     */
    private static FileFingerprint fingerprint(Path file) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 is not available", exception);
        }
        try (InputStream input = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        // fileKey can be null on file systems that provide none, and Objects.equals then treats
        // two nulls as equal.
        return new FileFingerprint(attributes.size(), attributes.fileKey(), digest.digest());
    }

    private enum Purpose {
        EDIT,
        RESTORE
    }

    /**
     * Record equality would compare the byte array by reference, so equals and hashCode are
     * overridden to compare the digest contents.
     */
    private record FileFingerprint(long size, Object fileKey, byte[] sha256) {
        @Override
        public boolean equals(Object other) {
            return other instanceof FileFingerprint that
                    && size == that.size
                    && Objects.equals(fileKey, that.fileKey)
                    && Arrays.equals(sha256, that.sha256);
        }

        @Override
        public int hashCode() {
            // Leaving fileKey out of the hash stays consistent with equals, because equal
            // fingerprints always have equal size and digest.
            return 31 * Long.hashCode(size) + Arrays.hashCode(sha256);
        }
    }

    public static final class OfflineSession {
        private final MinecraftServer server;
        private final UUID uuid;
        private final long revision;
        private final FileFingerprint fingerprint;
        private final Purpose purpose;
        /**
         * Volatile so that a close made on one thread is seen by isValid, which runs without the
         * class lock.
         */
        private volatile boolean closed;

        private OfflineSession(MinecraftServer server, UUID uuid, long revision,
                FileFingerprint fingerprint, Purpose purpose) {
            this.server = server;
            this.uuid = uuid;
            this.revision = revision;
            this.fingerprint = fingerprint;
            this.purpose = purpose;
        }
    }

    private PlayerSessionManager() {
    }
}
