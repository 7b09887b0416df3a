// Stand-in for the Fabric loader: mods found by their fabric.mod.json on the classpath, the optional
// mods the host was started with, and the entrypoints the mods declare.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> modIds = new LinkedHashSet<>(List.of("minecraft", "fabricloader", "fabric-api"));
    private final List<JsonObject> metadata = new ArrayList<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    metadata.add(json);
                    modIds.add(json.get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host: adds mods that are present without a fabric.mod.json here (e.g. trinkets_updated, luckperms). */
    public void addOptionalMods(Iterable<String> ids) {
        ids.forEach(modIds::add);
    }

    public boolean isModLoaded(String id) {
        return modIds.contains(id);
    }

    public Set<String> getModIds() {
        return Collections.unmodifiableSet(modIds);
    }

    /** Instances of every class the mods list under this entrypoint key, in file order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : metadata) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                try {
                    result.add(type.cast(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + entry, e);
                }
            }
        }
        return result;
    }
}
