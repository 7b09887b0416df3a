// Stand-in for Minecraft's DamageSource: the cause of a death, by name.
package net.minecraft.world.damagesource;

public record DamageSource(String name) {
}
