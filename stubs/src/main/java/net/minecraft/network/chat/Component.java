// Stand-in for Minecraft's chat Component: literal and translatable text with styles and siblings.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** The text of this component and its siblings, translated with the current language. */
    @Override
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /** Calls the visitor with each piece of text and the style it is drawn with, in order. */
    void visit(StyledTextVisitor visitor, Style parent);

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    @FunctionalInterface
    interface StyledTextVisitor {
        void accept(Style style, String text);
    }
}
