/*
 * Lays out and draws the entry panel for one target player. buildContent places the buttons top to
 * bottom and stores the y of each title, subtitle and the divider in fields, which renderContent
 * then reads to draw the text around those buttons. computePanelHeight adds up the same vertical
 * steps, so the panel fits the content whether or not the trinkets row is shown. Each action
 * button sends a GuiActionPayload naming the target player through requestNavigation. The close
 * button calls closeCompletely instead.
 */
package net.teldania.invtools.client.screen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.GuiAction;
import net.teldania.invtools.network.GuiActionPayload;

/**
 * Entry screen for a target player: an inventory section with one or two view buttons, a backups
 * section leading to rollback categories, and close.
 */
public class MainGuiScreen extends InvToolsScreen {
    /**
     * On the 260-wide panel a 200-wide button leaves 30 pixels on each side.
     */
    private static final int BUTTON_WIDTH = 200;
    private static final int CLOSE_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_SPACING = 28;
    private static final int LINE_HEIGHT = 10;
    private static final int TITLE_GAP = 6;
    private static final int DESCRIPTION_GAP = 18;
    /**
     * The divider sits 14 pixels below the row step, which is 22 pixels below the bottom of the
     * last 20-high button.
     */
    private static final int DIVIDER_TOP_GAP = 14;
    /**
     * Space from the divider down to the backups section title.
     */
    private static final int DIVIDER_BOTTOM_GAP = 22;

    /**
     * Used for the title and sent with every action, so the server knows which player the action
     * is about.
     */
    private final String targetName;
    private final boolean trinkets;
    /**
     * These y positions are set only in buildContent and stay at zero until it has run.
     */
    private int inventoryTitleY;
    private int inventorySubtitleY;
    private int backupsTitleY;
    private int backupsSubtitleY;
    private int secondDividerY;

    public MainGuiScreen(String targetName, boolean trinkets) {
        super(styledTitle("gui.invtools.main.title", targetName));
        this.targetName = targetName;
        this.trinkets = trinkets;
        this.panelWidth = 260;
    }

    private int inventoryRows() {
        // The trinkets button adds a second row only when trinkets is set.
        return 1 + (trinkets ? 1 : 0);
    }

    @Override
    protected int computePanelHeight() {
        // Title line, gap, two subtitle lines and the gap before the buttons: 10 + 6 + 20 + 18 =
        // 54.
        int sectionIntroduction = LINE_HEIGHT + TITLE_GAP + 2 * LINE_HEIGHT + DESCRIPTION_GAP;
        // Each term mirrors a y step in buildContent, so change both together. With trinkets: 40 +
        // 54 + 56 + 14 + 22 + 54 + 28 + 18 + 20 + 18 + 10 = 334; without, 306.
        return 40
                + sectionIntroduction
                + inventoryRows() * ROW_SPACING
                + DIVIDER_TOP_GAP
                + DIVIDER_BOTTOM_GAP
                + sectionIntroduction
                + ROW_SPACING
                + 18
                + BUTTON_HEIGHT
                + 18
                + 10;
    }

    @Override
    protected void buildContent() {
        // Horizontal middle of the panel, e.g. left + 130 for the 260-wide panel.
        int centerX = left + panelWidth / 2;
        int y = contentTop();

        inventoryTitleY = y;
        y += LINE_HEIGHT + TITLE_GAP;
        inventorySubtitleY = y;
        // Moves past both subtitle lines, so the first button's top is 10 + 6 + 20 + 18 = 54
        // pixels below the section title.
        y += 2 * LINE_HEIGHT + DESCRIPTION_GAP;

        addActionButton(centerX, y, "gui.invtools.main.inventory", GuiAction.VIEW_INVENTORY);
        y += ROW_SPACING;
        // Without trinkets everything below moves up by one row, matching inventoryRows().
        if (trinkets) {
            addActionButton(centerX, y, "gui.invtools.main.trinkets", GuiAction.VIEW_TRINKETS);
            y += ROW_SPACING;
        }

        // y already points one full row below the last button, so the divider follows the trinkets
        // row only when that row exists.
        secondDividerY = y + DIVIDER_TOP_GAP;
        y = secondDividerY + DIVIDER_BOTTOM_GAP;

        backupsTitleY = y;
        y += LINE_HEIGHT + TITLE_GAP;
        backupsSubtitleY = y;
        y += 2 * LINE_HEIGHT + DESCRIPTION_GAP;

        addActionButton(centerX, y, "gui.invtools.main.rollback", GuiAction.OPEN_ROLLBACK_CATEGORIES);
        // An extra 18 pixels separates the close button from the rollback button.
        y += ROW_SPACING + 18;

        // The close button is narrower than the 200-wide action buttons and is centred the same
        // way.
        addRenderableWidget(PanelButton.action(
                centerX - CLOSE_WIDTH / 2,
                y,
                CLOSE_WIDTH,
                BUTTON_HEIGHT,
                Component.translatable("gui.invtools.common.close"),
                button -> closeCompletely()));
    }

    /**
     * Clicks send the action for targetName to the server through requestNavigation rather than
     * opening a screen locally.
     */
    private void addActionButton(int centerX, int y, String key, GuiAction action) {
        // Centred on centerX, so x = centerX - 100.
        addRenderableWidget(PanelButton.of(
                centerX - BUTTON_WIDTH / 2,
                y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.translatable(key),
                button -> requestNavigation(() -> ClientPlayNetworking.send(new GuiActionPayload(targetName, action)))));
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Computed again on every frame from left, the same way buildContent computes it.
        int centerX = left + panelWidth / 2;

        graphics.centeredText(font, sectionTitle("gui.invtools.main.inventory_title"), centerX, inventoryTitleY, COLOR_TEXT);
        graphics.centeredText(font,
                Component.translatable("gui.invtools.main.inventory_subtitle_first"),
                centerX,
                inventorySubtitleY,
                COLOR_SUBTEXT);
        // The second subtitle line uses the second of the two line heights that buildContent
        // reserved after inventorySubtitleY.
        graphics.centeredText(font,
                Component.translatable("gui.invtools.main.inventory_subtitle_second"),
                centerX,
                inventorySubtitleY + LINE_HEIGHT,
                COLOR_SUBTEXT);

        // Drawn at the y that buildContent stored, so it moves up by one row when trinkets are
        // absent.
        drawDivider(graphics, secondDividerY);
        graphics.centeredText(font, sectionTitle("gui.invtools.main.backups_title"), centerX, backupsTitleY, COLOR_TEXT);
        graphics.centeredText(font,
                Component.translatable("gui.invtools.main.backups_subtitle_first"),
                centerX,
                backupsSubtitleY,
                COLOR_SUBTEXT);
        graphics.centeredText(font,
                Component.translatable("gui.invtools.main.backups_subtitle_second"),
                centerX,
                backupsSubtitleY + LINE_HEIGHT,
                COLOR_SUBTEXT);
    }
}
