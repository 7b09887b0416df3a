package net.teldania.invtools.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Builds chat messages in a consistent InvTools style.
 *
 * <p>Every message is surrounded by line breaks.
 */
public final class InvToolsMessages {
    private static final Style HIGHLIGHT_STYLE = Style.EMPTY
            .withColor(0xBFE3FF)
            .withBold(true);
    private static final Style WHITE_STYLE = Style.EMPTY.withColor(ChatFormatting.WHITE);

    private InvToolsMessages() {
    }

    /**
     * Creates an InvTools message from a translation key.
     */
    public static Component translatable(String key, Object... args) {
        // Only the translated text is forced white; the prefix keeps its own gray and highlight
        // styles.
        return withChatSpacing(prefix().append(Component.translatable(key, args).withStyle(WHITE_STYLE)));
    }

    /**
     * Wraps a pre-built component in the InvTools message prefix.
     */
    public static Component of(Component message) {
        // The message is copied first so that restyling it does not change the caller's component.
        return withChatSpacing(prefix().append(message.copy().withStyle(WHITE_STYLE)));
    }

    /**
     * Creates a literal component in the highlight style.
     */
    public static Component highlighted(String text) {
        return Component.literal(text).withStyle(HIGHLIGHT_STYLE);
    }

    private static MutableComponent prefix() {
        return Component.literal("[").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("INVTOOLS").withStyle(HIGHLIGHT_STYLE))
                .append(Component.literal("] - ").withStyle(ChatFormatting.GRAY));
    }

    private static Component withChatSpacing(Component message) {
        // The copy keeps the caller's component from gaining the trailing newline as a sibling.
        return Component.literal("\n").append(message.copy()).append(Component.literal("\n"));
    }
}
