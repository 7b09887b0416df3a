/*
 * Carries a rollback request from client to server as a custom packet: target player name, backup
 * category, backup id, requested action and an integer index. The codec writes the three strings
 * with length caps, then the action as its enum ordinal in a VarInt, then the index as a VarInt.
 * Decoding reads the fields in the same order and turns an out-of-range ordinal into INVALID
 * instead of throwing, leaving the rejection to request validation.
 */
package net.teldania.invtools.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RollbackActionPayload(
        String targetName,
        String category,
        String backupId,
        RollbackAction action,
        int index
) implements CustomPacketPayload {
    /**
     * These caps are enforced by stringUtf8 on both encode and decode, so an over-long string
     * fails in the codec before any validation runs.
     */
    private static final int MAX_PLAYER_NAME_LENGTH = 64;
    private static final int MAX_CATEGORY_LENGTH = 24;
    private static final int MAX_BACKUP_ID_LENGTH = 40;

    public static final Type<RollbackActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("invtools", "rollback_action"));

    public static final StreamCodec<FriendlyByteBuf, RollbackActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(MAX_PLAYER_NAME_LENGTH), RollbackActionPayload::targetName,
            ByteBufCodecs.stringUtf8(MAX_CATEGORY_LENGTH), RollbackActionPayload::category,
            ByteBufCodecs.stringUtf8(MAX_BACKUP_ID_LENGTH), RollbackActionPayload::backupId,
            ByteBufCodecs.VAR_INT.map(RollbackActionPayload::decodeAction, Enum::ordinal), RollbackActionPayload::action,
            ByteBufCodecs.VAR_INT, RollbackActionPayload::index,
            RollbackActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static RollbackAction decodeAction(int ordinal) {
        RollbackAction[] values = RollbackAction.values();
        // Example: with seven constants, ordinal 7 or -1 yields INVALID rather than an index
        // error.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : RollbackAction.INVALID;
    }
}
