/*
 * Detail screen for one backup of a player in a category. It shows the backup's date, optional
 * saved location and file name, then view buttons and a button that opens restore selection.
 * buildContent computes every Y coordinate and adds the buttons; renderContent and
 * isLocationHovered read those stored coordinates, so they depend on buildContent having run. The
 * view buttons send RollbackActionPayload requests naming this backup. A right click on the
 * location text sends a TELEPORT request and closes the screen.
 */
package net.teldania.invtools.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.OpenBackupContentPayload;
import net.teldania.invtools.network.RollbackAction;
import net.teldania.invtools.network.RollbackActionPayload;

public class BackupContentScreen extends InvToolsScreen {
    private static final int BUTTON_WIDTH = 280;
    private static final int RESTORE_WIDTH = 160;
    private static final int CLOSE_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 8;
    private static final int ROW_SPACING = 28;
    private static final int LINE_HEIGHT = 10;
    private static final int TITLE_GAP = 6;
    private static final int SECTION_GAP = 18;
    private static final int INFO_TO_VIEW_HEIGHT = 98;
    private static final int BETWEEN_SECTIONS_HEIGHT = 28;
    private static final int RESTORE_BOTTOM_GAP = 20;

    private final String targetName;
    private final String category;
    private final String backupId;
    private final long timestamp;
    private final boolean hasTrinkets;
    /**
     * Consulted through present() before dimension and coordinates are drawn or hit-tested.
     */
    private final OpenBackupContentPayload.Location location;
    /**
     * Layout Y coordinates, written by buildContent and read during rendering and hit-testing.
     */
    private int infoTitleY;
    private int dateY;
    private int locationDimensionY;
    private int locationCoordinatesY;
    private int fileY;
    private int viewTitleY;
    private int viewSubtitleY;
    private int restoreTitleY;
    private int restoreSubtitleY;
    private int firstDividerY;
    private int secondDividerY;

    public BackupContentScreen(
            String targetName,
            String category,
            String backupId,
            long timestamp,
            boolean hasTrinkets,
            OpenBackupContentPayload.Location location) {
        super(styledTitle("gui.invtools.backup.title", targetName));
        this.targetName = targetName;
        this.category = category;
        this.backupId = backupId;
        this.timestamp = timestamp;
        this.hasTrinkets = hasTrinkets;
        this.location = location;
        // Wider than the 280-pixel button grid, leaving 30 pixels on each side.
        this.panelWidth = 340;
    }

    /**
     * Player inventory is always offered; trinkets add a second button.
     */
    private int viewButtonCount() {
        return 1 + (hasTrinkets ? 1 : 0);
    }

    /**
     * Ceiling division for a two-column grid: 1 gives 1, 2 gives 1, 3 gives 2.
     */
    private static int gridRows(int count) {
        return (count + 1) / 2;
    }

    @Override
    protected int computePanelHeight() {
        // Both possible counts, one or two buttons, fit in one grid row, so viewBlock is 54 + 28 =
        // 82 either way.
        int viewBlock = 54 + gridRows(viewButtonCount()) * ROW_SPACING;
        int restoreBlock = 74;
        // Total is 138 + 82 + 28 + 74 + 20 + 20 + 18 + 10 = 390 in both cases.
        return 138 + viewBlock + BETWEEN_SECTIONS_HEIGHT + restoreBlock + RESTORE_BOTTOM_GAP + BUTTON_HEIGHT + 18 + 10;
    }

    @Override
    protected void buildContent() {
        int centerX = left + panelWidth / 2;
        // Tracing from contentTop as 0: date 18, dimension 36, coordinates 46, file 62, first
        // divider 80, view title 98, subtitle 114, grid 152, second divider 190, restore title
        // 208, restore subtitle 224, restore button 262, close button 302.
        int y = contentTop();

        infoTitleY = y;
        dateY = infoTitleY + SECTION_GAP;
        locationDimensionY = dateY + SECTION_GAP;
        locationCoordinatesY = locationDimensionY + LINE_HEIGHT;
        // The extra 6 pixels separate the file line from the two location lines.
        fileY = locationCoordinatesY + LINE_HEIGHT + 6;
        firstDividerY = fileY + SECTION_GAP;

        y = firstDividerY + SECTION_GAP;
        viewTitleY = y;
        y += LINE_HEIGHT + TITLE_GAP;
        viewSubtitleY = y;
        // Skips the two subtitle lines drawn in renderContent plus a section gap before the grid.
        y += 2 * LINE_HEIGHT + SECTION_GAP;

        List<ViewOption> viewOptions = new ArrayList<>();
        viewOptions.add(new ViewOption("gui.invtools.backup.player_inventory",
                RollbackAction.VIEW_INVENTORY));
        if (hasTrinkets) {
            viewOptions.add(new ViewOption("gui.invtools.backup.trinkets", RollbackAction.VIEW_TRINKETS));
        }
        y = addViewGrid(y, viewOptions);

        // The divider sits one line height below the bottom of the grid.
        secondDividerY = y + LINE_HEIGHT;
        y = secondDividerY + SECTION_GAP;
        restoreTitleY = y;
        y += LINE_HEIGHT + TITLE_GAP;
        restoreSubtitleY = y;
        y += 2 * LINE_HEIGHT + SECTION_GAP;
        addRenderableWidget(PanelButton.of(
                centerX - RESTORE_WIDTH / 2,
                y,
                RESTORE_WIDTH,
                BUTTON_HEIGHT,
                Component.translatable("gui.invtools.backup.configure_restore"),
                button -> minecraft.gui.setScreen(new RestoreSelectionScreen(this, targetName, category, backupId, hasTrinkets))));
        y += RESTORE_BOTTOM_GAP + BUTTON_HEIGHT;
        addRenderableWidget(PanelButton.action(
                centerX - CLOSE_WIDTH / 2,
                y,
                CLOSE_WIDTH,
                BUTTON_HEIGHT,
                Component.translatable("gui.invtools.common.close"),
                button -> closeCompletely()));
    }

    private int addViewGrid(int y, List<ViewOption> options) {
        // Each column is 136 pixels wide, and the grid starts 30 pixels in from the left panel
        // edge. Option 0 sits at startX, and option 1 at startX + 144 in the same row.
        int buttonWidth = (BUTTON_WIDTH - BUTTON_GAP) / 2;
        int startX = left + (panelWidth - BUTTON_WIDTH) / 2;
        for (int i = 0; i < options.size(); i++) {
            ViewOption option = options.get(i);
            int x = startX + (i % 2) * (buttonWidth + BUTTON_GAP);
            int buttonY = y + (i / 2) * ROW_SPACING;
            addRenderableWidget(PanelButton.of(
                    x,
                    buttonY,
                    buttonWidth,
                    BUTTON_HEIGHT,
                    Component.translatable(option.labelKey()),
                    button -> requestNavigation(() -> ClientPlayNetworking.send(new RollbackActionPayload(
                            targetName,
                            category,
                            backupId,
                            option.action(),
                            0)))));
        }
        // Returns the Y just below the last grid row, which buildContent uses to place the second
        // divider.
        return y + gridRows(options.size()) * ROW_SPACING;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a right click (button 1) with a saved location can trigger teleport; any other
        // click falls through to super.
        if (event.button() == 1 && location.present()) {
            // Converts the event position with virtualMouseX/Y before hit-testing against the
            // stored layout coordinates.
            double mouseX = virtualMouseX(event.x());
            double mouseY = virtualMouseY(event.y());
            if (isLocationHovered(mouseX, mouseY)) {
                ClientPlayNetworking.send(new RollbackActionPayload(
                        targetName,
                        category,
                        backupId,
                        RollbackAction.TELEPORT,
                        0));
                closeCompletely();
                // Returns true to consume the click, so super never sees it.
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = left + panelWidth / 2;

        graphics.centeredText(font, sectionTitle("gui.invtools.backup.info_title"), centerX, infoTitleY, COLOR_TEXT);
        graphics.centeredText(font, formatTimestamp(timestamp), centerX, dateY, COLOR_SUBTEXT);

        // Computed once per frame and reused for the underline, the color switch and the tooltip.
        boolean locationHovered = location.present() && isLocationHovered(mouseX, mouseY);
        if (location.present()) {
            var hoverStyle = locationHovered ? ChatFormatting.UNDERLINE : ChatFormatting.RESET;
            Component dimension = Component.literal(location.dimension()).withStyle(hoverStyle);
            Component coordinates = locationCoordinatesLabel().copy().withStyle(hoverStyle);
            int color = locationHovered ? COLOR_TEXT : COLOR_TITLE;
            graphics.centeredText(font, dimension, centerX, locationDimensionY, color);
            graphics.centeredText(font, coordinates, centerX, locationCoordinatesY, color);
        } else {
            // Offset by 5 pixels, so the single fallback line sits in the middle of the space
            // reserved for the two location lines.
            graphics.centeredText(font,
                    Component.translatable("gui.invtools.backup.location_unavailable"),
                    centerX,
                    locationDimensionY + 5,
                    COLOR_SUBTEXT);
        }

        // The backup id plus ".nbt" is drawn at 0.75 scale, smaller than the surrounding text.
        drawScaledCentered(graphics,
                Component.translatable("gui.invtools.backup.file", backupId + ".nbt"),
                centerX,
                fileY,
                0.75f,
                -8550510);

        drawDivider(graphics, firstDividerY);
        graphics.centeredText(font, sectionTitle("gui.invtools.backup.contents_title"), centerX, viewTitleY, COLOR_TEXT);
        graphics.centeredText(font,
                Component.translatable("gui.invtools.backup.contents_subtitle_first"),
                centerX,
                viewSubtitleY,
                COLOR_SUBTEXT);
        graphics.centeredText(font,
                Component.translatable("gui.invtools.backup.contents_subtitle_second"),
                centerX,
                viewSubtitleY + LINE_HEIGHT,
                COLOR_SUBTEXT);

        drawDivider(graphics, secondDividerY);
        graphics.centeredText(font, sectionTitle("gui.invtools.backup.restore_title"), centerX, restoreTitleY, COLOR_TEXT);
        graphics.centeredText(font,
                Component.translatable("gui.invtools.backup.restore_selector_subtitle_first"),
                centerX,
                restoreSubtitleY,
                COLOR_SUBTEXT);
        graphics.centeredText(font,
                Component.translatable("gui.invtools.backup.restore_selector_subtitle_second"),
                centerX,
                restoreSubtitleY + LINE_HEIGHT,
                COLOR_SUBTEXT);

        // The tooltip is requested last, after all panel text has been drawn.
        if (locationHovered) {
            graphics.setTooltipForNextFrame(font, Component.translatable("gui.invtools.backup.teleport_tooltip"), mouseX, mouseY);
        }
    }

    private boolean isLocationHovered(double mouseX, double mouseY) {
        int centerX = left + panelWidth / 2;
        // The hit box is as wide as the wider of the two lines and centered on the panel. Example:
        // widths 80 and 100 give centerX minus 50 to centerX plus 50.
        int width = Math.max(font.width(location.dimension()), font.width(locationCoordinatesLabel()));
        return mouseX >= centerX - width / 2.0
                && mouseX <= centerX + width / 2.0
                && mouseY >= locationDimensionY - 2
                && mouseY <= locationCoordinatesY + LINE_HEIGHT;
    }

    /**
     * Each coordinate is cast to int before being passed to the translation.
     */
    private Component locationCoordinatesLabel() {
        return Component.translatable(
                "gui.invtools.backup.coordinates",
                (int) location.x(),
                (int) location.y(),
                (int) location.z());
    }

    /**
     * Pairs a translation key with the RollbackAction its grid button sends.
     */
    private record ViewOption(String labelKey, RollbackAction action) {
    }

}
