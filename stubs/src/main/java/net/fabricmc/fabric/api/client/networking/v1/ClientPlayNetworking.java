// Stand-in for Fabric API's ClientPlayNetworking: client receivers for server payloads, and payloads
// sent to the server encoded with their registered codec.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().contains(type.id())) {
            throw new IllegalArgumentException("Cannot register a receiver for unregistered payload " + type.id());
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return RECEIVERS.keySet();
    }

    @SuppressWarnings("unchecked")
    public static void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        var typeAndCodec = PayloadTypeRegistry.serverboundPlay().get(id);
        if (typeAndCodec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for serverbound play");
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null) {
            throw new IllegalStateException("Cannot send packets when not in game");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), minecraft.getConnection().registryAccess());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) typeAndCodec.codec()).encode(buffer, payload);
        minecraft.getConnection().sendPayload(id, buffer);
    }

    /** Host side: a payload from the server, decoded with its registered codec and handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier id, RegistryFriendlyByteBuf buffer) {
        var typeAndCodec = PayloadTypeRegistry.clientboundPlay().get(id);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        // A payload with no registered codec or no receiver is dropped here without any error.
        if (typeAndCodec == null || handler == null) {
            return;
        }
        CustomPacketPayload payload = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) typeAndCodec.codec()).decode(buffer);
        Minecraft minecraft = Minecraft.getInstance();
        // The handler runs at once on the thread that called receive, unlike Fabric API, which
        // runs play receivers on the client thread; this context also has no response sender.
        handler.receive(payload, new Context() {
            @Override public Minecraft client() { return minecraft; }
            @Override public LocalPlayer player() { return minecraft.player; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }

    private ClientPlayNetworking() {
    }
}
