// Stand-in for Minecraft's name-to-id cache: every player who ever joined, kept in usercache.json.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class UserNameToIdResolver {
    private final Path file;
    private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();

    public UserNameToIdResolver(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                    JsonObject entry = element.getAsJsonObject();
                    remember(new NameAndId(UUID.fromString(entry.get("uuid").getAsString()), entry.get("name").getAsString()));
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        }
    }

    public Optional<NameAndId> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public void add(NameAndId profile) {
        remember(profile);
        // Every entry is kept and rewritten without an expiry date; Minecraft's cache stores one
        // with each entry and saves only the 1000 most recently used.
        JsonArray entries = new JsonArray();
        byName.values().forEach(entry -> {
            JsonObject json = new JsonObject();
            json.addProperty("name", entry.name());
            json.addProperty("uuid", entry.id().toString());
            entries.add(json);
        });
        try (Writer writer = Files.newBufferedWriter(file)) {
            new Gson().toJson(entries, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    private void remember(NameAndId profile) {
        byName.put(profile.name().toLowerCase(Locale.ROOT), profile);
    }
}
