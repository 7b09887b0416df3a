// Stand-in for Brigadier's CommandContext (com.mojang:brigadier), only the members the mod and its host call.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() { return source; }
    public String getInput() { return input; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Brigadier words a type mismatch as the argument being defined as one type, not the
        // requested one; this message differs.
        if (!MethodType.methodType(clazz).wrap().returnType().isInstance(value)) {
            throw new IllegalArgumentException("No such argument '" + name + "' of type " + clazz.getName()
                    + " (it is a " + value.getClass().getName() + ")");
        }
        @SuppressWarnings("unchecked")
        V result = (V) value;
        return result;
    }
}
