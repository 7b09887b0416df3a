/*
 * Confirmation dialog before a rollback action. It shows a wrapped warning description and offers
 * Cancel, which returns to the parent screen, and Confirm, which sends a RollbackActionPayload and
 * closes the whole screen stack. Both the panel height and the button row depend on how many lines
 * the description wraps to. Those lines are recomputed with the same width in computePanelHeight,
 * buildContent and renderContent.
 */
package net.teldania.invtools.client.screen;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.RollbackAction;
import net.teldania.invtools.network.RollbackActionPayload;

public class ConfirmRestoreScreen extends InvToolsScreen {
    private static final int BUTTON_WIDTH = 100;
    private static final int BUTTON_HEIGHT = 20;
    private static final int LINE_HEIGHT = 10;
    private static final int BUTTON_GAP = 10;

    private final Component description;
    private final Screen parent;
    private final String targetName;
    private final String category;
    private final String backupId;
    private final RollbackAction confirmAction;
    private final int actionData;

    /**
     * Convenience form for actions that need no extra data; actionData defaults to 0.
     */
    public ConfirmRestoreScreen(Screen parent, Component description, String targetName, String category,
                                String backupId, RollbackAction confirmAction) {
        this(parent, description, targetName, category, backupId, confirmAction, 0);
    }

    public ConfirmRestoreScreen(Screen parent, Component description, String targetName, String category,
                                String backupId, RollbackAction confirmAction, int actionData) {
        super(styledTitle("gui.invtools.confirm.title"));
        this.parent = parent;
        this.description = description;
        this.targetName = targetName;
        this.category = category;
        this.backupId = backupId;
        this.confirmAction = confirmAction;
        this.actionData = actionData;
        this.panelWidth = 240;
        // Stores the parent for InvToolsScreen's own navigation as well as keeping it here for
        // Cancel.
        this.setParent(parent);
    }

    /**
     * Wraps at panelWidth - 14, which is 226px for the 240px panel. renderContent must use the
     * same width, or the text will not fit the space reserved for it.
     */
    private int descriptionLines() {
        return this.font.split(this.description, this.panelWidth - 14).size();
    }

    @Override
    protected boolean showHeaderBackButton() {
        return false;
    }

    @Override
    protected int computePanelHeight() {
        // 40px base, plus 10px per description line, plus the button gap and button, plus the
        // bottom margin. A 3-line description gives 40 + 30 + 18 + 20 + 28 = 136.
        return 40 + descriptionLines() * LINE_HEIGHT + (BUTTON_HEIGHT - 2) + 20
                + (BUTTON_HEIGHT - 2 + 10);
    }

    @Override
    protected void buildContent() {
        int centerX = this.left + this.panelWidth / 2;
        // The button row starts just below the last description line.
        int y = contentTop() + descriptionLines() * LINE_HEIGHT + (BUTTON_HEIGHT - 2);
        // The two buttons sit either side of centre with a 10px gap: Cancel ends 5px left of
        // centre and Confirm starts 5px right of it.
        addRenderableWidget(PanelButton.secondary(centerX - BUTTON_WIDTH - BUTTON_GAP / 2, y, BUTTON_WIDTH,
                BUTTON_HEIGHT, Component.translatable("gui.cancel"), b -> this.minecraft.gui.setScreen(this.parent)));
        addRenderableWidget(PanelButton.danger(centerX + BUTTON_GAP / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.invtools.confirm.confirm"), b -> {
            // The payload is sent before closing. Closing completely, rather than returning to the
            // parent, avoids showing lists the rollback may have made stale.
            ClientPlayNetworking.send(new RollbackActionPayload(targetName, category, backupId,
                    confirmAction, actionData));
            closeCompletely();
        }));
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = this.left + this.panelWidth / 2;
        List<FormattedCharSequence> lines =
                this.font.split(this.description, this.panelWidth - 14);
        int y = contentTop();
        for (FormattedCharSequence line : lines) {
            graphics.centeredText(this.font, line, centerX, y, COLOR_WARN);
            y += LINE_HEIGHT;
        }
    }
}
