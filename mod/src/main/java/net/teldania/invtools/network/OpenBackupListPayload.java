/*
 * Describes the server-to-client message that lists a player's backups in one category.
 */
package net.teldania.invtools.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.invtools.backup.BackupId;

/** Lightweight catalog of backup identifiers and timestamps for one target player. */
public record OpenBackupListPayload(String targetName, String category, List<OpenBackupListPayload.Entry> backups)
        implements CustomPacketPayload {

    /**
     * The id is capped at BackupId.MAX_LENGTH. The timestamp is a variable-length long, so small
     * values take fewer bytes.
     */
    public record Entry(String id, long timestamp) {
        public static final StreamCodec<FriendlyByteBuf, Entry> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.stringUtf8(BackupId.MAX_LENGTH), Entry::id, ByteBufCodecs.VAR_LONG,
                        Entry::timestamp, Entry::new);
    }

    public static final Type<OpenBackupListPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_backup_list"));
    /**
     * The wire order is target name, category, then the entries. The two strings use the codec's
     * default length limit, and the list is written as a count followed by each Entry in order.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenBackupListPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenBackupListPayload::targetName,
                    ByteBufCodecs.STRING_UTF8, OpenBackupListPayload::category,
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), OpenBackupListPayload::backups,
                    OpenBackupListPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
