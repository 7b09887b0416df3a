// Stand-in for Minecraft's Language: English texts from the en_us.json files on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

public final class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    /**
     * This stub loads only en_us.json texts, once, on the first call, while the Minecraft client
     * swaps in the texts of the selected language.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load("minecraft");
            FabricLoader.getInstance().getModIds().forEach(instance::load);
        }
        return instance;
    }

    private void load(String namespace) {
        try (InputStream stream = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (stream == null) {
                return;
            }
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                // Texts are kept exactly as written, while Minecraft rewrites unsupported format
                // codes such as %d to %s when it loads them.
                texts.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the " + namespace + " language file", e);
        }
    }

    public String getOrDefault(String key, String fallback) {
        return texts.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }
}
