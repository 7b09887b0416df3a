// Stand-in for Minecraft's ServerLevel: a level of the running server.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    /**
     * Takes only a server, dimension and height range, far fewer arguments than Minecraft's
     * constructor.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int maxY) {
        super(dimension, minY, maxY);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }
}
