// Stand-in for Brigadier's Suggestions (com.mojang:brigadier), only the members the mod and its host call.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Joins several results into one, keeping one entry per text, sorted by text. */
    public static Suggestions merge(Collection<Suggestions> all) {
        return create(all.stream().flatMap(s -> s.getList().stream()).toList());
    }

    static Suggestions create(List<Suggestion> suggestions) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        suggestions.forEach(s -> byText.putIfAbsent(s.getText(), s));
        return new Suggestions(byText.values().stream()
                .sorted(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(Suggestion::getText))
                .toList());
    }
}
