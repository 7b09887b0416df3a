/*
 * Turns a player's state into an NBT backup and stores it under a folder for each player and
 * backup type, keeping only the newest copies. Snapshots are built on the calling thread. capture
 * then hands the write to a single daemon thread per server with a bounded queue; the safety
 * captures either write directly or report the outcome through a future. Every write, on either
 * path, holds the same per-server lock, picks a free id, writes the file atomically and then
 * rotates the folder. shutdown stops new work for a server, drains its queue for a bounded time
 * and drops the server's writer and lock.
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
import net.teldania.invtools.integration.ModCompat;
import net.teldania.invtools.integration.TrinketsCompat;
import net.teldania.invtools.menu.RemoteInventoryContainer;
import net.teldania.invtools.player.OfflinePlayerData;
import net.teldania.invtools.util.NbtFileUtil;

/**
 * Captura snapshots de los jugadores y los persiste de forma atómica, en un hilo
 * daemon por servidor con una cola acotada, conservando un número máximo de
 * copias por categoría.
 */
public final class BackupWriter {
    /**
     * rotateConfirmed keeps this many newest files per player and type, so the eleventh write
     * deletes the oldest.
     */
    private static final int MAX_BACKUPS_PER_CATEGORY = 10;
    /**
     * Queue capacity: while the single thread is busy, a 129th pending write is rejected.
     */
    private static final int MAX_PENDING_WRITES = 128;
    private static final int FORMAT_VERSION = 1;
    /**
     * One writer state per server, created lazily by executorFor and removed by shutdown.
     */
    private static final Map<MinecraftServer, WriterState> WRITERS = new ConcurrentHashMap<>();
    /**
     * Servers that have begun shutting down. The weak keys let an entry go with its server object;
     * the shown code only ever adds to this set.
     */
    private static final Set<MinecraftServer> STOPPING_SERVERS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * One lock object per server, shared by writes on the writer thread and on calling threads, so
     * choosing an id and rotating never interleave for the same server.
     */
    private static final Map<MinecraftServer, Object> WRITE_LOCKS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Clona los datos del jugador en el hilo llamante y delega la escritura al
     * hilo de copias del servidor.
     */
    public static void capture(final ServerPlayer player, final BackupType type) {
        // The snapshot is taken on the calling thread, and the queued task only receives the
        // finished tag.
        final CompoundTag root = snapshot(player);
        enqueue(player.level().getServer(), player.getUUID(), type, root);
    }

    /**
     * Captura y escribe en el hilo llamante una copia previa a una restauración.
     * Devuelve si la copia se escribió.
     */
    public static boolean captureSafety(final MinecraftServer server, final UUID targetUuid) {
        final ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online != null) {
            try {
                // Written on the calling thread, which waits for the writer lock if a queued write
                // is running.
                write(server, targetUuid, BackupType.PRE_RESTORE, snapshot(online));
                return true;
            } catch (final IOException | RuntimeException exception) {
                InvTools.LOGGER.error("Could not create the safety backup for {}", targetUuid, exception);
                return false;
            }
        }

        try {
            // Sin jugador online se copian el inventario y la experiencia de sus datos guardados.
            final CompoundTag playerData = OfflinePlayerData.read(server, targetUuid);
            // The offline copy holds only FormatVersion, Inventory and Xp, with no name or
            // location. write adds Timestamp and BackupId, which the validator requires once
            // FormatVersion is present.
            final CompoundTag root = new CompoundTag();
            root.putInt("FormatVersion", FORMAT_VERSION);
            root.put("Inventory", playerData.getListOrEmpty("Inventory").copy());
            final CompoundTag xp = new CompoundTag();
            // Saved player data uses XpLevel, XpP and XpTotal; missing keys become 0, which passes
            // the validator's range checks.
            xp.putInt("Level", playerData.getIntOr("XpLevel", 0));
            xp.putFloat("Progress", playerData.getFloatOr("XpP", 0.0f));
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
        // Copies each of the first SIZE slots into a container, so the saved items do not follow
        // later changes to the live inventory.
        final RemoteInventoryContainer inventory = new RemoteInventoryContainer();
        for (int i = 0; i < RemoteInventoryContainer.SIZE; i++)
            inventory.setItem(i, player.getInventory().getItem(i).copy());
        root.put("Inventory", inventory.saveToNbt(player.registryAccess()));
        // The Trinkets key is written only when the compat layer is loaded and an inventory is
        // present; validateAll treats it as optional.
        if (ModCompat.TRINKETS_LOADED) {
            TrinketsCompat.getInventory(player).ifPresent(trinkets -> root.put("Trinkets", trinkets.save()));
        }

        final CompoundTag xp = new CompoundTag();
        xp.putInt("Level", player.experienceLevel);
        xp.putFloat("Progress", player.experienceProgress);
        xp.putInt("Total", player.totalExperience);
        root.put("Xp", xp);
        return root;
    }

    private static void enqueue(
            final MinecraftServer server,
            final UUID uuid,
            final BackupType type,
            final CompoundTag root
    ) {
        try {
            // A rejection from a full queue or a stopping server drops this backup after logging;
            // a failure inside the task is logged on the writer thread.
            executorFor(server).execute(() -> {
                try {
                    write(server, uuid, type, root);
                } catch (final IOException | RuntimeException exception) {
                    InvTools.LOGGER.error("Could not save backup ({}) for {}", type, uuid, exception);
                }
            });
        } catch (final RejectedExecutionException exception) {
            InvTools.LOGGER.error("Discarded backup ({}) for {} because the write queue is full", type, uuid);
        }
    }

    private static ThreadPoolExecutor executorFor(final MinecraftServer server) {
        // The early check avoids taking the map's lock for a stopping server. The same test
        // repeats inside compute, so it and the executor creation run under the map's lock for
        // this key.
        if (STOPPING_SERVERS.contains(server))
            throw new RejectedExecutionException("The server is shutting down");
        // compute conserva la comprobación y creación atómicas frente al apagado.
        final WriterState state = WRITERS.compute(server, (ignored, current) -> {
            if (STOPPING_SERVERS.contains(server))
                throw new RejectedExecutionException("The server is shutting down");
            if (current == null) return new WriterState(newExecutor());
            // Once shutdown has marked the existing state, it is no longer handed out.
            if (!current.accepting) throw new RejectedExecutionException("The writer no longer accepts backups");
            return current;
        });
        return state.executor;
    }

    private static ThreadPoolExecutor newExecutor() {
        // One core and one maximum thread, so writes run one at a time in submission order;
        // AbortPolicy makes execute throw RejectedExecutionException when the queue is full.
        return new ThreadPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(MAX_PENDING_WRITES),
                runnable -> {
                    final Thread thread = new Thread(runnable, "invtools-backup-writer");
                    // Daemon, so a stuck write does not keep the JVM alive.
                    thread.setDaemon(true);
                    return thread;
                },
                new ThreadPoolExecutor.AbortPolicy()
        );
    }

    /**
     * Rechaza nuevas escrituras aunque el executor aún no exista y espera hasta
     * 15 segundos a las pendientes; después las cancela.
     */
    public static void shutdown(final MinecraftServer server) {
        // Added before WRITERS is read, so executorFor rejects from here on, even for a server
        // that never had an executor.
        STOPPING_SERVERS.add(server);
        final WriterState state = WRITERS.get(server);
        if (state == null) return;
        state.accepting = false;
        final ThreadPoolExecutor executor = state.executor;
        // Lets queued tasks run but accepts no new ones.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(15, TimeUnit.SECONDS)) {
                // shutdownNow interrupts the running write and returns the queued tasks that never
                // started.
                final List<Runnable> discarded = executor.shutdownNow();
                cancelAll(discarded);
                InvTools.LOGGER.warn("Cancelled {} pending backups during shutdown", discarded.size());
            }
        } catch (final InterruptedException exception) {
            // Restores the interrupt flag and still cancels the queued tasks so that their futures
            // complete.
            Thread.currentThread().interrupt();
            cancelAll(executor.shutdownNow());
        } finally {
            // The two-argument remove drops the mapping only if it still holds this state.
            WRITERS.remove(server, state);
            WRITE_LOCKS.remove(server);
        }
    }

    /** Cancels the writes that never started, so a queued safety backup's future completes. */
    private static void cancelAll(final List<Runnable> discarded) {
        // Only tasks that are Futures can be cancelled; the plain Runnables queued by enqueue are
        // simply discarded.
        for (final Runnable task : discarded) if (task instanceof Future<?> future) future.cancel(false);
    }

    /**
     * Toma la copia previa a una restauración en el hilo llamante y la escribe en
     * el hilo de copias; la future indica si se escribió. Sin jugador online la
     * copia se escribe directamente.
     */
    public static CompletableFuture<Boolean> captureSafetyAsync(
            final MinecraftServer server,
            final UUID targetUuid
    ) {
        final ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        // The offline path reads and writes on the calling thread, so the returned future is
        // already complete.
        if (online == null) return CompletableFuture.completedFuture(captureSafety(server, targetUuid));

        final CompoundTag root;
        try {
            root = snapshot(online);
        } catch (final RuntimeException exception) {
            InvTools.LOGGER.error("Could not capture the safety backup for {}", targetUuid, exception);
            return CompletableFuture.completedFuture(false);
        }

        final CompletableFuture<Boolean> result = new CompletableFuture<>();
        try {
            // A FutureTask rather than a plain Runnable, so that cancelAll at shutdown can cancel
            // it and the override below then completes the result.
            executorFor(server).execute(new FutureTask<Void>(() -> {
                try {
                    write(server, targetUuid, BackupType.PRE_RESTORE, root);
                    result.complete(true);
                } catch (final IOException | RuntimeException exception) {
                    InvTools.LOGGER.error("Could not create the safety backup for {}", targetUuid, exception);
                    result.complete(false);
                }
            }, null) {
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

    private static void write(
            final MinecraftServer server,
            final UUID uuid,
            final BackupType type,
            final CompoundTag root
    ) throws IOException {
        synchronized (writeLock(server)) {
            final Path dir = categoryDir(server, uuid, type);
            Files.createDirectories(dir);
            // The same timestamp goes into the id and into the Timestamp field.
            final long timestamp = System.currentTimeMillis();
            // The candidate test tells BackupId whether a file with that id already exists in the
            // folder.
            final String id = BackupId.nextAvailable(
                    type,
                    timestamp,
                    candidate -> Files.exists(dir.resolve(candidate + ".nbt"))
            );
            final Path file = dir.resolve(id + ".nbt");
            // Written into the passed tag, so the caller's root is changed.
            root.putLong("Timestamp", timestamp);
            root.putString("BackupId", id);
            // Rotation runs only after the atomic write returns; an IOException from the write
            // skips rotation.
            NbtFileUtil.writeCompressedAtomically(root, file);
            rotateConfirmed(dir, file, MAX_BACKUPS_PER_CATEGORY, type);
        }
    }

    private static Object writeLock(final MinecraftServer server) {
        // Taken under the map's own lock, so concurrent first calls for a server get the same
        // object.
        synchronized (WRITE_LOCKS) {
            return WRITE_LOCKS.computeIfAbsent(server, ignored -> new Object());
        }
    }

    /** Comprueba que el nuevo archivo existe y borra las copias más antiguas que excedan el máximo. */
    static void rotateConfirmed(
            final Path dir,
            final Path confirmedFile,
            final int maximum,
            final BackupType type
    ) throws IOException {
        // If the new file is missing, an IOException is thrown and nothing is deleted.
        if (!Files.isRegularFile(confirmedFile)) {
            throw new IOException("The new backup was not confirmed on disk: " + confirmedFile);
        }
        final List<Path> existing;
        try (final Stream<Path> stream = Files.list(dir)) {
            // Only files valid for this type are kept, sorted oldest first by instant and then by
            // collision index; the loop deletes from the front. For example, with 12 files and a
            // maximum of 10, the two oldest are removed.
            existing = new ArrayList<>(stream
                    .filter(p -> isBackup(p, type))
                    .sorted(Comparator
                            .comparing((Path p) -> BackupId.instant(stem(p)))
                            .thenComparingInt(p -> BackupId.collisionIndex(stem(p))))
                    .toList());
        }
        while (existing.size() > maximum) Files.deleteIfExists(existing.remove(0));
    }

    private BackupWriter() {
    }

    public static Path categoryDir(final MinecraftServer server, final UUID uuid, final BackupType type) {
        // Resolves to the backups root, then the player's UUID, then the type's folder name.
        return InvToolsPaths.backups(server)
                .resolve(uuid.toString())
                .resolve(type.folderName());
    }

    public static Path backupFile(
            final MinecraftServer server,
            final UUID uuid,
            final BackupType type,
            final String id
    ) {
        // An id that BackupId does not accept for this type throws IllegalArgumentException before
        // any path is built.
        if (!BackupId.isValidFor(id, type)) {
            throw new IllegalArgumentException("Invalid backup id for " + type + ": " + id);
        }
        return categoryDir(server, uuid, type).resolve(id + ".nbt");
    }

    public static List<BackupEntry> listBackups(
            final MinecraftServer server,
            final UUID uuid,
            final BackupType type
    ) {
        final Path dir = categoryDir(server, uuid, type);
        // A missing folder yields an empty list rather than an error.
        if (!Files.isDirectory(dir)) return List.of();
        try (final Stream<Path> stream = Files.list(dir)) {
            return stream
                    .filter(p -> isBackup(p, type))
                    .map(BackupWriter::readEntry)
                    .filter(Objects::nonNull)
                    .sorted(Comparator.comparingLong(BackupEntry::timestamp)
                            .thenComparing(BackupEntry::id)
                            .reversed())
                    .toList();
        } catch (final IOException exception) {
            InvTools.LOGGER.error("Could not list backups for {} ({})", uuid, type, exception);
            return List.of();
        }
    }

    private static BackupEntry readEntry(final Path file) {
        try {
            final CompoundTag root = NbtFileUtil.readCompressed(file);
            // A file without a positive Timestamp is left out, just like an unreadable one.
            final long timestamp = root.getLongOr("Timestamp", 0L);
            return timestamp > 0L ? new BackupEntry(stem(file), timestamp) : null;
        } catch (final IOException | RuntimeException exception) {
            InvTools.LOGGER.warn("Ignored unreadable backup {}", file, exception);
            return null;
        }
    }

    private static boolean isBackup(final Path file, final BackupType type) {
        return Files.isRegularFile(file) && BackupId.isValidFor(stem(file), type);
    }

    private static String stem(final Path path) {
        final String name = path.getFileName().toString();
        // "abc.nbt" becomes "abc"; any other name is returned unchanged.
        return name.endsWith(".nbt") ? name.substring(0, name.length() - 4) : name;
    }

    /** Estado de escritura de un servidor; accepting se desactiva al apagarlo. */
    private static final class WriterState {
        private final ThreadPoolExecutor executor;
        /**
         * Volatile because shutdown clears it on one thread while executorFor reads it on
         * capturing threads.
         */
        private volatile boolean accepting = true;

        private WriterState(final ThreadPoolExecutor executor) {
            this.executor = executor;
        }
    }
}
