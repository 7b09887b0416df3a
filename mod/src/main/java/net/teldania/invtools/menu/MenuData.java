/*
 * Holds the slot counts sent when a menu is opened, so the receiving side can build a menu with a
 * matching slot layout; each count is written as a VarInt.
 */
package net.teldania.invtools.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class MenuData {
    private MenuData() {
    }

    public record Size(int slots) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Size> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            Size::slots,
            Size::new
        );
    }

    public record DualSize(int storageSlots, int upgradeSlots) {
        /**
         * The storage count is written before the upgrade count and read back in the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DualSize> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            DualSize::storageSlots,
            ByteBufCodecs.VAR_INT,
            DualSize::upgradeSlots,
            DualSize::new
        );
    }
}
