/*
 * Draws every panel screen at a fixed virtual size and lets ResponsivePanelLayout scale and center
 * it in the real window. init asks the subclass for its height, fits the layout, adds the header
 * back button when there is a parent, then calls buildContent. extractRenderState pushes the
 * matching translate-and-scale and draws the chrome, the widgets, renderContent and the footer
 * line, while each mouse handler maps physical coordinates back into virtual ones.
 * requestNavigation disables the panel's buttons and swallows input until restoreNavigationState
 * runs, either from the tick timeout or when a child screen returns here as its parent.
 */
package net.teldania.invtools.client.widget;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Base class for all InvTools GUI screens. Provides a unified visual shell:
 * a panel with a thin border, a header holding a centered title that shrinks to fit,
 * a footer band, and a credit line below the panel.
 *
 * Subclasses add their widgets in {@link #buildContent} and draw their own content in
 * {@link #renderContent}.
 */
public abstract class InvToolsScreen extends Screen {
    protected static final int COLOR_BACKGROUND = 0xFF17191C;
    protected static final int COLOR_HEADER = 0xFF1F2733;
    protected static final int COLOR_BORDER = 0xFF4FA8E0;
    protected static final int COLOR_TITLE = 0xFFBFE3FF;
    protected static final int COLOR_SUBTEXT = 0xFFAAAAAA;
    protected static final int COLOR_WARN = 0xFFFFAA00;
    protected static final int COLOR_TEXT = 0xFFFFFFFF;
    protected static final String ICON = "⛨ ";
    private static final String WATERMARK = "Example Studio © 2026";
    private static final int WATERMARK_GAP = 6;
    private static final int HEADER_SIDE_MARGIN = 7;
    private static final int HEADER_BACK_WIDTH = 58;
    private static final int HEADER_ELEMENT_GAP = 7;
    /**
     * A request that gets no answer unlocks the panel after 3000 ms.
     */
    private static final long NAVIGATION_TIMEOUT_MILLIS = 3_000L;

    protected static final int HEADER_HEIGHT = 22;
    protected static final int FOOTER_HEIGHT = 10;

    protected static final int HORIZONTAL_PADDING = 20;
    protected static final int CONTENT_MARGIN_TOP = 18;
    protected static final int CONTENT_MARGIN_BOTTOM = 18;
    protected static final int BLOCK_GAP = 18;

    protected int panelWidth = 220;
    /**
     * Replaced in init by computePanelHeight, whose default returns this field, so 160 holds
     * unless a subclass sets or overrides it.
     */
    protected int panelHeight = 160;
    protected int left;
    protected int top;
    /**
     * Null until the first init; the virtual mouse helpers and getRectangle fall back to raw
     * coordinates in that case.
     */
    private ResponsivePanelLayout responsiveLayout;
    private Screen parent;
    private boolean navigationPending;
    private long navigationStartedAt;
    /**
     * Holds each locked button's previous active flag, keyed by object identity, so the unlock
     * puts back exactly what was there.
     */
    private final Map<PanelButton, Boolean> buttonStates = new IdentityHashMap<>();

    protected InvToolsScreen(Component title) {
        super(title);
    }

    /** {@code ⛨} prefix followed by the bold translated key. */
    protected static Component styledTitle(String key) {
        return Component.literal(ICON).append(Component.translatable(key).withStyle(ChatFormatting.BOLD));
    }

    protected static Component styledTitle(String key, String normalSuffix) {
        // The suffix is passed as a translation argument, so the translated key decides where it
        // appears in the title.
        return Component.literal(ICON).append(Component.translatable(
                key, Component.literal(normalSuffix).withStyle(ChatFormatting.BOLD)
        ).withStyle(ChatFormatting.BOLD));
    }

    /** Formats an epoch-millisecond timestamp with the localized date pattern in the system time zone. */
    protected static String formatTimestamp(long timestamp) {
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        // Language codes use underscores, e.g. en_us, which forLanguageTag needs written as en-us.
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        // The date pattern comes from the translation file, so each language can choose its own
        // order of fields.
        String pattern = Component.translatable("gui.invtools.backup.date_format").getString();
        return DateTimeFormatter.ofPattern(pattern, locale)
                .format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
    }

    @Override
    protected final void init() {
        // The height must be known before fit, because the layout sizes its virtual area from the
        // panel.
        panelHeight = computePanelHeight();

        responsiveLayout = ResponsivePanelLayout.fit(width, height, panelWidth, panelHeight);
        left = responsiveLayout.panelLeft();
        top = responsiveLayout.panelTop();

        if (parent != null && showHeaderBackButton()) {
            // Placed 3 pixels below the panel top and 6 pixels shorter than the header, so it is
            // centered vertically in the header band.
            addRenderableWidget(PanelButton.secondary(left + HEADER_SIDE_MARGIN, top + 3,
                    HEADER_BACK_WIDTH, HEADER_HEIGHT - 6,
                    Component.literal("< ").append(Component.translatable("gui.back")),
                    b -> onClose()));
        }

        buildContent();
    }

    /** Subclasses can hide the header back button. */
    protected boolean showHeaderBackButton() {
        return true;
    }

    /** Bold section titles used in lists and contextual panels. */
    protected static Component sectionTitle(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.BOLD);
    }

    /** Records the previous screen; a screen is never its own parent. */
    public final void setParent(Screen parent) {
        this.parent = (parent == this) ? null : parent;
    }

    /**
     * Starts a server request and locks its source until fresh screen data replaces this screen.
     * The watchdog in {@link #tick} releases the lock if the server never answers.
     */
    protected final void requestNavigation(Runnable request) {
        // Only one request runs at a time; a second call made while one is pending is dropped.
        if (navigationPending) return;
        navigationPending = true;
        navigationStartedAt = Util.getMillis();
        buttonStates.clear();

        // Only direct children that are PanelButtons are recorded and disabled.
        for (GuiEventListener child : children()) {
            if (child instanceof PanelButton button) {
                buttonStates.put(button, button.active);
                button.active = false;
            }
        }
        // The request runs only after the buttons are locked.
        request.run();
    }

    /**
     * Returns to the preceding screen without a server roundtrip. If there is no parent,
     * the supplied request opens the appropriate fallback screen instead.
     */
    protected final void goBackOr(Runnable fallbackRequest) {
        if (parent != null) {
            // Unlocks the parent first, so its buttons are active again when it reappears.
            resumeParent();
            minecraft.gui.setScreen(parent);
        } else {
            requestNavigation(fallbackRequest);
        }
    }

    protected final boolean hasParent() {
        return parent != null;
    }

    /** Closes the current screen without returning to its parent. */
    protected final void closeCompletely() {
        // Calls the base close directly, skipping the parent return in the override below.
        super.onClose();
    }

    @Override
    public void onClose() {
        if (parent != null) {
            resumeParent();
            minecraft.gui.setScreen(parent);
        } else {
            closeCompletely();
        }
    }

    @Override
    public void tick() {
        // Checked on each client tick; for example, a request started at 10000 ms is unlocked on
        // the first tick at or after 13000 ms.
        if (navigationPending && Util.getMillis() - navigationStartedAt >= NAVIGATION_TIMEOUT_MILLIS) {
            restoreNavigationState();
        }
    }

    private void resumeParent() {
        if (parent instanceof InvToolsScreen invToolsParent) {
            invToolsParent.restoreNavigationState();
        }
    }

    /**
     * Package-private so ResponsiveContainerScreen can unlock the screen it returns to.
     */
    final void restoreNavigationState() {
        navigationPending = false;
        // Restores each saved flag instead of enabling every button, so buttons that were inactive
        // before the request stay inactive.
        buttonStates.forEach((button, active) -> button.active = active);
        buttonStates.clear();
    }

    protected int computePanelHeight() {
        return panelHeight;
    }

    protected abstract void buildContent();

    protected int contentTop() {
        return top + HEADER_HEIGHT + CONTENT_MARGIN_TOP;
    }

    protected int contentBottom() {
        // This is the top edge of the footer; CONTENT_MARGIN_BOTTOM is not subtracted.
        return top + panelHeight - FOOTER_HEIGHT;
    }

    protected final void drawDivider(GuiGraphicsExtractor graphics, int y) {
        graphics.horizontalLine(left + HORIZONTAL_PADDING, left + panelWidth - HORIZONTAL_PADDING, y, COLOR_BORDER);
    }

    /**
     * Draws text centered at the given point with only its glyphs scaled; callers must reserve space to match {@code scale}.
     */
    protected final void drawScaledCentered(GuiGraphicsExtractor graphics, Component text, int centerX, int y, float scale, int color) {
        graphics.pose().pushMatrix();
        // Translating before scaling scales the text about the given point, so it stays centered
        // on centerX with y as its top.
        graphics.pose().translate(centerX, y);
        graphics.pose().scale(scale, scale);
        graphics.centeredText(font, text, 0, 0, color);
        graphics.pose().popMatrix();
    }

    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Floored to whole virtual pixels because the widgets and renderContent take int
        // coordinates.
        int virtualMouseX = (int) Math.floor(virtualMouseX(mouseX));
        int virtualMouseY = (int) Math.floor(virtualMouseY(mouseY));

        graphics.pose().pushMatrix();
        // Maps a virtual point v to offset + v * scale on screen, which virtualMouseX and
        // virtualMouseY invert.
        graphics.pose().translate(responsiveLayout.offsetX(), responsiveLayout.offsetY());
        graphics.pose().scale(responsiveLayout.scale(), responsiveLayout.scale());

        graphics.fill(left, top, left + panelWidth, top + panelHeight, COLOR_BACKGROUND);
        graphics.fill(left, top, left + panelWidth, top + HEADER_HEIGHT, COLOR_HEADER);
        graphics.fill(left, top + panelHeight - FOOTER_HEIGHT, left + panelWidth, top + panelHeight, COLOR_HEADER);
        // The outline is drawn last so the border lies over the header and footer fills.
        graphics.outline(left, top, panelWidth, panelHeight, COLOR_BORDER);

        drawHeaderTitle(graphics);

        // Render child widgets inside the scaled pose with virtual mouse coordinates.
        for (GuiEventListener listener : children()) {
            if (listener instanceof Renderable widget) {
                widget.extractRenderState(graphics, virtualMouseX, virtualMouseY, partialTick);
            }
        }

        renderContent(graphics, virtualMouseX, virtualMouseY, partialTick);

        // Drawn below the panel at top + panelHeight + 6, inside the space ResponsivePanelLayout
        // reserves below the panel.
        Component footer = navigationPending
                ? Component.translatable("gui.invtools.common.loading")
                : Component.literal(WATERMARK);
        graphics.centeredText(font, footer,
                left + panelWidth / 2, top + panelHeight + WATERMARK_GAP, COLOR_TITLE);
        graphics.pose().popMatrix();
    }

    private void drawHeaderTitle(GuiGraphicsExtractor graphics) {
        int availableWidth = panelWidth - (HEADER_SIDE_MARGIN * 2);
        if (parent != null && showHeaderBackButton()) {
            int frame = HEADER_SIDE_MARGIN + HEADER_BACK_WIDTH + HEADER_ELEMENT_GAP;
            // For example, with panelWidth 260 and a back button, frame is 7 + 58 + 7 = 72 and the
            // width is (130 - 72) * 2 = 116. This reserves the button's width on both sides, so
            // the centered title cannot overlap it; without a back button the width is 260 - 14 =
            // 246.
            availableWidth = Math.max(40, (panelWidth / 2 - frame) * 2);
        }
        int textWidth = font.width(title);
        // A title 232 pixels wide with 116 pixels of space is drawn at scale 0.5; narrower titles
        // are never enlarged.
        float scale = textWidth <= availableWidth ? 1.0f : (float) availableWidth / textWidth;
        // (HEADER_HEIGHT - 8) / 2 = 7 places the top of the text 7 pixels below the panel top.
        drawScaledCentered(graphics, title, left + panelWidth / 2, top + (HEADER_HEIGHT - 8) / 2, scale, COLOR_TITLE);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn in real screen coordinates, outside the scaled pose, so the dimming covers the
        // whole window.
        graphics.fill(0, 0, width, height, 0x70000000);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    protected final double virtualMouseX(double mouseX) {
        return responsiveLayout == null ? mouseX : responsiveLayout.virtualMouseX(mouseX);
    }

    protected final double virtualMouseY(double mouseY) {
        return responsiveLayout == null ? mouseY : responsiveLayout.virtualMouseY(mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // While a request is pending, every click is reported as handled and is not forwarded to
        // any widget.
        return navigationPending || super.mouseClicked(virtualMouse(event), doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return navigationPending || super.mouseReleased(virtualMouse(event));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        float scale = responsiveLayout == null ? 1.0f : responsiveLayout.scale();
        // Drag deltas arrive in physical pixels, so they are divided by the scale as well; at
        // scale 0.5 a 10-pixel drag becomes 20 virtual pixels.
        return navigationPending || super.mouseDragged(virtualMouse(event), dragX / scale, dragY / scale);
    }

    private MouseButtonEvent virtualMouse(MouseButtonEvent event) {
        return new MouseButtonEvent(virtualMouseX(event.x()), virtualMouseY(event.y()), event.buttonInfo());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return navigationPending
                || super.mouseScrolled(virtualMouseX(mouseX), virtualMouseY(mouseY), scrollX, scrollY);
    }

    @Override
    public ScreenRectangle getRectangle() {
        // Reports the virtual area, so anything that sizes itself from the screen rectangle sees
        // the unscaled layout.
        return responsiveLayout == null
                ? super.getRectangle()
                : new ScreenRectangle(0, 0, responsiveLayout.virtualWidth(), responsiveLayout.virtualHeight());
    }
}
