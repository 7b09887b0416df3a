/*
 * Reads and writes gzip-compressed NBT files with a size cap and a verified, atomic replacement. A
 * write goes to a temporary file beside the destination, is flushed to disk, read back and
 * compared with the input, then renamed over the destination and read back again. Reads cap the
 * uncompressed data and report any parse failure as an IOException, so callers handle a single
 * exception type.
 */
package net.teldania.invtools.util;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

public final class NbtFileUtil {
	/**
	 * 64 × 1024 × 1024 = 67,108,864 bytes of uncompressed data per file.
	 */
	private static final long MAX_UNCOMPRESSED_NBT_BYTES = 64L * 1024L * 1024L;

	public static CompoundTag readCompressed(Path file) throws IOException {
		try {
			return NbtIo.readCompressed(file, NbtAccounter.create(MAX_UNCOMPRESSED_NBT_BYTES));
		} catch (RuntimeException exception) {
			// Exceeding the accounter's limit or malformed data surfaces as a runtime exception,
			// which is rewrapped here.
			throw new IOException("The NBT file exceeds the allowed limits or is corrupted: " + file, exception);
		}
	}

	public static void writeCompressedAtomically(CompoundTag root, Path destination) throws IOException {
		Path directory = destination.getParent();
		if (directory == null) {
			throw new IOException("The NBT file has no parent directory: " + destination);
		}

		Files.createDirectories(directory);
		// Keeping the temporary file in the destination's directory keeps the later move on one
		// file system; for "inv.dat" its name is like "inv.dat<random>.tmp".
		Path temporary = Files.createTempFile(directory, destination.getFileName().toString(), ".tmp");
		try {
			NbtIo.writeCompressed(root, temporary);
			try (FileChannel channel = FileChannel.open(temporary, StandardOpenOption.WRITE)) {
				// Flushing content and metadata before the rename keeps a crash from leaving a
				// renamed but empty or partial file.
				channel.force(true);
			}

			CompoundTag temporaryRoot = readCompressed(temporary);
			// Tag equality compares the whole tree, so any lost or altered entry aborts before the
			// destination is touched.
			if (!root.equals(temporaryRoot)) {
				throw new IOException("The temporary NBT file verification does not match: " + destination);
			}

			// REPLACE_EXISTING with ATOMIC_MOVE swaps the old file out in one step; there is no
			// non-atomic fallback.
			moveAtomically(temporary, destination);
			// Flushes the directory entry so the rename itself survives a crash where supported.
			forceDirectory(directory);

			CompoundTag persistedRoot = readCompressed(destination);
			if (!root.equals(persistedRoot)) {
				throw new IOException("The persisted NBT file verification does not match: " + destination);
			}
		} finally {
			// After a successful move the temporary path no longer exists and this does nothing;
			// on any earlier failure it removes the leftover file.
			Files.deleteIfExists(temporary);
		}
	}

	private static void moveAtomically(Path temporary, Path destination) throws IOException {
		try {
			Files.move(temporary, destination, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		} catch (AtomicMoveNotSupportedException exception) {
			throw new IOException("The file system does not support atomic replacement: " + destination, exception);
		}
	}

	private static void forceDirectory(Path directory) {
		try (FileChannel channel = FileChannel.open(directory, StandardOpenOption.READ)) {
			channel.force(true);
		} catch (IOException | UnsupportedOperationException ignored) {
			// Syncing the directory is best effort; not every platform supports it.
		}
	}

	private NbtFileUtil() {
	}
}
