/*
 * Gives vanilla container screens the same scaled chrome as the panel screens. The container image
 * and a 32-pixel action strip below it are fitted by ResponsivePanelLayout, drawn under one
 * translate-and-scale, and fed mouse events converted to virtual coordinates. The constructor
 * remembers the panel screen that is showing at that moment. If there is one, init adds back and
 * close buttons side by side, otherwise a single close button. Unlike InvToolsScreen, this screen
 * never blocks input.
 */
package net.teldania.invtools.client.widget;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Shared adaptive chrome for vanilla container menus. The title belongs to the container and is
 * drawn inside the header. All pixel offsets are converted from physical mouse coordinates into
 * virtual GUI coordinates, then the full container (including its header) is scaled together.
 */
public abstract class ResponsiveContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private static final int ACTION_GAP = 6;
    private static final int ACTION_HEIGHT = 20;
    private static final int ACTION_BOTTOM_PADDING = 6;
    /**
     * 6 + 20 + 6 = 32 pixels are added below the container image for the buttons.
     */
    private static final int ACTION_AREA_HEIGHT = ACTION_GAP + ACTION_HEIGHT + ACTION_BOTTOM_PADDING;
    private static final int HEADER_HEIGHT = 22;
    private static final int ACTION_BUTTON_GAP = 6;

    private ResponsivePanelLayout responsiveLayout;
    private final Screen returnScreen;

    protected ResponsiveContainerScreen(T menu, Inventory playerInventory, Component title,
                                        int imageWidth, int imageHeight) {
        super(menu, playerInventory, title, imageWidth, imageHeight);
        // Read before this screen replaces the current one, so it is the screen that opened the
        // container; any other kind of screen is dropped and no back button appears.
        Screen current = Minecraft.getInstance().gui.screen();
        this.returnScreen = current instanceof InvToolsScreen ? current : null;
    }

    @Override
    protected void init() {
        super.init();
        responsiveLayout = ResponsivePanelLayout.fit(width, height, imageWidth, imageHeight + ACTION_AREA_HEIGHT);
        // Overwrites the positions set by super.init, so the buttons below and all later drawing
        // use the layout's placement.
        leftPos = responsiveLayout.panelLeft();
        topPos = responsiveLayout.panelTop();

        int actionY = topPos + imageHeight + ACTION_GAP;
        if (returnScreen != null) {
            // For example, with imageWidth 176 each button is (176 - 16 - 6) / 2 = 77 wide,
            // spanning 8 + 77 + 6 + 77 and leaving 8 pixels on the right.
            int width = (imageWidth - 16 - ACTION_BUTTON_GAP) / 2;
            addRenderableWidget(PanelButton.secondary(leftPos + 8, actionY, width, ACTION_HEIGHT,
                    Component.literal("< ").append(Component.translatable("gui.back")),
                    button -> returnToPreviousScreen()));
            addRenderableWidget(PanelButton.action(leftPos + 8 + width + ACTION_BUTTON_GAP, actionY, width, ACTION_HEIGHT,
                    Component.translatable("gui.invtools.common.close"), button -> onClose()));
        } else {
            // A single close button spans the width minus 8 pixels on each side.
            addRenderableWidget(PanelButton.action(leftPos + 8, actionY, imageWidth - 16, ACTION_HEIGHT,
                    Component.translatable("gui.invtools.common.close"), button -> onClose()));
        }
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int virtualMouseX = (int) Math.floor(virtualMouseX(mouseX));
        int virtualMouseY = (int) Math.floor(virtualMouseY(mouseY));
        graphics.pose().pushMatrix();
        graphics.pose().translate(responsiveLayout.offsetX(), responsiveLayout.offsetY());
        graphics.pose().scale(responsiveLayout.scale(), responsiveLayout.scale());
        // The base rendering receives floored virtual mouse coordinates, so hover matches the
        // scaled image.
        super.extractRenderState(graphics, virtualMouseX, virtualMouseY, partialTick);
        graphics.pose().popMatrix();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The dimming is drawn first and unscaled, so the container draws on top of it.
        graphics.fill(0, 0, width, height, 0x70000000);
        int virtualMouseX = (int) Math.floor(virtualMouseX(mouseX));
        int virtualMouseY = (int) Math.floor(virtualMouseY(mouseY));
        graphics.pose().pushMatrix();
        graphics.pose().translate(responsiveLayout.offsetX(), responsiveLayout.offsetY());
        graphics.pose().scale(responsiveLayout.scale(), responsiveLayout.scale());
        extractContainerBackground(graphics, partialTick, virtualMouseX, virtualMouseY);
        // The header, action strip and outline are drawn after the subclass background so they
        // cover it; the outline encloses the image and the strip together.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + HEADER_HEIGHT, InvToolsScreen.COLOR_HEADER);
        graphics.fill(leftPos, topPos + imageHeight, leftPos + imageWidth, topPos + imageHeight + ACTION_AREA_HEIGHT, InvToolsScreen.COLOR_BACKGROUND);
        graphics.outline(leftPos, topPos, imageWidth, imageHeight + ACTION_AREA_HEIGHT, InvToolsScreen.COLOR_BORDER);
        graphics.pose().popMatrix();
    }

    protected abstract void extractContainerBackground(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY);

    private void returnToPreviousScreen() {
        // Unlocks the return screen and closes the container menu for the player before showing
        // that screen again.
        if (returnScreen instanceof InvToolsScreen screen) screen.restoreNavigationState();
        minecraft.player.closeContainer();
        minecraft.gui.setScreen(returnScreen);
    }

    protected final Component containerTitle() {
        return title.copy().withStyle(ChatFormatting.BOLD);
    }

    /** Draws the icon-prefixed bold title centered in the header, shrunk to fit the width. */
    protected final void drawContainerTitle(GuiGraphicsExtractor graphics) {
        Component decoratedTitle = Component.literal("⛨ ").append(containerTitle());
        int availableWidth = imageWidth - 16;
        int textWidth = font.width(decoratedTitle);
        // Only ever shrinks; with availableWidth 160, a 200-pixel title is drawn at scale 0.8.
        float scale = textWidth <= availableWidth ? 1.0f : (float) availableWidth / textWidth;
        graphics.pose().pushMatrix();
        // Uses imageWidth / 2 and titleLabelY without leftPos or topPos, so the title lands in the
        // header only when the pose is already translated to the container's corner.
        graphics.pose().translate(imageWidth / 2.0f, titleLabelY);
        graphics.pose().scale(scale, scale);
        graphics.centeredText(font, decoratedTitle, 0, 0, InvToolsScreen.COLOR_TEXT);
        graphics.pose().popMatrix();
    }

    private double virtualMouseX(double mouseX) {
        return responsiveLayout == null ? mouseX : responsiveLayout.virtualMouseX(mouseX);
    }

    private double virtualMouseY(double mouseY) {
        return responsiveLayout == null ? mouseY : responsiveLayout.virtualMouseY(mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // There is no pending check here, so clicks always pass through after conversion.
        return super.mouseClicked(virtualMouse(event), doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return super.mouseReleased(virtualMouse(event));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        float scale = responsiveLayout == null ? 1.0f : responsiveLayout.scale();
        // Drag deltas are divided by the scale, just as in InvToolsScreen.
        return super.mouseDragged(virtualMouse(event), dragX / scale, dragY / scale);
    }

    private MouseButtonEvent virtualMouse(MouseButtonEvent event) {
        return new MouseButtonEvent(virtualMouseX(event.x()), virtualMouseY(event.y()), event.buttonInfo());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(virtualMouseX(mouseX), virtualMouseY(mouseY), scrollX, scrollY);
    }

    @Override
    public ScreenRectangle getRectangle() {
        // Once the layout exists, reports the virtual area instead of the window size.
        return responsiveLayout == null
                ? super.getRectangle()
                : new ScreenRectangle(0, 0, responsiveLayout.virtualWidth(), responsiveLayout.virtualHeight());
    }
}
