/*
 * Carries a target name and a trinkets flag under invtools:open_main_gui, encoded in that order as
 * a UTF-8 string and then a boolean.
 */
package net.teldania.invtools.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenMainGuiPayload(String targetName, boolean trinkets) implements CustomPacketPayload {
    public static final Type<OpenMainGuiPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_main_gui"));

    public static final StreamCodec<FriendlyByteBuf, OpenMainGuiPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OpenMainGuiPayload::targetName,
            ByteBufCodecs.BOOL, OpenMainGuiPayload::trinkets,
            OpenMainGuiPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
