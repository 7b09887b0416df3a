/*
 * Shows a panel for one target player with a bold section title, two centered subtitle lines, five
 * category buttons and a close button. Each category button sends a GuiActionPayload asking the
 * server to open the backup list for that category. It goes through requestNavigation, so the
 * panel stays locked until the reply arrives or the lock times out. computePanelHeight and
 * buildContent must step through the same row heights in the same order. buildContent also stores
 * the y values of the text rows, which renderContent draws at on each frame.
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
 * Presents the five rollback categories as buttons. Clicking a category asks the server to
 * open the backup list for that category.
 *
 * The rendered content is centered (using centered text), and the close button is aligned
 * to {@code panelLeft + panelWidth / 2} to match the panel center.
 */
public class RollbackCategoryScreen extends InvToolsScreen {

    private static final int BUTTON_WIDTH = 200;
    private static final int CLOSE_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Each 20-pixel button sits in a 28-pixel row, leaving an 8-pixel gap beneath it.
     */
    private static final int ROW_SPACING = 28;
    private static final int CATEGORY_ROWS = 5;
    private static final int LINE_HEIGHT = 10;
    private static final int TITLE_GAP = 6;
    private static final int INTRO_BOTTOM_GAP = 22;

    private final String targetName;

    private int sectionTitleY;
    private int sectionSubtitleY;

    public RollbackCategoryScreen(String targetName) {
        // The target name is passed as a bold argument to the translated title, so the translation
        // decides where it appears.
        super(styledTitle("gui.invtools.rollback.title", targetName));
        this.targetName = targetName;
        // Set before init runs, because init hands panelWidth to the layout fit; 260 leaves 30
        // pixels on each side of the 200-wide category buttons.
        this.panelWidth = 260;
    }

    @Override
    protected int computePanelHeight() {
        // Each term mirrors a y step in buildContent; with the current constants the total is 22 +
        // 18 + 16 + 42 + 140 + 38 + 18 + 10 = 304.
        int sectionTitleHeight = LINE_HEIGHT + TITLE_GAP;
        // Two subtitle lines, then a gap above the first button. The second line is drawn at
        // sectionSubtitleY + LINE_HEIGHT.
        int sectionSubtitleHeight = LINE_HEIGHT + LINE_HEIGHT + INTRO_BOTTOM_GAP;
        int categoryButtonsHeight = CATEGORY_ROWS * ROW_SPACING;
        int closeHeight = BLOCK_GAP + BUTTON_HEIGHT;
        return HEADER_HEIGHT + CONTENT_MARGIN_TOP
                + sectionTitleHeight + sectionSubtitleHeight
                + categoryButtonsHeight + closeHeight
                + CONTENT_MARGIN_BOTTOM + FOOTER_HEIGHT;
    }

    @Override
    protected void buildContent() {
        int centerX = left + panelWidth / 2;
        int y = contentTop();

        // Recomputed on every init, so the text follows the panel after a resize.
        sectionTitleY = y;
        y += LINE_HEIGHT + TITLE_GAP;
        sectionSubtitleY = y;
        y += LINE_HEIGHT + LINE_HEIGHT + INTRO_BOTTOM_GAP;

        addCategoryButton(centerX, y, Component.translatable("gui.invtools.rollback.deaths"), "death");
        y += ROW_SPACING;
        addCategoryButton(centerX, y, Component.translatable("gui.invtools.rollback.entries"), "entry");
        y += ROW_SPACING;
        addCategoryButton(centerX, y, Component.translatable("gui.invtools.rollback.exits"), "exit");
        y += ROW_SPACING;
        addCategoryButton(centerX, y, Component.translatable("gui.invtools.rollback.world_changes"), "changeworld");
        y += ROW_SPACING;
        addCategoryButton(centerX, y, Component.translatable("gui.invtools.rollback.pre_restore"), "prerestore");
        y += ROW_SPACING;
        // y already points one row past the fifth button, so the close button sits 8 + 18 = 26
        // pixels below that button's bottom edge.
        y += BLOCK_GAP;

        addRenderableWidget(PanelButton.action(centerX - CLOSE_WIDTH / 2, y, CLOSE_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.invtools.common.close"), b -> closeCompletely()));
    }

    private void addCategoryButton(int centerX, int y, Component label, String commandCategory) {
        // A click while a request is pending does nothing, because requestNavigation returns early
        // and every PanelButton child is already disabled.
        addRenderableWidget(PanelButton.of(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT, label,
                b -> requestNavigation(() -> ClientPlayNetworking.send(new GuiActionPayload(targetName, commandCategory, "", GuiAction.OPEN_BACKUP_LIST, 0)))));
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = left + panelWidth / 2;

        graphics.centeredText(font, sectionTitle("gui.invtools.rollback.section_title"), centerX, sectionTitleY, COLOR_TEXT);
        graphics.centeredText(font, Component.translatable("gui.invtools.rollback.section_subtitle_first"), centerX, sectionSubtitleY, COLOR_SUBTEXT);
        // computePanelHeight reserves this second line.
        graphics.centeredText(font, Component.translatable("gui.invtools.rollback.section_subtitle_second"), centerX, sectionSubtitleY + LINE_HEIGHT, COLOR_SUBTEXT);
    }
}
