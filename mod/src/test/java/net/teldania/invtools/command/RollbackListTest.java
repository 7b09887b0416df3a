/*
 * Runs a whole server in a temporary world folder, writes two death backups for Bob an hour apart,
 * and checks that an operator's /inv rollback Bob death sends one backup list payload with the
 * newer id ahead of the older. The backups are bare NBT roots written straight to the path
 * BackupWriter.backupFile gives, so no death has to happen in the test.
 */
package net.teldania.invtools.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.invtools.InvTools;
import net.teldania.invtools.backup.BackupId;
import net.teldania.invtools.backup.BackupType;
import net.teldania.invtools.backup.BackupWriter;
import net.teldania.invtools.network.OpenBackupListPayload;
import net.teldania.invtools.util.NbtFileUtil;

class RollbackListTest {
    @TempDir
    Path world;

    @Test
    void rollbackCommandSendsTheDeathBackupsNewestFirst() throws Exception {
        // The mod is initialised before the server is created, so whatever it registers at
        // start-up is in place when start() runs.
        new InvTools().onInitialize();
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        ServerPlayer op = server.getPlayerList().placeNewPlayer("Alice");
        // Only Alice is made operator; Bob is just the target whose backups are listed.
        server.getPlayerList().op(op.getUUID());
        ServerPlayer target = server.getPlayerList().placeNewPlayer("Bob");
        long now = System.currentTimeMillis();
        // Timestamps one hour (3,600,000 ms) apart give the order the assertion expects: newer,
        // then older.
        String older = writeDeathBackup(server, target, now - 3_600_000L);
        String newer = writeDeathBackup(server, target, now);
        List<OpenBackupListPayload> received = new ArrayList<>();
        // The receiver is registered before the command runs, so the payload the command sends is
        // captured in received.
        ClientPlayNetworking.registerGlobalReceiver(OpenBackupListPayload.TYPE, (payload, context) -> received.add(payload));

        server.getCommands().performPrefixedCommand(op.createCommandSourceStack(), "/inv rollback Bob death");

        // Exactly one payload: the whole list arrives in a single message.
        assertEquals(1, received.size());
        assertEquals(List.of(newer, older),
                received.getFirst().backups().stream().map(OpenBackupListPayload.Entry::id).toList());
        server.stop();
    }

    private static String writeDeathBackup(MinecraftServer server, ServerPlayer player, long timestamp) throws Exception {
        String id = BackupId.base(BackupType.DEATH, timestamp);
        CompoundTag root = new CompoundTag();
        // A minimal root holding only a format version and the timestamp, with no inventory data.
        root.putInt("FormatVersion", 1);
        root.putLong("Timestamp", timestamp);
        NbtFileUtil.writeCompressedAtomically(root, BackupWriter.backupFile(server, player.getUUID(), BackupType.DEATH, id));
        return id;
    }
}
