// Stand-in for Minecraft's Player: profile, inventory, open menu and experience.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;

    protected Player(Level level, GameProfile gameProfile) {
        super(gameProfile.id(), level);
        this.gameProfile = gameProfile;
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
