// Stand-in for Brigadier's ArgumentBuilder (com.mojang:brigadier), only the members the mod and its host call.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() { return command; }

    /** Adds the nodes built by then(...) to a freshly built node. */
    protected <N extends CommandNode<S>> N withArguments(N node) {
        arguments.getChildren().forEach(node::addChild);
        return node;
    }

    protected abstract T getThis();

    public abstract CommandNode<S> build();
}
