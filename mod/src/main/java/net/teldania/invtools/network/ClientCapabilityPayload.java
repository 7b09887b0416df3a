/*
 * Defines a data-free payload type. A client that registers it, along with the other GUI payloads,
 * counts as compatible for the server's GUI checks.
 */
package net.teldania.invtools.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Marker payload whose registration on a client shows it can open the stripped screens. */
public record ClientCapabilityPayload() implements CustomPacketPayload {
    public static final Type<ClientCapabilityPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "stripped_client_v1"));
    /**
     * The unit codec writes no bytes and always decodes to the same empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientCapabilityPayload> STREAM_CODEC =
            StreamCodec.unit(new ClientCapabilityPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
