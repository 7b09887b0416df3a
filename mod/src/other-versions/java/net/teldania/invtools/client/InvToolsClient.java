/*
 * Fabric client initializer that first registers the menu screens, then the client payload
 * handling.
 */
package net.teldania.invtools.client;

import net.fabricmc.api.ClientModInitializer;
import net.teldania.invtools.network.ModPayloads;

public final class InvToolsClient implements ClientModInitializer {
    public void onInitializeClient() {
        ClientSetup.registerScreens();
        ModPayloads.registerClient();
    }
}
