/*
 * Turns player state into compressed NBT backup files under a per-player, per-category folder and
 * keeps each folder trimmed to a fixed count. Snapshots are built on the calling thread.
 * captureSafety then writes synchronously, while capture and captureSafetyAsync hand the tag to a
 * per-server single-thread executor with a bounded queue. Every write goes through write, which
 * holds that server's lock from WRITE_LOCKS while it picks a free id, stamps the root, writes the
 * file and rotates old ones. shutdown marks the server as stopping, drains or cancels queued work
 * and drops its executor and lock. listBackups reads a folder back as entries, newest first.
 */
package net.teldania.invtools.backup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.invtools.InvTools;
import net.teldania.invtools.InvToolsPaths;
import net.teldania.invtools.menu.RemoteInventoryContainer;
import net.teldania.invtools.player.OfflinePlayerData;
import net.teldania.invtools.util.NbtFileUtil;

/**
 * Captures, retains, and lists per-player backups without blocking the server thread.
 *
 * <p>Files live at {@code <backups>/<uuid>/<category>/<backupId>.nbt}. Each category owns a
 * per-player retention limit. Deletion happens only after the new file has been confirmed on disk.
 * All writes for one server share a single lock.
 *
 * <p>Snapshots (NBT) are captured on the server thread where Minecraft state may be read.
 */
public final class BackupWriter {
    /**
     * Applied by rotateConfirmed after each write, so a category folder keeps at most this many
     * files once the write finishes.
     */
    private static final int MAX_BACKUPS_PER_CATEGORY = 10;

    /** Bounds the number of queued writes. */
    private static final int MAX_PENDING_WRITES = 128;
    /**
     * Stored as FormatVersion in every snapshot, including the offline safety backup.
     */
    private static final int FORMAT_VERSION = 1;

    /**
     * Created lazily by executorFor and removed by shutdown only if it still maps to the same
     * state.
     */
    private static final Map<MinecraftServer, WriterState> WRITERS = new ConcurrentHashMap<>();
    /**
     * Weak keys let a stopped server be collected even if shutdown leaves it in the set;
     * membership makes executorFor refuse work.
     */
    private static final Set<MinecraftServer> STOPPING_SERVERS =
        Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    // One lock per server prevents offline operations from racing the world-owned writer.
    private static final Map<MinecraftServer, Object> WRITE_LOCKS =
        Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Captures an online player's inventory, experience and location and writes it off-thread.
     * Must be called on the server thread.
     */
    public static void capture(final ServerPlayer player, final BackupType type) {
        // The snapshot has no Timestamp or BackupId yet; write adds both when the file is actually
        // saved.
        final CompoundTag root = snapshot(player);
        enqueue(player.level().getServer(), player.getUUID(), type, root);
    }

    /**
     * Writes a pre-restore safety backup of an online or offline player and reports success.
     */
    public static boolean captureSafety(final MinecraftServer server, final UUID targetUuid) {
        // An online player is snapshotted live and written on the calling thread, bypassing the
        // queue.
        final ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online != null) {
            try {
                write(server, targetUuid, BackupType.PRE_RESTORE, snapshot(online));
                return true;
            } catch (final IOException | RuntimeException exception) {
                InvTools.LOGGER.error("Could not create the safety backup for {}", targetUuid, exception);
                return false;
            }
        }

        // For an offline player, only inventory and experience come from the stored player data,
        // so the backup has no location fields.
        try {
            final CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
            final CompoundTag root = new CompoundTag();
            root.putInt("FormatVersion", FORMAT_VERSION);
            // The list is copied so later changes to the player data tag cannot alter the backup.
            root.put("Inventory", playerData.getListOrEmpty("Inventory").copy());
            final CompoundTag xp = new CompoundTag();
            // Missing keys default to zero, so absent experience data yields level 0, progress 0
            // and total 0.
            xp.putInt("Level", playerData.getIntOr("XpLevel", 0));
            xp.putFloat("Progress", playerData.getFloatOr("XpP", 0.0F));
            xp.putInt("Total", playerData.getIntOr("XpTotal", 0));
            root.put("Xp", xp);
            write(server, targetUuid, BackupType.PRE_RESTORE, root);
            return true;
        } catch (final IOException | RuntimeException exception) {
            InvTools.LOGGER.error("Could not create the offline safety backup for {}", targetUuid, exception);
            return false;
        }
    }

    private static CompoundTag snapshot(final ServerPlayer player) {
        final CompoundTag root = new CompoundTag();
        root.putInt("FormatVersion", FORMAT_VERSION);
        root.putString("PlayerName", player.getGameProfile().name());
        root.putString("Dimension", player.level().dimension().identifier().toString());
        root.putDouble("X", player.getX());
        root.putDouble("Y", player.getY());
        root.putDouble("Z", player.getZ());
        final RemoteInventoryContainer inventory = new RemoteInventoryContainer();
        // Each stack is copied so the snapshot stays fixed while the player keeps playing before
        // the off-thread write runs.
        for (int i = 0; i < 41; i++) {
            inventory.setItem(i, player.getInventory().getItem(i).copy());
        }
        // Item data is encoded with the player's registry access, which is only safe to read here
        // on the server thread.
        root.put("Inventory", inventory.saveToNbt(player.registryAccess()));

        final CompoundTag xp = new CompoundTag();
        xp.putInt("Level", player.experienceLevel);
        xp.putFloat("Progress", player.experienceProgress);
        xp.putInt("Total", player.totalExperience);
        root.put("Xp", xp);
        return root;
    }

    private static void enqueue(final MinecraftServer server, final UUID uuid, final BackupType type,
                                final CompoundTag root) {
        try {
            // The task owns root from here on; write mutates it by adding Timestamp and BackupId.
            executorFor(server).execute(() -> {
                try {
                    write(server, uuid, type, root);
                } catch (final IOException | RuntimeException exception) {
                    InvTools.LOGGER.error("Could not save backup ({}) for {}", type, uuid, exception);
                }
            });
        } catch (final RejectedExecutionException exception) {
            // Rejection covers a full queue, a stopping server and a writer that no longer accepts
            // work; the snapshot is then lost and only logged.
            InvTools.LOGGER.error("Discarded backup ({}) for {} because the write queue is full", type, uuid);
        }
    }

    private static ThreadPoolExecutor executorFor(final MinecraftServer server) {
        // Cheap early check; the same check is repeated inside compute to close the gap with a
        // concurrent shutdown.
        if (STOPPING_SERVERS.contains(server)) {
            throw new RejectedExecutionException("The server is shutting down");
        }
        // compute runs atomically per key, so two callers never create two executors for one
        // server; an exception thrown inside leaves the mapping unchanged and reaches the caller.
        final WriterState state = WRITERS.compute(server, (key, current) -> {
            if (STOPPING_SERVERS.contains(server)) {
                throw new RejectedExecutionException("The server is shutting down");
            }
            if (current == null) {
                return new WriterState(newExecutor());
            }
            // Set false by shutdown before it stops the executor, so late callers fail here
            // instead of getting a terminated executor.
            if (!current.accepting) {
                throw new RejectedExecutionException("The writer no longer accepts backups");
            }
            return current;
        });
        return state.executor;
    }

    private static ThreadPoolExecutor newExecutor() {
        // One thread keeps writes strictly ordered. The queue holds 128 tasks besides the running
        // one, and AbortPolicy throws RejectedExecutionException on the 129th waiting task.
        return new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(MAX_PENDING_WRITES),
            runnable -> {
                final Thread thread = new Thread(runnable, "invtools-backup-writer");
                thread.setDaemon(true);
                return thread;
            },
            new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Stops accepting writes and drains the queue during server shutdown.
     */
    public static void shutdown(final MinecraftServer server) {
        // Reject new work before observing the shutdown decision so this cannot resurrect an executor.
        STOPPING_SERVERS.add(server);
        // Any state created before STOPPING_SERVERS was updated is visible here; anything later is
        // rejected by executorFor.
        final WriterState state = WRITERS.get(server);
        if (state == null) return;
        state.accepting = false;
        final ThreadPoolExecutor executor = state.executor;
        executor.shutdown();
        try {
            // Queued writes get 15 seconds to finish. Tasks still waiting after that are removed
            // and cancelled, and a write already running is interrupted.
            if (!executor.awaitTermination(15, TimeUnit.SECONDS)) {
                final List<Runnable> discarded = executor.shutdownNow();
                cancelAll(discarded);
                InvTools.LOGGER.warn("Cancelled {} pending backups during shutdown", discarded.size());
            }
        } catch (final InterruptedException exception) {
            Thread.currentThread().interrupt();
            cancelAll(executor.shutdownNow());
        } finally {
            // The two-argument remove only drops the mapping if it still holds this exact state.
            WRITERS.remove(server, state);
            WRITE_LOCKS.remove(server);
        }
    }

    /** Cancels the writes that never started, so a queued safety backup's future completes. */
    private static void cancelAll(final List<Runnable> discarded) {
        // Only FutureTask instances from captureSafetyAsync are Futures; plain runnables from
        // enqueue are simply dropped.
        for (final Runnable task : discarded) if (task instanceof Future<?> future) future.cancel(false);
    }

    /**
     * Captures the complete safety backup on the server thread, then writes it off-thread.
     */
    public static CompletableFuture<Boolean> captureSafetyAsync(
        final MinecraftServer server, final UUID targetUuid
    ) {
        final ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online == null) {
            // Offline backups need no server-thread snapshot, so they are written synchronously
            // and returned as an already completed future.
            return CompletableFuture.completedFuture(captureSafety(server, targetUuid));
        }

        final CompoundTag root;
        try {
            // The snapshot must be taken now, on the calling thread, before anything is handed to
            // the writer thread.
            root = snapshot(online);
        } catch (final RuntimeException exception) {
            InvTools.LOGGER.error("Could not capture the safety backup for {}", targetUuid, exception);
            return CompletableFuture.completedFuture(false);
        }

        final CompletableFuture<Boolean> result = new CompletableFuture<>();
        try {
            // The FutureTask is queued directly, so shutdownNow returns it and cancelAll can
            // cancel it, which triggers done.
            executorFor(server).execute(new FutureTask<Void>(() -> {
                try {
                    write(server, targetUuid, BackupType.PRE_RESTORE, root);
                    result.complete(true);
                } catch (final IOException | RuntimeException exception) {
                    InvTools.LOGGER.error("Could not create the safety backup for {}", targetUuid, exception);
                    result.complete(false);
                }
            }, null) {
                // complete is a no-op on an already completed future, so this only decides the
                // result when the task was cancelled before it ran.
                @Override
                protected void done() {
                    // A write cancelled at shutdown before it ran completes with false; after a run
                    // the future is already complete.
                    result.complete(false);
                }
            });
        } catch (final RejectedExecutionException exception) {
            InvTools.LOGGER.error("Could not queue the safety backup for {}", targetUuid, exception);
            result.complete(false);
        }
        return result;
    }

    private static void write(final MinecraftServer server, final UUID uuid, final BackupType type,
                              final CompoundTag root)
        throws IOException {
        // The lock spans id choice, file write and rotation, so two writes for one server cannot
        // pick the same id or rotate while another file is half written.
        synchronized (writeLock(server)) {
            final Path dir = categoryDir(server, uuid, type);
            Files.createDirectories(dir);
            // The same wall-clock value becomes part of the id and the stored Timestamp, which
            // listBackups later sorts by.
            final long timestamp = System.currentTimeMillis();
            // The predicate reports whether a candidate id already has a file in this folder, so
            // an existing backup is not reused.
            final String id = BackupId.nextAvailable(type, timestamp,
                candidate -> Files.exists(dir.resolve(candidate + ".nbt")));
            final Path file = dir.resolve(id + ".nbt");
            root.putLong("Timestamp", timestamp);
            root.putString("BackupId", id);
            NbtFileUtil.writeCompressedAtomically(root, file);
            // Rotation runs only after the atomic write has returned without an exception.
            rotateConfirmed(dir, file, MAX_BACKUPS_PER_CATEGORY, type);
        }
    }

    private static Object writeLock(final MinecraftServer server) {
        synchronized (WRITE_LOCKS) {
            // Holding the map's monitor makes lookup and creation one step, so every thread gets
            // the same lock object for a server.
            return WRITE_LOCKS.computeIfAbsent(server, serverKey -> new Object());
        }
    }

    /**
     * Deletes the oldest files beyond {@code maximum}, but only after the newly written file is
     * confirmed on disk.
     */
    static void rotateConfirmed(final Path dir, final Path confirmedFile, final int maximum,
                                final BackupType type) throws IOException {
        // Throwing here stops rotation, so a failed write never causes older backups to be
        // deleted.
        if (!Files.isRegularFile(confirmedFile)) {
            throw new IOException("The new backup was not confirmed on disk: " + confirmedFile);
        }

        final List<Path> existing;
        // Only files whose stem is a valid id for this type are counted, so foreign files never
        // count toward or get removed by rotation.
        try (Stream<Path> stream = Files.list(dir)) {
            // Oldest first; ids sharing an instant are ordered by their collision index.
            existing = new ArrayList<>(stream
                .filter(path -> isBackup(path, type))
                .sorted(Comparator.comparing((Path path) -> BackupId.instant(stem(path)))
                    .thenComparingInt(path -> BackupId.collisionIndex(stem(path))))
                .toList());
        }
        // The list runs oldest first, so removing from the front deletes the oldest. With 12 files
        // and a maximum of 10, the two oldest are deleted.
        while (existing.size() > maximum) {
            Files.deleteIfExists(existing.remove(0));
        }
    }

    /** Returns the folder holding one player's backups of one type. */
    public static Path categoryDir(final MinecraftServer server, final UUID uuid, final BackupType type) {
        return InvToolsPaths.backups(server).resolve(uuid.toString()).resolve(type.folderName());
    }

    /** Resolves a strictly validated backup identifier inside its category folder. */
    public static Path backupFile(
        final MinecraftServer server, final UUID uuid, final BackupType type, final String id
    ) {
        // An invalid id throws IllegalArgumentException before it is ever joined to a path.
        if (!BackupId.isValidFor(id, type)) {
            throw new IllegalArgumentException("Invalid backup id for " + type + ": " + id);
        }
        return categoryDir(server, uuid, type).resolve(id + ".nbt");
    }

    /**
     * Lists a player's backups of one type as completed, valid entries (newest first). Unreadable
     * files are skipped.
     */
    public static List<BackupEntry> listBackups(final MinecraftServer server, final UUID uuid,
                                                final BackupType type) {
        final Path dir = categoryDir(server, uuid, type);
        // A player with no backups of this type yet gets an empty list rather than an error.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> stream = Files.list(dir)) {
            // reversed applies to the whole comparator, so the order is newest timestamp first,
            // with ties broken by id in descending order.
            return stream
                .filter(path -> isBackup(path, type))
                .map(BackupWriter::readEntry)
                .filter(Objects::nonNull)
                .sorted(Comparator
                    .comparingLong(BackupEntry::timestamp)
                    .thenComparing(BackupEntry::id).reversed())
                .toList();
        } catch (final IOException exception) {
            InvTools.LOGGER.error("Could not list backups for {} ({})", uuid, type, exception);
            return List.of();
        }
    }

    private static BackupEntry readEntry(final Path file) {
        try {
            final CompoundTag root = NbtFileUtil.readCompressed(file);
            final long timestamp = root.getLongOr("Timestamp", 0L);
            // A missing Timestamp reads as 0 and is treated like a corrupt file: the method
            // returns null and listBackups filters the entry out.
            return timestamp > 0 ? new BackupEntry(stem(file), timestamp) : null;
        } catch (final IOException | RuntimeException exception) {
            InvTools.LOGGER.warn("Ignored unreadable backup {}", file, exception);
            return null;
        }
    }

    private static boolean isBackup(final Path file, final BackupType type) {
        // Requiring a regular file keeps directories and other non-file entries out of both
        // listing and rotation.
        return Files.isRegularFile(file) && BackupId.isValidFor(stem(file), type);
    }

    private static String stem(final Path path) {
        final String name = path.getFileName().toString();
        // Only a trailing ".nbt" is stripped, so "x.nbt" gives "x" and any other name is returned
        // unchanged.
        return name.endsWith(".nbt") ? name.substring(0, name.length() - 4) : name;
    }

    private BackupWriter() {
    }

    private static final class WriterState {
        private final ThreadPoolExecutor executor;
        /**
         * Volatile so the writer state set by shutdown is seen by callers in executorFor on other
         * threads.
         */
        private volatile boolean accepting = true;

        private WriterState(final ThreadPoolExecutor executor) {
            this.executor = executor;
        }
    }
}
