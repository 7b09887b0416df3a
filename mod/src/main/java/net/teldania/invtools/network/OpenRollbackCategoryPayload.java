/*
 * Carries one target name from server to client to open the rollback category screen. The id uses
 * the invtools namespace, and ClientCompatibility requires the client to accept this type.
 */
package net.teldania.invtools.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Opens the rollback category selector for the supplied target. */
public record OpenRollbackCategoryPayload(String targetName) implements CustomPacketPayload {
    public static final Type<OpenRollbackCategoryPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("invtools", "open_rollback_category"));
    /**
     * The target name is the only field, with the string codec's default length limit.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenRollbackCategoryPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenRollbackCategoryPayload::targetName,
                    OpenRollbackCategoryPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
