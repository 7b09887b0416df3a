/*
 * Client entry point: registers the menu screen factories, then the payload receivers.
 */
package net.teldania.invtools.client;

import net.fabricmc.api.ClientModInitializer;

public final class InvToolsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientSetup.registerScreens();
        ClientPayloads.register();
    }
}
