/*
 * Detail view of one backup. It has three sections: info (time, location, file name), contents (a
 * button to view the stored inventory) and restore (a button to the restore selection screen),
 * plus Close. buildContent computes every row position in a single top-to-bottom pass and stores
 * them in fields. renderContent draws text at those positions, and the location hit test uses them
 * too. Right-clicking the shown location sends a teleport request and closes the screen.
 */
package net.teldania.invtools.client.screen;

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
    private static final int VIEW_WIDTH = 136;
    private static final int RESTORE_WIDTH = 160;
    private static final int CLOSE_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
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
    private final OpenBackupContentPayload.Location location;
    /**
     * Y positions written by buildContent. renderContent, mouseClicked and isLocationHovered
     * depend on buildContent having run first.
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

    public BackupContentScreen(String targetName, String category, String backupId, long timestamp, OpenBackupContentPayload.Location location) {
        super(styledTitle("gui.invtools.backup.title", targetName));
        this.targetName = targetName;
        this.category = category;
        this.backupId = backupId;
        this.timestamp = timestamp;
        this.location = location;
        this.panelWidth = 340;
    }

    /**
     * Fixed total of 390px: 138 + 82 + 28 + 74 + 20 + 20 + 18 + 10. It must be kept in step with
     * the offsets in buildContent if those change.
     */
    @Override
    protected int computePanelHeight() {
        int viewBlock = 82;
        int restoreBlock = 74;
        return 138 + viewBlock + BETWEEN_SECTIONS_HEIGHT + restoreBlock + RESTORE_BOTTOM_GAP
                + BUTTON_HEIGHT + SECTION_GAP + LINE_HEIGHT;
    }

    @Override
    protected void buildContent() {
        int centerX = this.left + this.panelWidth / 2;
        // With contentTop() = c, this pass places: date at c+18, dimension at c+36, coordinates at
        // c+46, file at c+62, first divider at c+80, view title at c+98, view subtitle at c+114,
        // view button at c+152. It continues with second divider at c+190, restore title at c+208,
        // restore subtitle at c+224, restore button at c+262 and Close at c+302.
        int y = contentTop();
        infoTitleY = y;
        dateY = infoTitleY + SECTION_GAP;
        locationDimensionY = dateY + LINE_HEIGHT + 8;
        locationCoordinatesY = locationDimensionY + LINE_HEIGHT;
        fileY = locationCoordinatesY + LINE_HEIGHT + 6;
        firstDividerY = fileY + SECTION_GAP;
        y = firstDividerY + SECTION_GAP;
        viewTitleY = y;
        y += TITLE_GAP + LINE_HEIGHT;
        viewSubtitleY = y;
        // Leaves room for the two subtitle lines plus a gap before the button.
        y += LINE_HEIGHT * 2 + SECTION_GAP;
        addRenderableWidget(PanelButton.of(centerX - VIEW_WIDTH / 2, y, VIEW_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.invtools.backup.player_inventory"),
                button -> requestNavigation(() -> ClientPlayNetworking.send(new RollbackActionPayload(
                        targetName, category, backupId, RollbackAction.VIEW_INVENTORY, 0)))));
        y += ROW_SPACING;
        secondDividerY = y + LINE_HEIGHT;
        y = secondDividerY + SECTION_GAP;
        restoreTitleY = y;
        y += TITLE_GAP + LINE_HEIGHT;
        restoreSubtitleY = y;
        y += LINE_HEIGHT * 2 + SECTION_GAP;
        addRenderableWidget(PanelButton.of(centerX - RESTORE_WIDTH / 2, y, RESTORE_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.invtools.backup.configure_restore"),
                button -> this.minecraft.gui.setScreen(new RestoreSelectionScreen(this, this.targetName, this.category, this.backupId))));
        y += RESTORE_BOTTOM_GAP + BUTTON_HEIGHT;
        addRenderableWidget(PanelButton.action(centerX - CLOSE_WIDTH / 2, y, CLOSE_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.invtools.common.close"), button -> closeCompletely()));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a right-click (button 1) on a present location counts. The event position is
        // converted with virtualMouseX/virtualMouseY before the hit test. Returning true consumes
        // the click so the superclass does not also handle it.
        if (event.button() == 1 && location.present() && isLocationHovered(virtualMouseX(event.x()), virtualMouseY(event.y()))) {
            ClientPlayNetworking.send(new RollbackActionPayload(targetName, category, backupId,
                    RollbackAction.TELEPORT, 0));
            closeCompletely();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = this.left + this.panelWidth / 2;
        graphics.centeredText(this.font, sectionTitle("gui.invtools.backup.info_title"),
                centerX, infoTitleY, 0xFFFFFFFF);
        graphics.centeredText(this.font, formatTimestamp(timestamp),
                centerX, dateY, 0xFFAAAAAA);
        // Computed once per frame and reused for the styling and the tooltip.
        boolean locationHovered = location.present() && isLocationHovered(mouseX, mouseY);
        if (location.present()) {
            ChatFormatting hoverStyle = locationHovered ? ChatFormatting.UNDERLINE : ChatFormatting.RESET;
            Component dimension = Component.literal(location.dimension()).withStyle(hoverStyle);
            Component coordinates = locationCoordinatesLabel().copy().withStyle(hoverStyle);
            // Hovered text is underlined and white; otherwise it is plain light blue, which
            // signals it can be clicked.
            int color = locationHovered ? 0xFFFFFFFF : 0xFFBFE3FF;
            graphics.centeredText(this.font, dimension, centerX, locationDimensionY, color);
            graphics.centeredText(this.font, coordinates, centerX, locationCoordinatesY, color);
        } else {
            // Shifted down 5px to sit roughly centred across the two rows the location would take.
            graphics.centeredText(this.font, Component.translatable("gui.invtools.backup.location_unavailable"),
                    centerX, locationDimensionY + 5, 0xFFAAAAAA);
        }
        // The file name is drawn at 75% scale in a muted grey.
        drawScaledCentered(graphics, Component.translatable("gui.invtools.backup.file", backupId + ".nbt"),
                centerX, fileY, 0.75f, 0xFF7D8792);

        drawDivider(graphics, firstDividerY);
        graphics.centeredText(this.font, sectionTitle("gui.invtools.backup.contents_title"),
                centerX, viewTitleY, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.translatable("gui.invtools.backup.contents_subtitle_first"),
                centerX, viewSubtitleY, 0xFFAAAAAA);
        graphics.centeredText(this.font, Component.translatable("gui.invtools.backup.contents_subtitle_second"),
                centerX, viewSubtitleY + LINE_HEIGHT, 0xFFAAAAAA);

        drawDivider(graphics, secondDividerY);
        graphics.centeredText(this.font, sectionTitle("gui.invtools.backup.restore_title"),
                centerX, restoreTitleY, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.translatable("gui.invtools.backup.restore_selector_subtitle_first"),
                centerX, restoreSubtitleY, 0xFFAAAAAA);
        graphics.centeredText(this.font, Component.translatable("gui.invtools.backup.restore_selector_subtitle_second"),
                centerX, restoreSubtitleY + LINE_HEIGHT, 0xFFAAAAAA);
        if (locationHovered) {
            graphics.setTooltipForNextFrame(this.font, Component.translatable("gui.invtools.backup.teleport_tooltip"),
                    mouseX, mouseY);
        }
    }

    /**
     * The hit box is centred and as wide as the wider of the two location lines. It runs from 2px
     * above the dimension row to 10px below the coordinates row. With a 100px-wide coordinates
     * line, it spans centerX - 50 to centerX + 50.
     */
    private boolean isLocationHovered(double mouseX, double mouseY) {
        int centerX = this.left + this.panelWidth / 2;
        int width = Math.max(this.font.width(location.dimension()),
                this.font.width(locationCoordinatesLabel()));
        return mouseX >= centerX - width / 2.0
                && mouseX <= centerX + width / 2.0
                && mouseY >= locationDimensionY - 2
                && mouseY <= locationCoordinatesY + 10;
    }

    /**
     * The casts truncate toward zero, so -3.7 shows as -3, not -4.
     */
    private Component locationCoordinatesLabel() {
        return Component.translatable("gui.invtools.backup.coordinates",
                (int) location.x(), (int) location.y(), (int) location.z());
    }
}
