/*
 * Carries what a client needs to show one backup's contents: target, category, id, timestamp, a
 * flags record and a saved location, under invtools:open_backup_content. The outer codec chains
 * each field's codec in declaration order, and Flags and Location supply their own nested codecs.
 * Changing either nested record therefore changes the wire format of the whole payload.
 */
package net.teldania.invtools.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.invtools.backup.BackupId;

public record OpenBackupContentPayload(
        String targetName,
        String category,
        String backupId,
        long timestamp,
        Flags flags,
        Location location
) implements CustomPacketPayload {
    public static final Type<OpenBackupContentPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_backup_content"));

    public static final StreamCodec<FriendlyByteBuf, OpenBackupContentPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OpenBackupContentPayload::targetName,
            ByteBufCodecs.STRING_UTF8, OpenBackupContentPayload::category,
            ByteBufCodecs.stringUtf8(BackupId.MAX_LENGTH), OpenBackupContentPayload::backupId,
            ByteBufCodecs.VAR_LONG, OpenBackupContentPayload::timestamp,
            Flags.STREAM_CODEC, OpenBackupContentPayload::flags,
            Location.STREAM_CODEC, OpenBackupContentPayload::location,
            OpenBackupContentPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wraps the trinkets flag in its own record, sent as a single boolean.
     */
    public record Flags(boolean hasTrinkets) {
        public static final StreamCodec<FriendlyByteBuf, Flags> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Flags::hasTrinkets,
                Flags::new
        );
    }

    /**
     * present is sent as an ordinary field, and the other four fields are encoded whether or not
     * it is true, so an absent location still needs a dimension string and coordinates to be sent.
     */
    public record Location(boolean present, String dimension, double x, double y, double z) {
        public static final StreamCodec<FriendlyByteBuf, Location> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Location::present,
                ByteBufCodecs.STRING_UTF8, Location::dimension,
                ByteBufCodecs.DOUBLE, Location::x,
                ByteBufCodecs.DOUBLE, Location::y,
                ByteBufCodecs.DOUBLE, Location::z,
                Location::new
        );
    }
}
