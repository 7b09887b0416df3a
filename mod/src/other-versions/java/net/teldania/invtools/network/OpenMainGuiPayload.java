/*
 * Carries one target name from server to client to open the main navigation screen.
 */
package net.teldania.invtools.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the main navigation menu for one target player. */
public record OpenMainGuiPayload(String targetName) implements CustomPacketPayload {
    public static final Type<OpenMainGuiPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_main_gui"));
    /**
     * The target name is the only field, with the string codec's default length limit;
     * ClientCompatibility requires the client to accept this type.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenMainGuiPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenMainGuiPayload::targetName,
                    OpenMainGuiPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
