// Stand-in for Brigadier's Suggestion (com.mojang:brigadier): one completion text with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public class Suggestion {
    private final String text;
    private final Message tooltip;

    public Suggestion(String text, Message tooltip) {
        this.text = text;
        this.tooltip = tooltip;
    }

    public String getText() { return text; }
    /** May be null. */
    public Message getTooltip() { return tooltip; }

    @Override
    public String toString() {
        return "Suggestion{text='" + text + "'" + (tooltip == null ? "" : ", tooltip='" + tooltip.getString() + "'") + "}";
    }
}
