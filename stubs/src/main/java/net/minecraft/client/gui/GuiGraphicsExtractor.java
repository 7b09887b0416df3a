// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen draws (texts, fills, outlines,
// widgets, items, faces, tooltips) in screen pixels, after the pose transform, so it can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Element> elements = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Everything drawn so far, in drawing order (later elements lie on top). */
    public List<Element> elements() {
        return elements;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        record(Kind.FILL, "", Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0), color, true);
    }

    public void outline(int x, int y, int width, int height, int color) {
        record(Kind.OUTLINE, "", x, y, width, height, color, true);
    }

    public void horizontalLine(int x0, int x1, int y, int color) {
        fill(Math.min(x0, x1), y, Math.max(x0, x1) + 1, y + 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record(Kind.TEXT, text, x, y, font.width(text), font.lineHeight, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.text(), x, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        record(Kind.ITEM, stack.toString(), x, y, 16, 16, 0, true);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        record(Kind.TOOLTIP, text.getString(), x, y, font.width(text), font.lineHeight, 0, true);
    }

    /** Starts a new layer above what was drawn; the recorded order already keeps it on top. */
    public void nextStratum() {
    }

    /** Records an element, its rectangle transformed by the current pose. */
    public void record(Kind kind, String text, int x, int y, int width, int height, int color, boolean active) {
        Vector2f from = pose.transformPosition(x, y, new Vector2f());
        Vector2f to = pose.transformPosition(x + width, y + height, new Vector2f());
        int left = Math.round(Math.min(from.x, to.x));
        int top = Math.round(Math.min(from.y, to.y));
        elements.add(new Element(kind, text, left, top, Math.round(Math.max(from.x, to.x)) - left,
                Math.round(Math.max(from.y, to.y)) - top, color, active));
    }

    public enum Kind {
        TEXT, FILL, OUTLINE, WIDGET, ITEM, FACE, TOOLTIP
    }

    /** One drawn element: its text (a widget's label, an item's "count id", a skin's name) and rectangle. */
    public record Element(Kind kind, String text, int x, int y, int width, int height, int color, boolean active) {
        public int centerX() {
            return x + width / 2;
        }

        public int centerY() {
            return y + height / 2;
        }
    }
}
