// Stand-in for Minecraft's chat Style: colour, bold and underline, only what the mod uses.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean bold, Boolean underlined) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, underlined);
    }

    public Style withColor(ChatFormatting formatting) {
        return formatting == null || !formatting.isColor() ? this : withColor(formatting.getColor());
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, underlined);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, bold, underlined);
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean isUnderlined() {
        return Boolean.TRUE.equals(underlined);
    }

    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case BOLD -> withBold(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            default -> formatting.isColor() ? withColor(formatting) : this;
        };
    }

    /** The inherited style: unset fields of this style come from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                underlined != null ? underlined : parent.underlined);
    }
}
