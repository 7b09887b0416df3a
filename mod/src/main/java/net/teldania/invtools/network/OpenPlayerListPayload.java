/*
 * Describes a server-to-client message that carries player names for the selector screen.
 */
package net.teldania.invtools.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the GUI player selector. */
public record OpenPlayerListPayload(List<String> playerNames) implements CustomPacketPayload {
    public static final Type<OpenPlayerListPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_player_list"));
    /**
     * Written as a count followed by each name. No maximum entry count is passed to list(), and
     * each name has only the string codec's default length limit.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenPlayerListPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
                    OpenPlayerListPayload::playerNames, OpenPlayerListPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
