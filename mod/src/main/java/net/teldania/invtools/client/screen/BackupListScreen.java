/*
 * Lists one player's backups in one category, seven per page, as buttons labelled with their
 * timestamps. Clicking a backup asks the server, through a GuiActionPayload, to open that backup's
 * content. The page field is shared by computePanelHeight, buildContent and renderContent. Every
 * change to page is followed by rebuildWidgets, so the layout and panel height are recomputed.
 * buildContent records the y positions of the empty-list message and the page indicator, and
 * renderContent reads them to place text.
 */
package net.teldania.invtools.client.screen;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.GuiAction;
import net.teldania.invtools.network.GuiActionPayload;
import net.teldania.invtools.network.OpenBackupListPayload;

public class BackupListScreen extends InvToolsScreen {
    private static final int PAGE_SIZE = 7;
    private static final int BUTTON_WIDTH = 200;
    private static final int CLOSE_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_SPACING = 24;
    private static final int SUBTITLE_HEIGHT = 10;

    private final String targetName;
    private final String category;
    private final List<OpenBackupListPayload.Entry> backups;
    private int page;

    /**
     * Set in buildContent and read in renderContent, so they are only meaningful after widgets are
     * built.
     */
    private int emptyMessageY;
    private int paginationY;

    /**
     * Maps the server's category string to a title translation key. Any unrecognised value falls
     * back to the unknown title rather than failing.
     */
    static String categoryTitleKey(String category) {
        return switch (category) {
            case "death" -> "gui.invtools.backup_list.deaths_title";
            case "entry" -> "gui.invtools.backup_list.entries_title";
            case "exit" -> "gui.invtools.backup_list.exits_title";
            case "changeworld" -> "gui.invtools.backup_list.world_changes_title";
            case "prerestore" -> "gui.invtools.backup_list.pre_restore_title";
            default -> "gui.invtools.backup_list.unknown_title";
        };
    }

    public BackupListScreen(String targetName, String category, List<OpenBackupListPayload.Entry> backups) {
        super(styledTitle(categoryTitleKey(category), targetName));
        this.targetName = targetName;
        this.category = category;
        this.backups = backups;
        this.panelWidth = 260;
    }

    /**
     * Always at least 1, even with no backups. For example, 15 backups gives ceil(15/7) = 3 pages.
     */
    private int totalPages() {
        return Math.max(1, (int) Math.ceil(backups.size() / (double) PAGE_SIZE));
    }

    /**
     * Clamps page into range before slicing, so a list that shrank cannot leave it past the end.
     * An empty list counts as one row, which is room for the empty message. With 15 backups on
     * page 2, start is 14 and end is 15, so there is 1 row.
     */
    private int rowsInPage() {
        int totalPages = totalPages();
        page = Math.min(page, totalPages - 1);
        if (backups.isEmpty()) {
            return 1;
        }
        int startIndex = page * PAGE_SIZE;
        int endIndex = Math.min(startIndex + PAGE_SIZE, backups.size());
        return endIndex - startIndex;
    }

    @Override
    protected int computePanelHeight() {
        // The navigation row is only reserved when there is more than one page, matching
        // buildContent.
        int navRows = totalPages() > 1 ? 1 : 0;
        return 68
                + rowsInPage() * ROW_SPACING
                + navRows * ROW_SPACING
                + (BUTTON_HEIGHT - 2) + 20 + (BUTTON_HEIGHT - 2 + 10);
    }

    @Override
    protected void buildContent() {
        int centerX = this.left + this.panelWidth / 2;
        int totalPages = totalPages();
        page = Math.min(page, totalPages - 1);

        // Skips the "latest" subtitle line drawn at contentTop() plus an 18px gap.
        int y = contentTop() + SUBTITLE_HEIGHT + 18;

        if (backups.isEmpty()) {
            emptyMessageY = y + 8;
            y += ROW_SPACING;
        } else {
            int startIndex = page * PAGE_SIZE;
            int endIndex = Math.min(startIndex + PAGE_SIZE, backups.size());
            for (int i = startIndex; i < endIndex; i++) {
                OpenBackupListPayload.Entry backup = backups.get(i);
                String label = formatTimestamp(backup.timestamp());
                // Each button captures its own backup entry. The send is wrapped in
                // requestNavigation, and the content screen only opens when the server replies.
                addRenderableWidget(PanelButton.of(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                        Component.literal(label), b -> requestNavigation(() -> ClientPlayNetworking.send(
                                new GuiActionPayload(targetName, category, backup.id(),
                                        GuiAction.OPEN_BACKUP_CONTENT, 0)))));
                y += ROW_SPACING;
            }
        }

        if (totalPages > 1) {
            paginationY = y;
            PanelButton previous = PanelButton.secondary(centerX - BUTTON_WIDTH / 2, y, 66, BUTTON_HEIGHT,
                    Component.translatable("gui.invtools.navigation.previous"), b -> {
                        // Previous is disabled on page 0 and Next on the last page, so page stays
                        // in range. rebuildWidgets re-runs buildContent for the new page.
                        page--;
                        rebuildWidgets();
                    });
            previous.active = page > 0;
            addRenderableWidget(previous);
            PanelButton next = PanelButton.secondary(centerX + BUTTON_WIDTH / 2 - 66, y, 66, BUTTON_HEIGHT,
                    Component.translatable("gui.invtools.navigation.next"), b -> {
                        page++;
                        rebuildWidgets();
                    });
            next.active = page < totalPages - 1;
            addRenderableWidget(next);
            y += ROW_SPACING;
        }
        // Gap between the list or pagination row and the Close button.
        y += BUTTON_HEIGHT - 2;
        addRenderableWidget(PanelButton.action(centerX - CLOSE_WIDTH / 2, y, CLOSE_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.invtools.common.close"), b -> closeCompletely()));
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = this.left + this.panelWidth / 2;
        graphics.centeredText(this.font, Component.translatable("gui.invtools.backup_list.latest"),
                centerX, contentTop(), COLOR_SUBTEXT);
        if (backups.isEmpty()) {
            graphics.centeredText(this.font, Component.translatable("gui.invtools.backup_list.empty"),
                    centerX, emptyMessageY, COLOR_TEXT);
        }
        // The indicator is 1-based, for example "2 / 3", and is drawn 6px into the pagination row
        // so it sits between the two buttons.
        if (totalPages() > 1) {
            graphics.centeredText(this.font,
                    Component.translatable("gui.invtools.navigation.page", page + 1, totalPages()),
                    centerX, paginationY + 6, COLOR_SUBTEXT);
        }
    }
}
