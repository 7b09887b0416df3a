// Stand-in for Minecraft's LanguageManager: the client's language is English.
package net.minecraft.client.resources.language;

public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
