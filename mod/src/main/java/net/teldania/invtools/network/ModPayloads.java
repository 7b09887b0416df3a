/*
 * Sets up every networking registration in one call. registerCommon gives each payload type its
 * codec for the direction it travels, then attaches server handlers for the two client-to-server
 * types. Those handlers are InvCommand.handleGuiAction and handleRollbackAction.
 */
package net.teldania.invtools.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.teldania.invtools.command.InvCommand;

public final class ModPayloads {
    public static void registerCommon() {
        // The capability payload is registered for both the configuration and the play phase. The
        // five Open payloads are registered for play only.
        PayloadTypeRegistry.clientboundConfiguration()
                .register(ClientCapabilityPayload.TYPE, ClientCapabilityPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(ClientCapabilityPayload.TYPE, ClientCapabilityPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(GuiActionPayload.TYPE, GuiActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(RollbackActionPayload.TYPE, RollbackActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(OpenMainGuiPayload.TYPE, OpenMainGuiPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(OpenPlayerListPayload.TYPE, OpenPlayerListPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(OpenRollbackCategoryPayload.TYPE, OpenRollbackCategoryPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(OpenBackupListPayload.TYPE, OpenBackupListPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(OpenBackupContentPayload.TYPE, OpenBackupContentPayload.STREAM_CODEC);
        // Both receivers are global, so they handle the payload from every player connection; the
        // two types they take were registered as serverbound above.
        ServerPlayNetworking.registerGlobalReceiver(GuiActionPayload.TYPE, InvCommand::handleGuiAction);
        ServerPlayNetworking.registerGlobalReceiver(RollbackActionPayload.TYPE, InvCommand::handleRollbackAction);
    }

    private ModPayloads() {}
}
