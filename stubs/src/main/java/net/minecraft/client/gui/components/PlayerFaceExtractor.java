// Stand-in for Minecraft's PlayerFaceExtractor: records a player's face drawn at a position.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerFaceExtractor {
    public static void extractRenderState(GuiGraphicsExtractor graphics, PlayerSkin skin, int x, int y, int size) {
        graphics.record(GuiGraphicsExtractor.Kind.FACE, skin.name(), x, y, size, size, 0, true);
    }

    private PlayerFaceExtractor() {
    }
}
