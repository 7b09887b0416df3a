/*
 * Two test classes share one file and run /inv see Bob against a full server to check who may use
 * it. PermissionUtilTest.start initialises the mod, sends all server output into the shared lines
 * list, starts the server and places Bob as the target; its static see and opened helpers are
 * reused by the second class. PermissionUtilTest checks the operator rule, and
 * PermissionUtilLuckPermsTest checks LuckPerms nodes and that a node change resends the command
 * tree. Both classes read output from the one static lines list, and see always runs against the
 * static PermissionUtilTest.server.
 */
package net.teldania.invtools.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.util.Tristate;
import net.luckperms.standin.LuckPermsStandIn;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.invtools.InvTools;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without LuckPerms: the vanilla owner level decides. Each class runs in a JVM of its own. */
class PermissionUtilTest {
    /**
     * Printed right after the player's name, so a refused command yields exactly one line, Nick
     * followed by this text.
     */
    static final String DENIED = "> [INVTOOLS] - You do not have permission to use this command.";
    static final List<String> lines = new ArrayList<>();
    /**
     * Assigned by start; see sends its command to this field, so the LuckPerms class works only
     * because it also goes through start.
     */
    static MinecraftServer server;

    static MinecraftServer start(Path dir) throws Exception {
        new InvTools().onInitialize();
        server = new MinecraftServer(dir);
        // Every output line of the server is appended to lines, which see clears before and copies
        // after its command.
        server.setOutput(lines::add);
        server.start();
        server.getPlayerList().placeNewPlayer("Bob");
        return server;
    }

    /** Runs /inv see Bob as the player and returns what was printed. */
    static List<String> see(ServerPlayer player) {
        lines.clear();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/inv see Bob");
        // The tick runs before the copy, so output produced during that tick is included.
        server.tick();
        // A copy, because lines is cleared by the next call to see.
        return List.copyOf(lines);
    }

    static boolean opened(List<String> out, ServerPlayer player) {
        // Success is a line that starts with the player's name followed by opened and a quote, for
        // Olga a line beginning Olga opened ".
        return out.stream().anyMatch(line -> line.startsWith(player.getGameProfile().name() + " opened \""));
    }

    @BeforeAll
    static void setUp(@TempDir Path dir) throws Exception {
        start(dir);
    }

    /** Stopping drains the backup writer before the world folder is deleted. */
    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void opPassesAndNonOpIsRefused() throws Exception {
        ServerPlayer op = server.getPlayerList().placeNewPlayer("Olga");
        server.getPlayerList().op(op.getUUID());
        ServerPlayer other = server.getPlayerList().placeNewPlayer("Nick");
        // lines::toString supplies the whole output as the failure message.
        assertTrue(opened(see(op), op), lines::toString);
        // Nick is not an operator, so the whole output is the single refusal line.
        assertEquals(List.of("Nick" + DENIED), see(other));
    }
}

/** With LuckPerms loaded: the stand-in's nodes decide, and node changes resend the command tree. */
class PermissionUtilLuckPermsTest {
    static MinecraftServer server;

    @BeforeAll
    static void setUp(@TempDir Path dir) throws Exception {
        // Marks luckperms as a loaded mod before the server starts, so it counts as present when
        // start initialises the mod.
        FabricLoader.getInstance().addOptionalMods(List.of("luckperms"));
        LuckPermsStandIn.install();
        // Reusing start also points PermissionUtilTest.server at this server, which see relies on.
        server = PermissionUtilTest.start(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    ServerPlayer join(String name, String... nodes) throws Exception {
        ServerPlayer player = server.getPlayerList().placeNewPlayer(name);
        for (String node : nodes) {
            // Each node is written as name=STATE, so invtools.see=FALSE splits into the node and
            // Tristate.FALSE; a node without = throws ArrayIndexOutOfBoundsException, and an
            // unknown state throws IllegalArgumentException from valueOf.
            String[] parts = node.split("=");
            LuckPermsStandIn.setPermission(player.getUUID(), parts[0], Tristate.valueOf(parts[1]));
        }
        server.tick();
        return player;
    }

    @Test
    void nodesDecide() throws Exception {
        ServerPlayer allowed = join("Alice", "invtools.see=TRUE");
        // Carol shows that a FALSE node on invtools.see refuses her even while invtools.admin is
        // TRUE.
        ServerPlayer vetoed = join("Carol", "invtools.see=FALSE", "invtools.admin=TRUE");
        // Dave has no nodes at all and is not an operator, so he must be refused.
        ServerPlayer neither = join("Dave");
        assertTrue(PermissionUtilTest.opened(PermissionUtilTest.see(allowed), allowed), PermissionUtilTest.lines::toString);
        assertEquals(List.of("Carol" + PermissionUtilTest.DENIED), PermissionUtilTest.see(vetoed));
        assertEquals(List.of("Dave" + PermissionUtilTest.DENIED), PermissionUtilTest.see(neither));
        // Removing the veto lets invtools.admin through.
        LuckPermsStandIn.setPermission(vetoed.getUUID(), "invtools.see", Tristate.UNDEFINED);
        assertTrue(PermissionUtilTest.opened(PermissionUtilTest.see(vetoed), vetoed), PermissionUtilTest.lines::toString);
    }

    @Test
    void nodeChangeResendsCommandTree() throws Exception {
        ServerPlayer erin = join("Erin");
        // Clearing first means the assertion sees only output from the node change and the tick
        // after it.
        PermissionUtilTest.lines.clear();
        LuckPermsStandIn.setPermission(erin.getUUID(), "invtools.gui", Tristate.TRUE);
        // The resend appears after this tick as a [Server] line naming Erin.
        server.tick();
        assertTrue(PermissionUtilTest.lines.contains("[Server] command tree sent again to Erin"), PermissionUtilTest.lines::toString);
    }
}
