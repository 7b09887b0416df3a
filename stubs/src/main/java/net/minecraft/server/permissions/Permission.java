// Stand-in for Minecraft's Permission: a vanilla permission level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
