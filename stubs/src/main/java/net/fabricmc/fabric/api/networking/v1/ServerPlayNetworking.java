// Stand-in for Fabric API's ServerPlayNetworking: payloads to the local client are encoded with
// their registered codec and decoded by the client; vanilla clients receive nothing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().contains(type.id())) {
            throw new IllegalArgumentException("Cannot register a receiver for unregistered payload " + type.id());
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when the player's client registered a receiver for this payload. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.isLocalClient() && ClientPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        var typeAndCodec = PayloadTypeRegistry.clientboundPlay().get(id);
        if (typeAndCodec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for clientbound play");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) typeAndCodec.codec()).encode(buffer, payload);
        // Unlike Fabric API, which writes the packet to the player's connection, the encoded
        // payload is dropped here for any player that is not the local client or whose client has
        // no receiver for it.
        if (canSend(player, payload.type())) {
            ClientPlayNetworking.receive(id, buffer);
        }
    }

    /** Host side: a payload the local client sent, decoded with its registered codec and handled. */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, ServerPlayer player, Identifier id, RegistryFriendlyByteBuf buffer) {
        var typeAndCodec = PayloadTypeRegistry.serverboundPlay().get(id);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (typeAndCodec == null || handler == null) {
            return;
        }
        CustomPacketPayload payload = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) typeAndCodec.codec()).decode(buffer);
        // The handler runs on the thread that called receive, not on the server thread as in
        // Fabric API.
        handler.receive(payload, new Context() {
            @Override public MinecraftServer server() { return server; }
            @Override public ServerPlayer player() { return player; }
            @Override public PacketSender responseSender() { return reply -> send(player, reply); }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();

        PacketSender responseSender();
    }

    private ServerPlayNetworking() {
    }
}
