// Stand-in for Brigadier's StringArgumentType (com.mojang:brigadier), only the single-word variant.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringArgumentType implements ArgumentType<String> {
    private static final SimpleCommandExceptionType EXPECTED_STRING =
            new SimpleCommandExceptionType(() -> "Expected string");

    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        // An empty word throws here, whereas Brigadier's word() parse returns the empty string.
        if (word.isEmpty()) {
            throw EXPECTED_STRING.createWithContext(reader);
        }
        return word;
    }
}
