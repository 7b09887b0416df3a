// Stand-in for the screen part of Minecraft's client GUI: the open screen in a fixed window of
// 427 x 240 GUI pixels, and the host's mouse, keyboard and eyes on it.
package net.minecraft.client.gui;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    /** Replaces the open screen; the new one is laid out for the window. Null means no screen. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            next.init(WIDTH, HEIGHT);
        }
    }

    /** One client tick of the open screen. */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
    }

    /** Host: draws the open screen (background, then the screen) and returns what was drawn. */
    public GuiGraphicsExtractor extract(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 0);
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
        }
        return graphics;
    }

    /** Host: presses and releases a mouse button (0 left, 1 right) at a window position. */
    public boolean click(double x, double y, int button, boolean shift) {
        if (screen == null) {
            return false;
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, shift ? MouseButtonInfo.MOD_SHIFT : 0));
        Screen target = screen;
        boolean taken = target.mouseClicked(event, false);
        target.mouseReleased(event);
        return taken;
    }

    /** Host: clicks the centre of the widget drawn with this label, else of the text drawn so; false if neither is drawn. */
    public boolean click(String label, int button) {
        List<GuiGraphicsExtractor.Element> drawn = extract(-1, -1).elements();
        Optional<GuiGraphicsExtractor.Element> found = find(drawn, GuiGraphicsExtractor.Kind.WIDGET, label)
                .or(() -> find(drawn, GuiGraphicsExtractor.Kind.TEXT, label));
        return found.isPresent() && click(found.get().centerX(), found.get().centerY(), button, false);
    }

    private static Optional<GuiGraphicsExtractor.Element> find(List<GuiGraphicsExtractor.Element> drawn,
            GuiGraphicsExtractor.Kind kind, String text) {
        return drawn.stream().filter(element -> element.kind() == kind && element.text().equals(text)).findFirst();
    }

    /** Host: types the text into the focused widget. */
    public void type(String text) {
        for (char character : text.toCharArray()) {
            if (screen != null) {
                screen.charTyped(character);
            }
        }
    }

    /** Host: presses a key (SDL3 scancode, e.g. 41 escape, 42 backspace). */
    public boolean key(int keyCode) {
        return screen != null && screen.keyPressed(new KeyEvent(keyCode));
    }
}
