// Stand-in for Minecraft's ServerPlayer: a connected player on the server, with menus, chat,
// teleports and the player data saved to playerdata/<uuid>.dat.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private ClientInformation clientInformation = ClientInformation.createDefault();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        clientInformation = information;
    }

    public boolean isLocalClient() {
        return server.isLocalPlayer(this);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, new PermissionSet(server.getPlayerList().isOp(getUUID()) ? 4 : 0));
    }

    /** Chat: each non-blank line is printed with the player's name. */
    public void sendSystemMessage(Component message) {
        // Lines are printed to the server output here, whereas Minecraft sends them to the
        // player's client as a system chat packet.
        for (String line : message.getString().split("\n")) {
            if (!line.isBlank()) {
                server.output(getGameProfile().name() + "> " + line);
            }
        }
    }

    public boolean teleportTo(ServerLevel destination, double x, double y, double z, Set<Relative> relatives,
            float yRot, float xRot, boolean resetCamera) {
        ServerLevel origin = level();
        level = destination;
        setPos(x, y, z);
        setRot(yRot, xRot);
        server.output(getGameProfile().name() + " is now at " + destination.dimension().identifier() + " " + x + " " + y + " " + z);
        if (origin != destination) {
            ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, destination);
        }
        return true;
    }

    /** Opens a menu: the previous one closes, the local client gets the menu and its screen. */
    public OptionalInt openMenu(MenuProvider provider) {
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        server.output(getGameProfile().name() + " opened \"" + provider.getDisplayName().getString() + "\"");
        if (isLocalClient() && Minecraft.getInstance().getConnection() != null) {
            Minecraft.getInstance().getConnection().handleOpenScreen(this, provider, menu);
        }
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu (its removed runs) and returns to the player's own inventory. */
    @Override
    public void closeContainer() {
        if (containerMenu == inventoryMenu) {
            return;
        }
        AbstractContainerMenu menu = containerMenu;
        // The menu is swapped out before its removed runs, so removed sees the inventory menu as
        // the player's open menu; Minecraft calls removed first and switches back to the inventory
        // menu afterwards.
        containerMenu = inventoryMenu;
        menu.removed(this);
        server.output(getGameProfile().name() + " closed the container");
        if (isLocalClient() && Minecraft.getInstance().getConnection() != null) {
            Minecraft.getInstance().getConnection().handleContainerClose(menu.containerId);
        }
    }

    /** A slot click sent by the client for the open menu. */
    public void handleContainerClick(int containerId, int slot, int button, ClickType clickType) {
        if (containerMenu.containerId == containerId && containerMenu != inventoryMenu) {
            containerMenu.clicked(slot, button, clickType, this);
            containerMenu.broadcastChanges();
        }
    }

    /** One server tick: send slot changes and close a menu that is no longer valid. */
    public void tick() {
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    /** Death: the event fires, then the inventory and experience are dropped and the player respawns. */
    public void die(DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        closeContainer();
        // Items and experience are wiped, not dropped, and the same player object moves at once to
        // 0 64 0; Minecraft drops them into the world unless keepInventory is on and waits for the
        // client's respawn request, which makes a new player at the spawn point.
        getInventory().clearContent();
        experienceLevel = 0;
        experienceProgress = 0;
        totalExperience = 0;
        ServerLevel overworld = server.overworld();
        level = overworld;
        setPos(0, 64, 0);
        server.output(getGameProfile().name() + " died and respawned at minecraft:overworld 0 64 0");
    }

    public void save(CompoundTag tag) {
        ListTag inventory = new ListTag();
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            ItemStack stack = getInventory().getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag item = ItemStack.CODEC.encodeStart(registryAccess().createSerializationContext(NbtOps.INSTANCE), stack)
                        .getOrThrow().asCompound().orElseThrow().copy();
                item.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
                inventory.add(item);
            }
        }
        tag.put("Inventory", inventory);
        tag.putInt("XpLevel", experienceLevel);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpTotal", totalExperience);
        tag.putString("Dimension", level().dimension().identifier().toString());
        ListTag pos = new ListTag();
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(getX()));
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(getY()));
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
    }

    public void load(CompoundTag tag) {
        getInventory().clearContent();
        ListTag inventory = tag.getListOrEmpty("Inventory");
        for (int i = 0; i < inventory.size(); i++) {
            CompoundTag item = inventory.getCompoundOrEmpty(i);
            int slot = item.getByteOr("Slot", (byte) 0) & 255;
            int index = slot < 36 ? slot : slot >= 100 && slot < 104 ? 36 + slot - 100 : slot == 150 ? 40 : -1;
            if (index >= 0) {
                getInventory().setItem(index, ItemStack.CODEC.parse(registryAccess().createSerializationContext(NbtOps.INSTANCE), item)
                        .result().orElse(ItemStack.EMPTY));
            }
        }
        experienceLevel = tag.getIntOr("XpLevel", 0);
        experienceProgress = tag.getFloatOr("XpP", 0f);
        totalExperience = tag.getIntOr("XpTotal", 0);
        ServerLevel saved = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                Identifier.parse(tag.getStringOr("Dimension", "minecraft:overworld"))));
        level = saved != null ? saved : server.overworld();
        ListTag pos = tag.getListOrEmpty("Pos");
        if (pos.size() == 3) {
            setPos(((net.minecraft.nbt.NumericTag) pos.get(0)).doubleValue(), ((net.minecraft.nbt.NumericTag) pos.get(1)).doubleValue(),
                    ((net.minecraft.nbt.NumericTag) pos.get(2)).doubleValue());
        }
    }
}
