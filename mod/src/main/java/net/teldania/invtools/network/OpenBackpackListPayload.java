/*
 * Carries a target name and a list of backpack names as a custom network payload under the
 * invtools:open_backpack_list type. The codec writes the two fields in declaration order, the name
 * first as a UTF-8 string and then the backpack names as a count-prefixed list of strings. It
 * rebuilds the record through its constructor, so the codec's field order must match on both
 * sides.
 */
package net.teldania.invtools.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenBackpackListPayload(
        String targetName,
        List<String> backpackNames
) implements CustomPacketPayload {
    public static final Type<OpenBackpackListPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_backpack_list"));

    public static final StreamCodec<FriendlyByteBuf, OpenBackpackListPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OpenBackpackListPayload::targetName,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), OpenBackpackListPayload::backpackNames,
            OpenBackpackListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
