// Stand-in for Minecraft's experience packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Minecraft types it as Packet<ClientGamePacketListener>, not Packet<Object>.
 */
public record ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel)
        implements Packet<Object> {
}
