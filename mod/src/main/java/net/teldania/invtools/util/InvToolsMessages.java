/*
 * Builds styled chat messages. Each message gets a gray-bracketed, highlighted tag prefix, a white
 * body and a line break before and after it. Translatable messages use English strings as their
 * fallback text. These strings are read once, when the class is initialised, from the bundled
 * en_us.json language file.
 */
package net.teldania.invtools.util;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class InvToolsMessages {
	/**
	 * Loaded during class initialisation, so a missing or unreadable language file makes the first
	 * use of this class fail rather than each message.
	 */
	private static final Map<String, String> ENGLISH_MESSAGES = loadEnglishMessages();
	private static final Style HIGHLIGHT_STYLE = Style.EMPTY.withColor(0xBFE3FF).withBold(true);
	private static final Style WHITE_STYLE = Style.EMPTY.withColor(ChatFormatting.WHITE);

	public static Component translatable(String key, Object... args) {
		// A key absent from the English file gives a null fallback, so the message then has no
		// English text to fall back on.
		return withChatSpacing(prefix().append(Component.translatableWithFallback(key, ENGLISH_MESSAGES.get(key), args)
				.withStyle(WHITE_STYLE)));
	}

	public static Component of(Component message) {
		// The copy is restyled, which leaves the caller's component unchanged.
		return withChatSpacing(prefix().append(message.copy().withStyle(WHITE_STYLE)));
	}

	public static Component noPermission() {
		return of(Component.translatableWithFallback("command.invtools.common.no_permission",
				"You do not have permission to use this command."));
	}

	/**
	 * The text has no prefix or spacing, so it can be passed as an argument inside another
	 * message.
	 */
	public static Component highlighted(String text) {
		return Component.literal(text).withStyle(HIGHLIGHT_STYLE);
	}

	private static MutableComponent prefix() {
		return Component.literal("[").withStyle(ChatFormatting.GRAY)
			.append(Component.literal("INVTOOLS").withStyle(HIGHLIGHT_STYLE))
			.append(Component.literal("] - ").withStyle(ChatFormatting.GRAY));
	}

	/**
	 * Both copy() and the new literals keep the given component unmodified.
	 */
	private static Component withChatSpacing(Component message) {
		return Component.literal("\n")
			.append(message.copy())
			.append(Component.literal("\n"));
	}

	private static Map<String, String> loadEnglishMessages() {
		try (InputStream stream = InvToolsMessages.class.getResourceAsStream("/assets/invtools/lang/en_us.json")) {
			if (stream == null) {
				throw new IllegalStateException("Missing INVTOOLS English messages");
			}

			try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				// Gson's object keeps one value per key, so the collector never sees duplicates; a
				// non-string value such as a nested object makes getAsString throw.
				return JsonParser.parseReader(reader).getAsJsonObject().entrySet().stream()
					.collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, entry -> entry.getValue().getAsString()));
			}
		} catch (IOException exception) {
			throw new IllegalStateException("Could not load INVTOOLS English messages", exception);
		}
	}

	private InvToolsMessages() {
	}
}
