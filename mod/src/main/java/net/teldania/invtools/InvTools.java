/*
 * Fabric entry point that, on initialization, logs a loading message and then registers menu
 * types, common network payloads, command events, backup event hooks and permission events, in
 * that fixed order, all through static register calls.
 */
package net.teldania.invtools;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.teldania.invtools.backup.BackupEvents;
import net.teldania.invtools.command.InvCommand;
import net.teldania.invtools.menu.ModMenuTypes;
import net.teldania.invtools.network.ModPayloads;
import net.teldania.invtools.permission.PermissionUtil;

import org.slf4j.Logger;

public final class InvTools implements ModInitializer {
    public static final String MODID = "invtools";
    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        LOGGER.info("INVTOOLS loading on Fabric...");
        ModMenuTypes.register();
        ModPayloads.registerCommon();
        InvCommand.registerEvents();
        BackupEvents.register();
        PermissionUtil.registerEvents();
    }
}
