/*
 * Encodes a navigation request sent from client to server: a target name, a category, a backup id,
 * an action and an integer index.
 */
package net.teldania.invtools.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * GUI navigation request. Unknown action ordinals decode to an invalid action.
 */
public record GuiActionPayload(
    String targetName,
    String category,
    String backupId,
    GuiAction action,
    int index
) implements CustomPacketPayload {
    /**
     * The shorter form for requests that need only a target: category and backupId become empty
     * strings and index becomes 0.
     */
    public GuiActionPayload(String targetName, GuiAction action) {
        this(targetName, "", "", action, 0);
    }

    private static final int MAX_PLAYER_NAME_LENGTH = 64;
    private static final int MAX_CATEGORY_LENGTH = 24;
    private static final int MAX_BACKUP_ID_LENGTH = 40;
    public static final Type<GuiActionPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("invtools", "gui_action"));
    /**
     * Fields go on the wire in this order, and each string is capped at the length given above.
     * The action travels as its GuiAction ordinal, so reordering that enum changes what existing
     * ordinals mean.
     */
    public static final StreamCodec<FriendlyByteBuf, GuiActionPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.stringUtf8(MAX_PLAYER_NAME_LENGTH), GuiActionPayload::targetName,
            ByteBufCodecs.stringUtf8(MAX_CATEGORY_LENGTH), GuiActionPayload::category,
            ByteBufCodecs.stringUtf8(MAX_BACKUP_ID_LENGTH), GuiActionPayload::backupId,
            ByteBufCodecs.VAR_INT.map(GuiActionPayload::decodeAction, Enum::ordinal), GuiActionPayload::action,
            ByteBufCodecs.VAR_INT, GuiActionPayload::index,
            GuiActionPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * With six GuiAction constants, ordinals 0–5 map directly; for example, 6 or -1 decodes to
     * INVALID rather than throwing.
     */
    private static GuiAction decodeAction(int ordinal) {
        GuiAction[] values = GuiAction.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : GuiAction.INVALID;
    }
}
