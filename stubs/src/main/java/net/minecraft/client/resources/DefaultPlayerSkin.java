// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skin a profile gets from its id.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] SKINS = {"steve", "alex"};

    public static PlayerSkin get(GameProfile profile) {
        return new PlayerSkin(SKINS[Math.floorMod(profile.id().hashCode(), SKINS.length)]);
    }

    private DefaultPlayerSkin() {
    }
}
