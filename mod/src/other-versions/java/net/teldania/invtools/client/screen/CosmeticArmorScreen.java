/*
 * Draws a fixed 188x144 dark panel for a CosmeticArmorMenu, with a framed square behind every slot
 * the menu defines. The container title is its only text. Slot layout comes entirely from the
 * menu.
 */
package net.teldania.invtools.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.teldania.invtools.client.widget.ResponsiveContainerScreen;
import net.teldania.invtools.menu.CosmeticArmorMenu;

public class CosmeticArmorScreen extends ResponsiveContainerScreen<CosmeticArmorMenu> {
    public CosmeticArmorScreen(CosmeticArmorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 188;
        this.imageHeight = 144;
    }

    @Override
    @SuppressWarnings("null")
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF101214);
        for (Slot slot : menu.slots) {
            // Slot positions are the top-left of the 16x16 item area, so moving back 1 pixel
            // centres the 18x18 frame on it.
            int sx = leftPos + slot.x - 1;
            int sy = topPos + slot.y - 1;
            guiGraphics.fill(sx, sy, sx + 18, sy + 18, 0xFF8B8B8B);
            // The darker 16x16 fill leaves a 1-pixel lighter border visible on each side.
            guiGraphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF373737);
        }
    }

    @Override
    @SuppressWarnings("null")
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Drawing only the title leaves out the default player inventory label.
        drawContainerTitle(guiGraphics);
    }
}
