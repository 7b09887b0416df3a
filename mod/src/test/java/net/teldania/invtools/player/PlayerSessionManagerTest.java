/*
 * Checks the guards PlayerSessionManager puts on writing an offline player's file. Before each
 * test a server object over a temporary world, created but not started, gets a Bob player file
 * holding only XpLevel 1; open() takes an offline edit session and savedLevel() reads XpLevel back
 * from the file, or 0 when absent. The tests show that a session commits at most once, that
 * invalidating Bob or changing the file after opening blocks a commit, and that a second edit
 * session is refused while a restore session takes over a pending edit.
 */
package net.teldania.invtools.player;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.teldania.invtools.player.PlayerSessionManager.OfflineSession;

/** Offline edits of Bob's player file, which holds XpLevel 1. */
class PlayerSessionManagerTest {
    @TempDir
    Path world;
    MinecraftServer server;
    /**
     * JUnit builds a new instance for each test, so each test works on a new random id.
     */
    final UUID bob = UUID.randomUUID();

    @BeforeEach
    void start() throws IOException {
        server = new MinecraftServer(world);
        OfflinePlayerData.write(server, bob, level(1));
    }

    private static CompoundTag level(int level) {
        CompoundTag root = new CompoundTag();
        root.putInt("XpLevel", level);
        return root;
    }

    private OfflineSession open() throws IOException {
        // orElseThrow fails the test when openOffline refuses a session.
        return PlayerSessionManager.openOffline(server, bob).orElseThrow();
    }

    private int savedLevel() throws IOException {
        return OfflinePlayerData.read(server, bob).getIntOr("XpLevel", 0);
    }

    @Test
    void aSessionFromAStaleRevisionCannotCommit() throws IOException {
        OfflineSession first = open();
        assertTrue(PlayerSessionManager.commit(first, level(2)));
        // A committed session is used up: its second commit is refused and the file keeps level 2.
        assertFalse(PlayerSessionManager.commit(first, level(3)));
        OfflineSession second = open();
        PlayerSessionManager.invalidate(bob); // Bob joined or left
        assertFalse(PlayerSessionManager.isValid(second));
        assertFalse(PlayerSessionManager.commit(second, level(4)));
        // Only the first commit landed; levels 3 and 4 were refused, so the file still reads 2.
        assertEquals(2, savedLevel());
    }

    @Test
    void aFileChangedSinceOpeningIsNotOverwritten() throws IOException {
        OfflineSession session = open();
        // Writing the file after the session opened makes it invalid, so its commit must not
        // replace level 9.
        OfflinePlayerData.write(server, bob, level(9));
        assertFalse(PlayerSessionManager.isValid(session));
        assertFalse(PlayerSessionManager.commit(session, level(2)));
        assertEquals(9, savedLevel());
    }

    @Test
    void aSecondSessionIsRefusedButARestoreTakesOverAnEdit() throws IOException {
        OfflineSession edit = open();
        // While the edit is open, a second edit is refused.
        assertTrue(PlayerSessionManager.openOffline(server, bob).isEmpty());
        OfflineSession restore = PlayerSessionManager.openOfflineRestore(server, bob).orElseThrow();
        // Opening the restore took over, so the earlier edit can no longer commit.
        assertFalse(PlayerSessionManager.commit(edit, level(2)));
        // Once a restore is open, neither a second restore nor an edit can be opened.
        assertTrue(PlayerSessionManager.openOfflineRestore(server, bob).isEmpty());
        assertTrue(PlayerSessionManager.openOffline(server, bob).isEmpty());
        assertTrue(PlayerSessionManager.commit(restore, level(3)));
        assertEquals(3, savedLevel());
    }
}
