// Stand-in for Brigadier's CommandContextBuilder (com.mojang:brigadier): the context a parse has built so far.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private CommandNode<S> node;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public S getSource() { return source; }
    /** Last matched node, or null if nothing matched yet. */
    public CommandNode<S> getNode() { return node; }
    /**
     * Brigadier returns a command set by withCommand; this stub instead reads it from the last
     * node, giving null before any match.
     */
    public Command<S> getCommand() { return node == null ? null : node.getCommand(); }

    public CommandContextBuilder<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node) {
        this.node = node;
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
        copy.arguments.putAll(arguments);
        copy.node = node;
        return copy;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, arguments);
    }
}
