// Stand-in for Minecraft's GameProfileArgument: a player name resolved against online players and
// the server's name-to-id cache.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("argument.player.unknown"));

    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    public static Collection<NameAndId> getGameProfiles(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, Result.class).getNames(context.getSource());
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        // Minecraft also accepts entity selectors such as @a and reads the name up to the next
        // space, but this stub takes only a plain unquoted name.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw ERROR_UNKNOWN_PLAYER.createWithContext(reader);
        }
        return source -> {
            ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
            if (online != null) {
                return List.of(new NameAndId(online.getGameProfile()));
            }
            return List.of(source.getServer().services().nameToIdCache().get(name)
                    .orElseThrow(ERROR_UNKNOWN_PLAYER::create));
        };
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Minecraft also suggests selectors here, but this stub offers only the names of online
        // players.
        if (context.getSource() instanceof CommandSourceStack source) {
            source.getServer().getPlayerList().getPlayers().forEach(player -> builder.suggest(player.getGameProfile().name()));
        }
        return builder.buildFuture();
    }

    @FunctionalInterface
    public interface Result {
        Collection<NameAndId> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }
}
