// Stand-in for Minecraft's integrated server: a world folder, three levels, the player list, the
// command dispatcher, a task queue drained each tick, and the lifecycle events Fabric fires.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Path worldDirectory;
    private final RegistryAccess registryAccess = RegistryAccess.of(BuiltInRegistries.ITEM, BuiltInRegistries.MENU);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Map<ResourceKey<Level>, ServerLevel> levels;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Services services;
    private Consumer<String> output = System.out::println;
    private ServerPlayer localPlayer;
    private boolean running;

    public MinecraftServer(Path worldDirectory) throws IOException {
        this.worldDirectory = worldDirectory;
        Files.createDirectories(worldDirectory);
        // usercache.json goes inside the world folder here; Minecraft keeps it in the game
        // directory, shared by all worlds.
        this.services = new Services(new UserNameToIdResolver(worldDirectory.resolve("usercache.json")));
        this.levels = Map.of(
                Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 319),
                Level.NETHER, new ServerLevel(this, Level.NETHER, 0, 255),
                Level.END, new ServerLevel(this, Level.END, 0, 255));
    }

    /** Registers commands and fires SERVER_STARTING then SERVER_STARTED. */
    public void start() {
        CommandBuildContext context = new CommandBuildContext() {
            @Override
            public <T> java.util.Optional<? extends HolderLookup.RegistryLookup<T>> lookup(
                    ResourceKey<? extends Registry<? extends T>> registryKey) {
                return registryAccess.lookup(registryKey);
            }
        };
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), context, Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Fires SERVER_STOPPING, disconnects everyone (saving them), then fires SERVER_STOPPED. */
    public void stop() throws IOException {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer player : playerList.snapshot()) {
            playerList.remove(player);
        }
        runAllTasks();
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public boolean isRunning() {
        return running;
    }

    /** One tick: queued tasks run, every player's open menu is synced and checked, then the client ticks. */
    public void tick() {
        // The client ticks inside the server's tick, on the same thread, here; in Minecraft the
        // integrated server and the client tick separately on their own threads.
        runAllTasks();
        playerList.getPlayers().forEach(ServerPlayer::tick);
        Minecraft.getInstance().tick();
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.id());
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public Services services() {
        return services;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, new PermissionSet(4));
    }

    /** The first player to join is the local client's player, again when that player rejoins. */
    public void onPlayerJoined(ServerPlayer player) {
        if (localPlayer == null || !playerList.getPlayers().contains(localPlayer)
                && localPlayer.getUUID().equals(player.getUUID())) {
            localPlayer = player;
            Minecraft.getInstance().connect(this, player);
        }
    }

    public boolean isLocalPlayer(ServerPlayer player) {
        return player == localPlayer;
    }

    public ServerPlayer localPlayer() {
        return localPlayer;
    }

    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    public void output(String line) {
        output.accept(line);
    }

    public void logError(String message, Throwable error) {
        LOGGER.error(message, error);
    }
}
