/*
 * Read-only container screen for a backed-up inventory. It paints a dark panel with a framed cell
 * behind every menu slot and draws only the container title.
 */
package net.teldania.invtools.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.teldania.invtools.client.widget.ResponsiveContainerScreen;
import net.teldania.invtools.menu.BackupInventoryMenu;

public class BackupInventoryScreen extends ResponsiveContainerScreen<BackupInventoryMenu> {
    public BackupInventoryScreen(BackupInventoryMenu menu, Inventory playerInventory, Component title) {
        // Fixed image size of 188 by 224, which leftPos/topPos centring in the superclass is based
        // on.
        super(menu, playerInventory, title, 188, 224);
    }

    @Override
    protected void extractContainerBackground(GuiGraphicsExtractor guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF101214);
        for (Slot slot : menu.slots) {
            // Slot coordinates mark the 16px item corner, so the cell starts 1px up and left to
            // fit an 18px frame: a light 1px border around a dark 16px interior.
            int slotX = leftPos + slot.x - 1;
            int slotY = topPos + slot.y - 1;
            guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF8B8B8B);
            guiGraphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF373737);
        }
    }

    /**
     * Draws only the title, so no player-inventory label is rendered.
     */
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        drawContainerTitle(guiGraphics);
    }
}
