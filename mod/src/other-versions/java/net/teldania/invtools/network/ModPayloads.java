/*
 * Registers the mod's payload types and their receivers with Fabric networking. registerCommon
 * declares two serverbound and five clientbound types with their codecs and sends both serverbound
 * types to InvCommand handlers. registerClient attaches a ClientSetup handler to each of the five
 * clientbound types.
 */
package net.teldania.invtools.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.teldania.invtools.client.ClientSetup;
import net.teldania.invtools.command.InvCommand;

public final class ModPayloads {
    private ModPayloads() {}

    /**
     * Types are registered before any receiver is bound, since Fabric needs a registered type
     * before a receiver can use it.
     */
    public static void registerCommon() {
        PayloadTypeRegistry.serverboundPlay().register(GuiActionPayload.TYPE, GuiActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RollbackActionPayload.TYPE, RollbackActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenMainGuiPayload.TYPE, OpenMainGuiPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenPlayerListPayload.TYPE, OpenPlayerListPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenRollbackCategoryPayload.TYPE, OpenRollbackCategoryPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenBackupListPayload.TYPE, OpenBackupListPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenBackupContentPayload.TYPE, OpenBackupContentPayload.STREAM_CODEC);
        // Both serverbound receivers are global, so they apply to every connected player.
        ServerPlayNetworking.registerGlobalReceiver(GuiActionPayload.TYPE, InvCommand::handleGuiAction);
        ServerPlayNetworking.registerGlobalReceiver(RollbackActionPayload.TYPE, InvCommand::handleRollbackAction);
    }

    /**
     * Each handler goes through client().execute, which runs it on the client's main thread where
     * screens can be opened.
     */
    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenMainGuiPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientSetup.handleOpenMainGui(payload)));
        ClientPlayNetworking.registerGlobalReceiver(OpenPlayerListPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientSetup.handleOpenPlayerList(payload)));
        ClientPlayNetworking.registerGlobalReceiver(OpenRollbackCategoryPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientSetup.handleOpenRollbackCategory(payload)));
        ClientPlayNetworking.registerGlobalReceiver(OpenBackupListPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientSetup.handleOpenBackupList(payload)));
        ClientPlayNetworking.registerGlobalReceiver(OpenBackupContentPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientSetup.handleOpenBackupContent(payload)));
    }
}
