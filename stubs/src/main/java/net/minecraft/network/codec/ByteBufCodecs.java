// Stand-in for Minecraft's ByteBufCodecs (net.minecraft.network.codec), only the members the mod and its host call.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Codecs here are typed on FriendlyByteBuf, while Minecraft's BOOL, DOUBLE, VAR_INT, VAR_LONG and
 * STRING_UTF8 work on any Netty ByteBuf.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL =
            StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final StreamCodec<FriendlyByteBuf, Double> DOUBLE =
            StreamCodec.of(FriendlyByteBuf::writeDouble, FriendlyByteBuf::readDouble);
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG =
            StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 =
            stringUtf8(FriendlyByteBuf.DEFAULT_MAX_STRING_LENGTH);

    private ByteBufCodecs() {
    }

    public static StreamCodec<FriendlyByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> buffer.writeUtf(value, maxLength),
                buffer -> buffer.readUtf(maxLength));
    }

    public static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buffer, values) -> {
            buffer.writeVarInt(values.size());
            for (V value : values) {
                element.encode(buffer, value);
            }
        }, buffer -> {
            int count = buffer.readVarInt();
            if (count < 0) {
                throw new IllegalStateException("Negative list size " + count);
            }
            List<V> values = new ArrayList<>(Math.min(count, buffer.readableBytes()));
            for (int i = 0; i < count; i++) {
                values.add(element.decode(buffer));
            }
            return values;
        });
    }
}
