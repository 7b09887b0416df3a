/*
 * Container screen for a RemoteInventoryMenu. It fills the image area with a flat background and
 * draws a two-tone square behind every slot in the menu. The labels layer is replaced so that only
 * the container title is drawn.
 */
package net.teldania.invtools.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.teldania.invtools.client.widget.ResponsiveContainerScreen;
import net.teldania.invtools.menu.RemoteInventoryMenu;

public class RemoteInventoryScreen extends ResponsiveContainerScreen<RemoteInventoryMenu> {
	public RemoteInventoryScreen(RemoteInventoryMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, 188, 224);
	}

	@Override
	protected void extractContainerBackground(GuiGraphicsExtractor guiGraphics, float partialTick, int mouseX, int mouseY) {
		guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF101214);
		for (Slot slot : menu.slots) {
			// Slot positions are relative to the image, and the -1 offset lets an 18-pixel frame
			// surround the slot's 16-pixel item area.
			int slotX = leftPos + slot.x - 1;
			int slotY = topPos + slot.y - 1;
			guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF8B8B8B);
			// The inner fill is inset by 1 pixel on each side, leaving a 1-pixel border of the
			// outer colour.
			guiGraphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF373737);
		}
	}

	protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
		drawContainerTitle(guiGraphics);
	}
}
