// Stand-in for Brigadier's CommandDispatcher (com.mojang:brigadier), only the members the mod and its host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument");

    private final RootCommandNode<S> root = new RootCommandNode<>();

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public RootCommandNode<S> getRoot() { return root; }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, command, 0, new CommandContextBuilder<>(source));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            // When input is left over, this stub throws the first recorded parse error whenever
            // there is one, while Brigadier throws it only when there is exactly one and otherwise
            // reports an unknown command or argument.
            if (!parse.getExceptions().isEmpty()) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        CommandContextBuilder<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        // Runs the matched command once with no redirects, forks or result callbacks, which
        // Brigadier's execute does handle.
        return context.getCommand().run(context.build(reader.getString()));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int start = input.lastIndexOf(' ') + 1;
        S source = parse.getContext().getSource();
        CommandContextBuilder<S> before = new CommandContextBuilder<>(source);
        CommandNode<S> node = root;
        if (start > 0) {
            ParseResults<S> prefix = parse(input.substring(0, start - 1), source);
            if (prefix.getReader().canRead()) {
                return Suggestions.empty();
            }
            before = prefix.getContext();
            if (before.getNode() != null) {
                node = before.getNode();
            }
        }
        CommandContext<S> context = before.build(input);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : ordered(node)) {
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    futures.add(builder.suggest(literal.getLiteral()).buildFuture());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    futures.add(argument.getCustomSuggestions() != null
                            ? argument.getCustomSuggestions().getSuggestions(context, builder)
                            : argument.getType().listSuggestions(context, builder));
                }
            } catch (CommandSyntaxException e) {
                // a failing provider just contributes nothing
            }
        }
        List<CompletableFuture<Suggestions>> safe = futures.stream()
                .map(f -> f.handle((s, e) -> s == null ? new Suggestions(List.of()) : s))
                .toList();
        return CompletableFuture.allOf(safe.toArray(CompletableFuture[]::new))
                .thenApply(v -> Suggestions.merge(safe.stream().map(CompletableFuture::join).toList()));
    }

    /**
     * Matches the word after {@code cursor} (which sits on the separating space, or at 0 for the root)
     * against the node's children, recursing into each match and keeping the best outcome.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, String input, int cursor, CommandContextBuilder<S> context) {
        if (node != root && cursor >= input.length()) {
            return result(context, input, cursor, Map.of());
        }
        int start = node == root ? cursor : cursor + 1;
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        // Every child is tried without asking whether the source may use it, unlike Brigadier,
        // which skips a child whose requirement the source does not meet.
        for (CommandNode<S> child : ordered(node)) {
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            CommandContextBuilder<S> next = context.copy();
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (!reader.readUnquotedString().equals(literal.getLiteral())) {
                        continue;
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    next.withArgument(argument.getName(), argument.getType().parse(reader));
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw EXPECTED_SEPARATOR.createWithContext(reader);
                    }
                } else {
                    continue;
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> candidate = parseNodes(child, input, reader.getCursor(), next.withNode(child));
            if (best == null || isBetter(candidate, best)) {
                best = candidate;
            }
        }
        return best != null ? best : result(context, input, cursor, errors);
    }

    /** Prefers results that consumed all input, then ones without errors, then ones that got further. */
    private static <S> boolean isBetter(ParseResults<S> a, ParseResults<S> b) {
        return Comparator.<ParseResults<S>, Boolean>comparing(r -> !r.getReader().canRead())
                .thenComparing(r -> r.getExceptions().isEmpty())
                .thenComparingInt(r -> r.getReader().getCursor()).compare(a, b) > 0;
    }

    private ParseResults<S> result(CommandContextBuilder<S> context, String input, int cursor,
            Map<CommandNode<S>, CommandSyntaxException> errors) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return new ParseResults<>(context, reader, errors);
    }

    /** Children with literals first, then arguments, each in registration order. */
    private static <S> List<CommandNode<S>> ordered(CommandNode<S> node) {
        return node.getChildren().stream()
                .sorted(Comparator.comparingInt(c -> c instanceof LiteralCommandNode ? 0 : 1))
                .toList();
    }
}
