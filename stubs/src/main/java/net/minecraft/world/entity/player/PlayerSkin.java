// Stand-in for Minecraft's PlayerSkin: only the skin's name, nothing is rendered.
package net.minecraft.world.entity.player;

public record PlayerSkin(String name) {
}
