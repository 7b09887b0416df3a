/*
 * Wires the server-to-client payloads to client-side handling. The capability payload gets empty
 * receivers in both the configuration and play phases. Each "open" payload is handed off to the
 * client main thread and then passed to the matching ClientSetup handler, which builds and shows a
 * screen. register() must run during client initialisation, before any of these packets can
 * arrive.
 */
package net.teldania.invtools.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.teldania.invtools.network.ClientCapabilityPayload;
import net.teldania.invtools.network.OpenBackupContentPayload;
import net.teldania.invtools.network.OpenBackupListPayload;
import net.teldania.invtools.network.OpenMainGuiPayload;
import net.teldania.invtools.network.OpenPlayerListPayload;
import net.teldania.invtools.network.OpenRollbackCategoryPayload;

public final class ClientPayloads {
    public static void register() {
        // The receivers do nothing with the payload. Registering them still makes Fabric report
        // the channel as accepted, which matters in both the configuration and play phases.
        ClientConfigurationNetworking.registerGlobalReceiver(ClientCapabilityPayload.TYPE, (payload, context) -> {});
        ClientPlayNetworking.registerGlobalReceiver(ClientCapabilityPayload.TYPE, (payload, context) -> {});
        // Receivers run off the render thread, so screen changes are queued with execute() to run
        // on the client thread.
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

    /**
     * Static-only holder, so it cannot be instantiated.
     */
    private ClientPayloads() {}
}
