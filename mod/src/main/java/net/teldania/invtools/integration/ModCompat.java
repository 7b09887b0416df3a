/*
 * Load-time integration flags: trinkets detected by mod id, sophisticated backpacks fixed at
 * false.
 */
package net.teldania.invtools.integration;

import net.fabricmc.loader.api.FabricLoader;

public final class ModCompat {
    public static final boolean TRINKETS_LOADED = FabricLoader.getInstance().isModLoaded("trinkets_updated");
    public static final boolean SOPHISTICATED_BACKPACKS_LOADED = false;

    private ModCompat() {
    }
}
