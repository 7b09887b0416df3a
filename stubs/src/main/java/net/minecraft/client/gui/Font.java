// Stand-in for Minecraft's Font: a fixed-width font, 6 GUI pixels a character and 9 a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Wraps the text on spaces (and line breaks) into lines at most maxWidth wide; longer words are cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                    lines.add(new FormattedCharSequence(line.toString()));
                    line.setLength(0);
                }
                for (; word.length() > perLine; word = word.substring(perLine)) {
                    lines.add(new FormattedCharSequence(word.substring(0, perLine)));
                }
                line.append(line.isEmpty() ? "" : " ").append(word);
            }
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }
}
