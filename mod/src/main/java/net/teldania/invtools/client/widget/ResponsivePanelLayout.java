/*
 * Fits a panel into the window by shrinking only, never enlarging, then widens the virtual area to
 * fill the window and centers the panel in it; the mouse methods invert the translate-and-scale
 * used for drawing.
 */
package net.teldania.invtools.client.widget;

/**
 * Computes a virtual GUI size and one uniform scale so the panel fits the player's screen. The
 * virtual width and height never drop below the panel size plus its margins.
 */
public record ResponsivePanelLayout(float scale, int virtualWidth, int virtualHeight,
                                    float offsetX, float offsetY, int panelLeft, int panelTop) {
    private static final int HORIZONTAL_MARGIN = 8;
    private static final int VERTICAL_MARGIN = 28;
    private static final int BOTTOM_OUTSIDE_CONTENT = 18; // InvToolsScreen footer watermark.

    public static ResponsivePanelLayout fit(int screenWidth, int screenHeight,
                                            int panelWidth, int panelHeight) {
        // Zero or negative sizes throw, for example if called before the window has a size.
        if (screenWidth <= 0 || screenHeight <= 0 || panelWidth <= 0 || panelHeight <= 0) {
            throw new IllegalArgumentException("Responsive GUI dimensions must be positive");
        }

        int requiredWidth = panelWidth + HORIZONTAL_MARGIN;
        int requiredHeight = panelHeight + VERTICAL_MARGIN;
        // For example, a 260×304 panel on a 320×240 window needs 268×332, so scale = min(1, 1.194,
        // 0.723) ≈ 0.723.
        float scale = Math.min(1f, Math.min(
                (float) screenWidth / requiredWidth,
                (float) screenHeight / requiredHeight));

        // Continuing the example, the virtual width is floor(320 / 0.723) = 442; the max keeps the
        // height at 332 if float rounding floors it to 331.
        int virtualWidth = Math.max(requiredWidth, (int) Math.floor(screenWidth / scale));
        int virtualHeight = Math.max(requiredHeight, (int) Math.floor(screenHeight / scale));
        float offsetX = (screenWidth - virtualWidth * scale) / 2f;
        float offsetY = (screenHeight - virtualHeight * scale) / 2f;
        int panelLeft = (virtualWidth - panelWidth) / 2;
        // In the example the panel top is (332 - 304 - 18) / 2 = 5, and it is never less than 4;
        // the panel left is (442 - 260) / 2 = 91.
        int panelTop = Math.max(4, (virtualHeight - panelHeight - BOTTOM_OUTSIDE_CONTENT) / 2);
        return new ResponsivePanelLayout(scale, virtualWidth, virtualHeight,
                offsetX, offsetY, panelLeft, panelTop);
    }

    public double virtualMouseX(double mouseX) {
        // Undoes the drawing transform; in the example, a window x of 160 maps to (160 - 0.24) /
        // 0.723 ≈ 221.
        return (mouseX - offsetX) / scale;
    }

    public double virtualMouseY(double mouseY) {
        return (mouseY - offsetY) / scale;
    }
}
