// Stand-in for Fabric API's ServerPlayConnectionEvents: JOIN and DISCONNECT.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = Event.create(l -> (h, p, s) -> l.forEach(x -> x.onPlayReady(h, p, s)));
    public static final Event<Disconnect> DISCONNECT = Event.create(l -> (h, s) -> l.forEach(x -> x.onPlayDisconnect(h, s)));

    public interface Join { void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server); }
    public interface Disconnect { void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server); }

    private ServerPlayConnectionEvents() {
    }
}
