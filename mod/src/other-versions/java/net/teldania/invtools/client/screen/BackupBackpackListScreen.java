/*
 * Shows a paged list of the backpacks saved in one backup of a target player. The layout and
 * paging logic match the live backpack list. Clicking an entry sends a RollbackActionPayload
 * carrying the target, category, backup id and the backpack's 1-based position. buildContent lays
 * out the current page and records the y positions for the empty message and the page label.
 * renderContent draws those texts, so it relies on buildContent having run for the current page.
 */
package net.teldania.invtools.client.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.RollbackAction;
import net.teldania.invtools.network.RollbackActionPayload;

/** Lists the backpacks stored in a backup of a target player. */
public class BackupBackpackListScreen extends InvToolsScreen {
    private static final int PAGE_SIZE = 7;
    private static final int BUTTON_WIDTH = 200;
    private static final int CLOSE_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_SPACING = 24;
    private static final int SUBTITLE_HEIGHT = 10;

    /**
     * Target, category and backupId are passed through unchanged in every OPEN_BACKPACK request so
     * the server can find the backup.
     */
    private final String targetName;
    private final String category;
    private final String backupId;
    private final List<String> backpackNames;
    private int page;
    private int emptyMessageY;
    private int paginationY;

    public BackupBackpackListScreen(String targetName, String category, String backupId, List<String> backpackNames) {
        super(InvToolsScreen.styledTitle("gui.invtools.backpack.title", targetName));
        this.targetName = targetName;
        this.category = category;
        this.backupId = backupId;
        this.backpackNames = backpackNames;
        this.panelWidth = 260;
    }

    /**
     * When the list is empty, one row is kept for the empty message. Otherwise it counts the
     * entries on the current page: 10 names give 7 on page 0 and 3 on page 1.
     */
    private int rows() {
        if (backpackNames.isEmpty()) {
            return 1;
        }
        int start = page * PAGE_SIZE;
        return Math.min(PAGE_SIZE, backpackNames.size() - start);
    }

    /**
     * Rounds up and never returns less than 1, so an empty list is one page and 15 names make 3.
     */
    private int totalPages() {
        return Math.max(1, (int) Math.ceil(backpackNames.size() / (double) PAGE_SIZE));
    }

    /**
     * Follows the same spacing as buildContent. For 3 rows with paging: 68 + 72 + 24 + 18 + 20 +
     * 18 + 10 = 230.
     */
    @Override
    protected int computePanelHeight() {
        return 68
                + rows() * ROW_SPACING
                + (totalPages() > 1 ? ROW_SPACING : 0)
                + 18
                + BUTTON_HEIGHT
                + 18
                + SUBTITLE_HEIGHT;
    }

    @Override
    protected void buildContent() {
        int cx = left + panelWidth / 2;
        int y = contentTop() + SUBTITLE_HEIGHT + 18;

        if (backpackNames.isEmpty()) {
            // The offset of 8 centres the empty message in the row it takes up.
            emptyMessageY = y + 8;
            y += ROW_SPACING;
        } else {
            int start = page * PAGE_SIZE;
            int end = Math.min(start + PAGE_SIZE, backpackNames.size());
            for (int i = start; i < end; i++) {
                // The position sent is list index plus one, captured per button so later page
                // changes do not affect it.
                int stashIndex = i + 1;
                Component label = Component.translatable("gui.invtools.backpack.list_entry", stashIndex,
                        backpackNames.get(i));
                addRenderableWidget(PanelButton.of(cx - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT, label,
                        b -> requestNavigation(() -> PacketDistributor.sendToServer(
                                new RollbackActionPayload(targetName, category, backupId,
                                        RollbackAction.OPEN_BACKPACK, stashIndex)))));
                y += ROW_SPACING;
            }
        }

        // The page row is added only when there are several pages, as in computePanelHeight.
        if (totalPages() > 1) {
            paginationY = y;
            addPageButtons(cx, y);
            y += ROW_SPACING;
        }

        // A gap of 18 separates the list or page row from the Close button.
        y += 18;
        addRenderableWidget(PanelButton.action(cx - CLOSE_WIDTH / 2, y, CLOSE_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.invtools.common.close"), b -> closeCompletely()));
    }

    /**
     * Previous aligns with the left edge of the entry buttons and Next with their right edge.
     */
    private void addPageButtons(int cx, int y) {
        int previousBtnWidth = 66;
        int nextBtnWidth = 66;

        PanelButton prev = PanelButton.secondary(cx - BUTTON_WIDTH / 2, y, previousBtnWidth,
                BUTTON_HEIGHT, Component.translatable("gui.invtools.navigation.previous"),
                b -> {
                    page--;
                    rebuildWidgets();
                });
        // Both buttons are disabled at the ends so page stays between 0 and totalPages() - 1.
        prev.active = page > 0;
        addRenderableWidget(prev);

        PanelButton next = PanelButton.secondary(cx + BUTTON_WIDTH / 2 - nextBtnWidth, y, nextBtnWidth,
                BUTTON_HEIGHT, Component.translatable("gui.invtools.navigation.next"),
                b -> {
                    page++;
                    rebuildWidgets();
                });
        next.active = page < totalPages() - 1;
        addRenderableWidget(next);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = left + panelWidth / 2;
        // The subtitle and empty text use backup-specific translation keys, while the title reuses
        // the live backpack title.
        graphics.drawCenteredString(font, Component.translatable("gui.invtools.backup_backpack.select"),
                cx, contentTop(), 0xFFAAAAAA);

        if (backpackNames.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("gui.invtools.backup_backpack.empty"),
                    cx, emptyMessageY, 0xFFFFFFFF);
        }

        if (totalPages() > 1) {
            // The current page is shown 1-based next to the total, in the row recorded as
            // paginationY.
            graphics.drawCenteredString(font,
                    Component.translatable("gui.invtools.navigation.page", page + 1, totalPages()),
                    cx, paginationY + 6, 0xFFAAAAAA);
        }
    }
}
