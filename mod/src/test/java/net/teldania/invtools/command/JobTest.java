/*
 * Base for the server job tests: each test gets a new server in its own temporary world, with
 * Alice, the local client, and Bob joined as operators and every printed line gathered in out.
 * received hooks a client receiver once per payload type into a list that lives across tests and
 * is cleared before each one. run, send and click drive the server as a player or the client, and
 * send, await and until tick it so queued work runs. The rest write and read backup files in the
 * writer's layout and build the NBT the tests compare.
 */
package net.teldania.invtools.command;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.*;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.teldania.invtools.InvTools;
import net.teldania.invtools.backup.*;
import net.teldania.invtools.util.NbtFileUtil;

/**
 * A started stand-in server per test, with operators Alice (the local client) and Bob online, and
 * the lines it printed. Each test class calls init once from @BeforeAll; it runs in its own JVM.
 */
public abstract class JobTest {
    /**
     * Static because client receivers are global and registered only once per type; the lists are
     * reused by later tests.
     */
    private static final Map<CustomPacketPayload.Type<?>, List<CustomPacketPayload>> RECEIVED = new HashMap<>();
    @TempDir
    protected Path world;
    protected MinecraftServer server;
    protected final List<String> out = new ArrayList<>();
    protected ServerPlayer alice;
    protected ServerPlayer bob;

    /**
     * Adds Trinkets, when asked, before the mod initialises, so initialisation sees it.
     */
    protected static void init(boolean trinkets) {
        if (trinkets) {
            FabricLoader.getInstance().addOptionalMods(List.of("trinkets_updated"));
        }
        new InvTools().onInitialize();
    }

    @BeforeEach
    void startServer() throws IOException {
        // Lists are emptied, not removed, since receivers registered in earlier tests still hold
        // them.
        RECEIVED.values().forEach(List::clear);
        server = new MinecraftServer(world);
        server.setOutput(out::add);
        server.start();
        alice = join("Alice");
        bob = join("Bob");
    }

    @AfterEach
    void stopServer() throws IOException {
        // Only a running server is stopped.
        if (server.isRunning()) {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends CustomPacketPayload> List<T> received(CustomPacketPayload.Type<T> type) {
        // computeIfAbsent registers the receiver the first time a type is asked for; later calls
        // return the same list, so nothing is counted twice. The double cast turns the list of
        // base payloads into a list of the asked type.
        return (List<T>) (List<?>) RECEIVED.computeIfAbsent(type, t -> {
            List<CustomPacketPayload> list = new ArrayList<>();
            ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) -> list.add(payload));
            return list;
        });
    }

    protected ServerPlayer join(String name) throws IOException {
        ServerPlayer player = server.getPlayerList().placeNewPlayer(name);
        // Every joined player is made operator, so each can use the /inv commands.
        server.getPlayerList().op(player.getUUID());
        return player;
    }

    protected static UUID uuid(String name) {
        // The name-based UUID the game gives offline players, from "OfflinePlayer:" plus the name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    protected void run(ServerPlayer player, String command) {
        // The prefixed form accepts commands written with a leading slash, as the tests write
        // them.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** As the local client; the tick runs the handler the server queued. */
    protected void send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
        server.tick();
    }

    protected static void click(ServerPlayer player, int slot) {
        // Button 0 with PICKUP is a left click: it picks up the slot's stack or places the one
        // carried.
        player.containerMenu.clicked(slot, 0, ClickType.PICKUP, player);
    }

    /** Whether a line printed since the last call contains text. */
    protected boolean said(String text) {
        // Clearing after every check means each call sees only lines printed since the last one,
        // so a second call for the same text is false.
        boolean found = out.stream().anyMatch(line -> line.contains(text));
        out.clear();
        return found;
    }

    /** Ticks until a line contains text, for work that ends on the backup writer thread. */
    protected boolean await(String text) throws InterruptedException {
        until(() -> out.stream().anyMatch(line -> line.contains(text)));
        return said(text);
    }

    protected void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds, polling every 10 ms and ticking between polls so server work
        // can finish.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            server.tick();
        }
    }

    protected String writeBackup(UUID uuid, BackupType type, long time, CompoundTag root) throws IOException {
        // The id is built from type and time, so writing twice with the same pair overwrites one
        // file.
        NbtFileUtil.writeCompressedAtomically(root, BackupWriter.backupFile(server, uuid, type, BackupId.base(type, time)));
        return BackupId.base(type, time);
    }

    protected List<CompoundTag> backups(UUID uuid, BackupType type) throws IOException {
        List<CompoundTag> roots = new ArrayList<>();
        // Reads every listed backup, in the order the writer lists them.
        for (var entry : BackupWriter.listBackups(server, uuid, type)) {
            roots.add(NbtFileUtil.readCompressed(BackupWriter.backupFile(server, uuid, type, entry.id())));
        }
        return roots;
    }

    /** A backup as the writer lays it out: 5 diamonds in slot 0, level 7, in the nether at 10.5 70 -3. */
    public static CompoundTag backupRoot(long time) {
        CompoundTag root = new CompoundTag();
        root.putInt("FormatVersion", 1);
        root.putLong("Timestamp", time);
        root.putString("Dimension", "minecraft:the_nether");
        root.putDouble("X", 10.5);
        root.putDouble("Y", 70);
        root.putDouble("Z", -3);
        ListTag inventory = new ListTag();
        inventory.add(item("minecraft:diamond", 5, 0));
        root.put("Inventory", inventory);
        CompoundTag xp = new CompoundTag();
        xp.putInt("Level", 7);
        xp.putFloat("Progress", 0.5f);
        xp.putInt("Total", 100);
        root.put("Xp", xp);
        return root;
    }

    public static CompoundTag item(String id, int count, int slot) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putInt("count", count);
        tag.putByte("Slot", (byte) slot);
        return tag;
    }

    public static String firstItem(CompoundTag root, String list) {
        // getOr defaults cover a missing list, entry or id.
        return root.getListOrEmpty(list).getCompoundOrEmpty(0).getStringOr("id", "");
    }

    public static String key(Component message) {
        // A null message passes through, so a validator's acceptance can be checked with
        // assertNull.
        return message == null ? null : ((MutableComponent) message).getKey();
    }
}
