/*
 * Panel for one target player, offering inventory viewing and rollback categories. Each of the two
 * action buttons sends a GuiActionPayload carrying targetName and its GuiAction through
 * requestNavigation, and a third button closes the screen. buildContent records the y positions of
 * the headings and the divider, which renderContent then uses.
 */
package net.teldania.invtools.client.screen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.GuiAction;
import net.teldania.invtools.network.GuiActionPayload;

public class MainGuiScreen extends InvToolsScreen {
	private static final int BUTTON_WIDTH = 200;
	private static final int CLOSE_WIDTH = 160;
	private static final int BUTTON_HEIGHT = 20;
	private static final int ROW_SPACING = 28;
	private static final int LINE_HEIGHT = 10;
	private static final int TITLE_GAP = 6;
	private static final int DESCRIPTION_GAP = 18;
	private static final int DIVIDER_TOP_GAP = 14;
	private static final int DIVIDER_BOTTOM_GAP = 22;

	private final String targetName;
	private int inventoryTitleY;
	private int inventorySubtitleY;
	private int backupsTitleY;
	private int backupsSubtitleY;
	private int secondDividerY;

	public MainGuiScreen(String targetName) {
		super(styledTitle("gui.invtools.main.title", targetName));
		this.targetName = targetName;
		this.panelWidth = 260;
	}

	/**
	 * Fixed at one row, and used only in the panel height sum.
	 */
	private int inventoryRows() {
		return 1;
	}

	@Override
	protected int computePanelHeight() {
		// LINE_HEIGHT + TITLE_GAP matches the 16-pixel title-to-subtitle step in buildContent.
		// Each term in the total mirrors a y advance there, so both must change together.
		int sectionIntroduction = LINE_HEIGHT + TITLE_GAP + LINE_HEIGHT * 2 + DESCRIPTION_GAP;
		return 24 + 16 + sectionIntroduction + inventoryRows() * ROW_SPACING
				+ DIVIDER_TOP_GAP + DIVIDER_BOTTOM_GAP + sectionIntroduction + ROW_SPACING + DESCRIPTION_GAP
				+ BUTTON_HEIGHT + DESCRIPTION_GAP + LINE_HEIGHT;
	}

	@Override
	protected void buildContent() {
		int centerX = left + panelWidth / 2;
		int y = contentTop();

		this.inventoryTitleY = y;
		y += 16;
		this.inventorySubtitleY = y;

		y += LINE_HEIGHT * 2 + DESCRIPTION_GAP;
		addActionButton(centerX, y, "gui.invtools.main.inventory",
				GuiAction.VIEW_INVENTORY);
		y += ROW_SPACING;

		// The divider sits DIVIDER_TOP_GAP below the inventory row, and the backups section starts
		// DIVIDER_BOTTOM_GAP below the divider.
		this.secondDividerY = y + DIVIDER_TOP_GAP;
		y = secondDividerY + DIVIDER_BOTTOM_GAP;
		this.backupsTitleY = y;
		y += 16;
		this.backupsSubtitleY = y;

		y += LINE_HEIGHT * 2 + DESCRIPTION_GAP;
		addActionButton(centerX, y, "gui.invtools.main.rollback",
				GuiAction.OPEN_ROLLBACK_CATEGORIES);
		// DESCRIPTION_GAP is added after the rollback row to separate the close button.
		y += ROW_SPACING + DESCRIPTION_GAP;

		addRenderableWidget(PanelButton.action(centerX - CLOSE_WIDTH / 2, y, CLOSE_WIDTH, BUTTON_HEIGHT,
				Component.translatable("gui.invtools.common.close"),
				button -> closeCompletely()));

	}

	/**
	 * Each button captures its own action, so a click sends targetName with that action only.
	 */
	private void addActionButton(int centerX, int y, String translationKey, GuiAction action) {
		addRenderableWidget(PanelButton.of(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT,
				Component.translatable(translationKey),
				button -> requestNavigation(() -> ClientPlayNetworking.send(new GuiActionPayload(targetName, action)))));
	}

	@Override
	protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int centerX = left + panelWidth / 2;
		graphics.centeredText(font, sectionTitle("gui.invtools.main.inventory_title"), centerX, inventoryTitleY, 0xFFFFFFFF);
		graphics.centeredText(font, Component.translatable("gui.invtools.main.inventory_subtitle_first"),
				centerX, inventorySubtitleY, 0xFFAAAAAA);
		graphics.centeredText(font, Component.translatable("gui.invtools.main.inventory_subtitle_second"),
				centerX, inventorySubtitleY + LINE_HEIGHT, 0xFFAAAAAA);
		drawDivider(graphics, secondDividerY);
		graphics.centeredText(font, sectionTitle("gui.invtools.main.backups_title"), centerX, backupsTitleY, 0xFFFFFFFF);
		graphics.centeredText(font, Component.translatable("gui.invtools.main.backups_subtitle_first"),
				centerX, backupsSubtitleY, 0xFFAAAAAA);
		graphics.centeredText(font, Component.translatable("gui.invtools.main.backups_subtitle_second"),
				centerX, backupsSubtitleY + LINE_HEIGHT, 0xFFAAAAAA);
	}
}
