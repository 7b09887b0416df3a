/*
 * Carries a backup's target, category, id and the names of the backpacks it holds, under
 * invtools:open_backup_backpack_list, encoded field by field in declaration order with the names
 * as a list.
 */
package net.teldania.invtools.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.invtools.backup.BackupId;

public record OpenBackupBackpackListPayload(
        String targetName,
        String category,
        String backupId,
        List<String> backpackNames
) implements CustomPacketPayload {
    public static final Type<OpenBackupBackpackListPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_backup_backpack_list"));

    public static final StreamCodec<FriendlyByteBuf, OpenBackupBackpackListPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OpenBackupBackpackListPayload::targetName,
            ByteBufCodecs.STRING_UTF8, OpenBackupBackpackListPayload::category,
            ByteBufCodecs.stringUtf8(BackupId.MAX_LENGTH), OpenBackupBackpackListPayload::backupId,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), OpenBackupBackpackListPayload::backpackNames,
            OpenBackupBackpackListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
