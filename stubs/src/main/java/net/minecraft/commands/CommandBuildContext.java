// Stand-in for Minecraft's CommandBuildContext: registry access handed to command registration.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
