// Stand-in for Brigadier's SuggestionsBuilder (com.mojang:brigadier), only the members the mod and its host call.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() { return input; }
    public int getStart() { return start; }
    /** The partial word being completed: the input from getStart(). */
    public String getRemaining() { return input.substring(start); }
    public String getRemainingLowerCase() { return getRemaining().toLowerCase(Locale.ROOT); }

    public SuggestionsBuilder suggest(String text) {
        return suggest(text, null);
    }

    public SuggestionsBuilder suggest(String text, Message tooltip) {
        result.add(new Suggestion(text, tooltip));
        return this;
    }

    /** Keeps only suggestions starting with the partial word (case-insensitive), sorted by text. */
    public Suggestions build() {
        String prefix = getRemainingLowerCase();
        return Suggestions.create(result.stream()
                .filter(s -> s.getText().toLowerCase(Locale.ROOT).startsWith(prefix))
                .toList());
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
