package net.teldania.invtools.client.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The flat button of all InvTools screens: a fill, a one-pixel border and a centred label, coloured
 * from the {@link InvToolsScreen} palette by the button's role.
 *
 * A left click on an active button runs its action. An inactive button is drawn dimmed and
 * ignores clicks; {@link #active} is public so screens can lock and unlock buttons.
 */
public class PanelButton extends AbstractWidget {
    private final OnPress onPress;
    private final int fillColor;
    private final int borderColor;
    private final int labelColor;

    private PanelButton(int x, int y, int width, int height, Component label, OnPress onPress,
                        int fillColor, int borderColor, int labelColor) {
        super(x, y, width, height, label);
        this.onPress = onPress;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.labelColor = labelColor;
    }

    /** A list entry or choice: header fill, accent border, white label. */
    public static PanelButton of(int x, int y, int width, int height, Component label, OnPress onPress) {
        return new PanelButton(x, y, width, height, label, onPress,
                InvToolsScreen.COLOR_HEADER, InvToolsScreen.COLOR_BORDER, InvToolsScreen.COLOR_TEXT);
    }

    /** The screen's closing action: filled with the accent colour. */
    public static PanelButton action(int x, int y, int width, int height, Component label, OnPress onPress) {
        return new PanelButton(x, y, width, height, label, onPress,
                InvToolsScreen.COLOR_BORDER, InvToolsScreen.COLOR_TITLE, InvToolsScreen.COLOR_TEXT);
    }

    /** Navigation (back, previous, next, cancel): background fill, grey border and label. */
    public static PanelButton secondary(int x, int y, int width, int height, Component label, OnPress onPress) {
        return new PanelButton(x, y, width, height, label, onPress,
                InvToolsScreen.COLOR_BACKGROUND, InvToolsScreen.COLOR_SUBTEXT, InvToolsScreen.COLOR_SUBTEXT);
    }

    /** An action that changes a player's data: warning border and label. */
    public static PanelButton danger(int x, int y, int width, int height, Component label, OnPress onPress) {
        return new PanelButton(x, y, width, height, label, onPress,
                InvToolsScreen.COLOR_BACKGROUND, InvToolsScreen.COLOR_WARN, InvToolsScreen.COLOR_WARN);
    }

    /**
     * A toggle: a selected tab is drawn like a header with a title-coloured border, an unselected
     * one like a secondary button with a white label. Screens rebuild their tabs when one toggles.
     */
    public static PanelButton tab(int x, int y, int width, int height, Component label, OnPress onPress,
                                  boolean selected) {
        return selected
                ? new PanelButton(x, y, width, height, label, onPress,
                        InvToolsScreen.COLOR_HEADER, InvToolsScreen.COLOR_TITLE, InvToolsScreen.COLOR_TITLE)
                : new PanelButton(x, y, width, height, label, onPress,
                        InvToolsScreen.COLOR_BACKGROUND, InvToolsScreen.COLOR_SUBTEXT, InvToolsScreen.COLOR_TEXT);
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        // AbstractWidget only calls this for a left click on an active button.
        onPress.onPress(this);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Inactive buttons keep their shape but lose their colours; a hovered active button gets
        // a white border.
        int fill = active ? fillColor : InvToolsScreen.COLOR_BACKGROUND;
        int border = !active ? InvToolsScreen.COLOR_HEADER
                : isMouseOver(mouseX, mouseY) ? InvToolsScreen.COLOR_TEXT : borderColor;
        int label = active ? labelColor : InvToolsScreen.COLOR_SUBTEXT;
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), fill);
        graphics.outline(getX(), getY(), getWidth(), getHeight(), border);
        // (height - 8) / 2 centres an 8px line: 6 for a 20px button.
        graphics.centeredText(Minecraft.getInstance().font, getMessage(),
                getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, label);
    }

    /** Receives the button that was pressed. */
    @FunctionalInterface
    public interface OnPress {
        void onPress(PanelButton button);
    }
}
