// Stand-in for Minecraft's client: the one integrated client, its local player, its connection to
// the integrated server, its task queue, its open screen and its font.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final LanguageManager languageManager = new LanguageManager();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public LocalPlayer player;
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Host: the local player joined the integrated server. */
    public void connect(MinecraftServer server, ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(this, server, serverPlayer);
        player = new LocalPlayer(connection, serverPlayer);
        connection.start(player);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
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

    /** One client tick: queued tasks run, then the open screen ticks. */
    public void tick() {
        runAllTasks();
        gui.tick();
    }
}
