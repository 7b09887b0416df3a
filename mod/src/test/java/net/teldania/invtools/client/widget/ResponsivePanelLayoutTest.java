/*
 * Checks that ResponsivePanelLayout.fit centres a 260 by 304 panel at scale 1 when the screen has
 * room and otherwise shrinks it, so the panel with a margin of at least 4 and an 18 high footer
 * fits a virtual area that fits on screen, and rejects invalid sizes.
 */
package net.teldania.invtools.client.widget;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ResponsivePanelLayoutTest {
    @Test
    void aPanelIsCentredUnscaledWhenItFitsAndShrunkWhenNot() {
        ResponsivePanelLayout roomy = ResponsivePanelLayout.fit(800, 600, 260, 304);
        assertEquals(1f, roomy.scale());
        // (800 - 260) / 2 = 270.
        assertEquals(270, roomy.panelLeft());
        assertEquals(139, roomy.panelTop()); // (600 - 304 - 18 for the footer) / 2

        // Screens too short, too narrow, both, a 1 by 1 screen and a very wide but low one.
        for (int[] size : new int[][] {{300, 200}, {200, 600}, {268, 332}, {1, 1}, {4000, 90}}) {
            ResponsivePanelLayout layout = ResponsivePanelLayout.fit(size[0], size[1], 260, 304);
            String at = size[0] + "x" + size[1];
            assertTrue(layout.scale() <= 1f && layout.scale() > 0f, at);
            // The panel with its margins and footer fits the virtual area, which fits the screen.
            assertTrue(layout.panelLeft() >= 4 && layout.panelLeft() + 260 + 4 <= layout.virtualWidth(), at);
            assertTrue(layout.panelTop() >= 4 && layout.panelTop() + 304 + 18 <= layout.virtualHeight(), at);
            assertTrue(layout.offsetX() >= 0 && layout.offsetX() + layout.virtualWidth() * layout.scale() <= size[0] + 0.01f, at);
            assertTrue(layout.offsetY() >= 0 && layout.offsetY() + layout.virtualHeight() * layout.scale() <= size[1] + 0.01f, at);
            double screenX = layout.offsetX() + layout.panelLeft() * layout.scale();
            // Mapping the panel's screen x back must return its virtual left edge, within 1e-3.
            assertEquals(layout.panelLeft(), layout.virtualMouseX(screenX), 1e-3, at);
        }
        // A zero screen size and a negative panel size are both refused.
        assertThrows(IllegalArgumentException.class, () -> ResponsivePanelLayout.fit(0, 600, 260, 304));
        assertThrows(IllegalArgumentException.class, () -> ResponsivePanelLayout.fit(800, 600, 260, -1));
    }
}
