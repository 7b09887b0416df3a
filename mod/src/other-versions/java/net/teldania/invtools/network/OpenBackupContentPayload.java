/*
 * Describes a server-to-client message that carries one backup's owner, category, id and
 * timestamp, plus a saved location, to open the backup content screen.
 */
package net.teldania.invtools.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Metadata and saved location of one backup, used to open its content view. */
public record OpenBackupContentPayload(
    String targetName,
    String category,
    String backupId,
    long timestamp,
    OpenBackupContentPayload.Location location
) implements CustomPacketPayload {

    public static final Type<OpenBackupContentPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_backup_content"));

    /**
     * present marks whether a location exists. The dimension and all three coordinates are still
     * written when it is false, so the receiver must check present before using them.
     */
    public record Location(
        boolean present,
        String dimension,
        double x,
        double y,
        double z
    ) {
        /**
         * Wire order is present, dimension, x, y, z. Coordinates are full doubles.
         */
        public static final StreamCodec<FriendlyByteBuf, Location> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, Location::present,
            ByteBufCodecs.STRING_UTF8, Location::dimension,
            ByteBufCodecs.DOUBLE, Location::x,
            ByteBufCodecs.DOUBLE, Location::y,
            ByteBufCodecs.DOUBLE, Location::z,
            Location::new
        );
    }

    /**
     * The backup id is capped at 40, the same limit as GuiActionPayload's backup id field. The
     * timestamp is a variable-length long, and the Location record follows inline after it.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenBackupContentPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OpenBackupContentPayload::targetName,
            ByteBufCodecs.STRING_UTF8, OpenBackupContentPayload::category,
            ByteBufCodecs.stringUtf8(40), OpenBackupContentPayload::backupId,
            ByteBufCodecs.VAR_LONG, OpenBackupContentPayload::timestamp,
            Location.STREAM_CODEC, OpenBackupContentPayload::location,
            OpenBackupContentPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
