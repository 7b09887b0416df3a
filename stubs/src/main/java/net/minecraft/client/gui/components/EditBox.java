// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a hint shown while empty,
// and a responder told of every change. Typing reaches it while it has the focus.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int MAX_LENGTH = 32;
    private final Font font;
    private String value = "";
    private int cursor;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text;
        cursor = value.length();
        changed();
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /**
     * The extendSelection argument is ignored because this stub keeps no selection; in Minecraft,
     * true extends a selection to the end.
     */
    public void moveCursorToEnd(boolean extendSelection) {
        cursor = value.length();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean charTyped(char character) {
        // Minecraft also refuses the section sign as a typed character, but this stub accepts it.
        if (!isFocused() || !active || character < ' ' || character == 127 || value.length() >= MAX_LENGTH) {
            return false;
        }
        value = value.substring(0, cursor) + character + value.substring(cursor);
        cursor++;
        changed();
        return true;
    }

    /** Backspace (42) deletes before the cursor; left (80) and right (79) move it. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !active) {
            return false;
        }
        // Only backspace, left and right are handled here; Minecraft's EditBox also takes delete,
        // home, end and clipboard keys.
        switch (event.key()) {
            case 42 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 80 -> cursor = Math.max(0, cursor - 1);
            case 79 -> cursor = Math.min(value.length(), cursor + 1);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.outline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null) {
            graphics.text(font, hint, x + 4, textY, 0xFF808080, false);
        } else {
            graphics.text(font, value, x + 4, textY, 0xFFE0E0E0, false);
        }
    }
}
