// Stand-in for Minecraft's PlayerInfo: an online player as the client's tab list knows it.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** The integrated server runs offline, so every player wears a default skin. */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(profile);
    }
}
