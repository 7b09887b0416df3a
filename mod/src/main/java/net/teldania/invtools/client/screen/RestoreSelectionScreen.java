/*
 * Lets the user pick which parts of a backup to restore (player inventory, trinkets only when
 * hasTrinkets is set, and experience) before handing off to a confirmation screen. The choice
 * lives in one int bit mask. Each option button flips its bit and rebuilds every widget, so
 * checkbox markers and the continue button's active state are always recomputed from the mask.
 * buildContent also records the y positions that renderContent later uses for the heading text, so
 * rendering depends on a build having run first. Continue opens ConfirmRestoreScreen with the mask
 * and a comma-joined list of the chosen labels.
 */
package net.teldania.invtools.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.RestoreSelection;
import net.teldania.invtools.network.RollbackAction;

public class RestoreSelectionScreen extends InvToolsScreen {
    private static final int BUTTON_WIDTH = 220;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_SPACING = 28;
    private static final int LINE_HEIGHT = 10;
    private static final int TITLE_GAP = 6;
    private static final int INTRO_GAP = 18;
    private final Screen parent;
    private final String targetName;
    private final String category;
    private final String backupId;
    private final boolean hasTrinkets;
    /**
     * Starts at 0 with no sections chosen, and changes only through the XOR in each option's click
     * handler.
     */
    private int selection;
    /**
     * Set by buildContent and read by renderContent, which keeps the drawn heading aligned with
     * the laid-out widgets.
     */
    private int sectionTitleY;
    private int sectionSubtitleY;

    public RestoreSelectionScreen(
            Screen parent,
            String targetName,
            String category,
            String backupId,
            boolean hasTrinkets
    ) {
        super(styledTitle("gui.invtools.restore_selection.title"));
        this.parent = parent;
        this.targetName = targetName;
        this.category = category;
        this.backupId = backupId;
        this.hasTrinkets = hasTrinkets;
        this.panelWidth = 280;
        setParent(parent);
    }

    /**
     * Inventory and experience are always offered; trinkets add a third row.
     */
    private int optionCount() {
        return 2 + (hasTrinkets ? 1 : 0);
    }

    @Override
    protected int computePanelHeight() {
        // One title line plus two subtitle lines, with their gaps, matching the steps buildContent
        // takes before the first option: 30 + 6 + 18 = 54.
        int introduction = LINE_HEIGHT * 3 + TITLE_GAP + INTRO_GAP;
        // Worked example without trinkets: 40 + 54 + 2*28 + 18 + 20 + 18 + 10 = 216; with trinkets
        // a third row makes it 244.
        return 40 + introduction + optionCount() * ROW_SPACING + INTRO_GAP + BUTTON_HEIGHT + INTRO_GAP + 10;
    }

    @Override
    protected void buildContent() {
        int centerX = left + panelWidth / 2;
        int y = contentTop();
        sectionTitleY = y;
        y += LINE_HEIGHT + TITLE_GAP;
        sectionSubtitleY = y;
        // Skips the two subtitle lines that renderContent draws at sectionSubtitleY and
        // sectionSubtitleY + LINE_HEIGHT.
        y += LINE_HEIGHT * 2 + INTRO_GAP;

        y = addOption(centerX, y, RestoreSelection.INVENTORY, "gui.invtools.backup.player_inventory");
        // Without trinkets the row is not added at all, so the trinkets bit can never be set from
        // this screen.
        if (hasTrinkets) {
            y = addOption(centerX, y, RestoreSelection.TRINKETS, "gui.invtools.backup.trinkets");
        }
        y = addOption(centerX, y, RestoreSelection.EXPERIENCE, "gui.invtools.backup.experience");

        y += INTRO_GAP;
        PanelButton restore = PanelButton.danger(
                centerX - BUTTON_WIDTH / 2,
                y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.translatable("gui.invtools.restore_selection.continue"),
                button -> openConfirmation()
        );
        // Re-evaluated on every rebuild, so toggling an option enables or disables continue right
        // away.
        restore.active = RestoreSelection.isValid(selection);
        addRenderableWidget(restore);
    }

    /**
     * Adds one toggle row for a section bit, marked checked or unchecked from the current mask,
     * and returns the y for the next row.
     */
    private int addOption(int centerX, int y, int section, String labelKey) {
        boolean selected = RestoreSelection.contains(selection, section);
        Component marker = Component.literal(selected ? "☑ " : "☐ ")
                .append(Component.translatable(labelKey));
        addRenderableWidget(PanelButton.tab(
                centerX - BUTTON_WIDTH / 2,
                y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                marker,
                button -> {
                    // selection is a bit mask; each section is one bit
                    selection ^= section;
                    // Rebuilding runs buildContent again, so this row's marker and selected state,
                    // and the continue button, pick up the new mask.
                    rebuildWidgets();
                },
                selected
        ));
        return y + ROW_SPACING;
    }

    private void openConfirmation() {
        // Guards again here as well as through the button's active flag, so an invalid mask never
        // reaches the confirmation screen.
        if (!RestoreSelection.isValid(selection)) {
            return;
        }
        // Passes this screen as the parent, so backing out of the confirmation returns here with
        // the selection intact.
        minecraft.gui.setScreen(new ConfirmRestoreScreen(
                this,
                Component.translatable("gui.invtools.confirm.selection_warning", targetName, selectedSectionsText()),
                targetName,
                category,
                backupId,
                RollbackAction.RESTORE_SELECTION,
                selection
        ));
    }

    /**
     * Lists the chosen sections in a fixed order (inventory, trinkets, experience) and joins them,
     * e.g. two chosen labels become "A, B"; no sections gives an empty string.
     */
    private String selectedSectionsText() {
        List<String> labels = new ArrayList<>();
        addSelectedLabel(labels, RestoreSelection.INVENTORY, "gui.invtools.backup.player_inventory");
        addSelectedLabel(labels, RestoreSelection.TRINKETS, "gui.invtools.backup.trinkets");
        addSelectedLabel(labels, RestoreSelection.EXPERIENCE, "gui.invtools.backup.experience");
        return String.join(", ", labels);
    }

    /**
     * Resolves the translation to plain text now, because the result is embedded as a string
     * argument in the warning message.
     */
    private void addSelectedLabel(List<String> labels, int section, String key) {
        if (RestoreSelection.contains(selection, section)) {
            labels.add(Component.translatable(key).getString());
        }
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = left + panelWidth / 2;
        graphics.centeredText(font, sectionTitle("gui.invtools.restore_selection.section_title"), centerX, sectionTitleY, COLOR_TEXT);
        graphics.centeredText(font, Component.translatable("gui.invtools.restore_selection.subtitle_first"), centerX, sectionSubtitleY, COLOR_SUBTEXT);
        graphics.centeredText(font, Component.translatable("gui.invtools.restore_selection.subtitle_second"), centerX, sectionSubtitleY + LINE_HEIGHT, COLOR_SUBTEXT);
    }
}
