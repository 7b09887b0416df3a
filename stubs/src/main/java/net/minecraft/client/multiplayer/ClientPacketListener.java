// Stand-in for Minecraft's client connection: what the integrated server sends to the local client
// (menus and their screens, slot contents, experience, payloads), the online players, and what the
// client sends back.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    public void start(LocalPlayer player) {
        serverPlayer.inventoryMenu.setSynchronizer(synchronizer());
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /**
     * Only the set-experience packet is applied and every other packet is dropped, whereas
     * Minecraft's listener handles each game packet type.
     */
    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundSetExperiencePacket xp) {
            minecraft.player.experienceProgress = xp.experienceProgress();
            minecraft.player.totalExperience = xp.totalExperience();
            minecraft.player.experienceLevel = xp.experienceLevel();
        }
    }

    /** The players online, as the tab list shows them. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        return server.getPlayerList().getPlayers().stream().map(online -> new PlayerInfo(online.getGameProfile())).toList();
    }

    /**
     * The server opened a menu: the client builds its own copy from the menu type and opening data,
     * and opens the screen bound to the type.
     */
    @SuppressWarnings("unchecked")
    public void handleOpenScreen(ServerPlayer player, MenuProvider provider, AbstractContainerMenu serverMenu) {
        Identifier typeId = BuiltInRegistries.MENU.getKey(serverMenu.getType());
        MenuType<?> type = BuiltInRegistries.MENU.getValue(typeId);
        AbstractContainerMenu clientMenu;
        // Minecraft encodes the opening data on the server and decodes it from a received packet;
        // here both steps run back to back on one buffer, so the menu type's codec still runs.
        if (type instanceof ExtendedMenuType<?, ?> extended && provider instanceof ExtendedMenuProvider<?> extendedProvider) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
            StreamCodec<RegistryFriendlyByteBuf, Object> codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) extended.getPacketCodec();
            codec.encode(buffer, extendedProvider.getScreenOpeningData(player));
            clientMenu = ((ExtendedMenuType<?, Object>) extended).create(serverMenu.containerId, minecraft.player.getInventory(), codec.decode(buffer));
        } else {
            clientMenu = type.create(serverMenu.containerId, minecraft.player.getInventory());
        }
        minecraft.player.containerMenu = clientMenu;
        serverMenu.setSynchronizer(synchronizer());
        Screen screen = MenuScreens.create(clientMenu, minecraft.player.getInventory(), provider.getDisplayName());
        if (screen != null) {
            minecraft.gui.setScreen(screen);
        }
    }

    /** The server closed a menu: the client's copy and its screen close. */
    public void handleContainerClose(int containerId) {
        if (minecraft.player.containerMenu.containerId == containerId) {
            minecraft.player.containerMenu = minecraft.player.inventoryMenu;
        }
        if (minecraft.gui.screen() instanceof AbstractContainerScreen<?> screen && screen.getMenu().containerId == containerId) {
            minecraft.gui.setScreen(null);
        }
    }

    private ContainerSynchronizer synchronizer() {
        return new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                // Slot changes are written into the client's copy at once instead of arriving as
                // packets; a change whose container id differs, or whose slot lies past the copy's
                // slots, is dropped.
                AbstractContainerMenu target = menu == serverPlayer.inventoryMenu ? minecraft.player.inventoryMenu : minecraft.player.containerMenu;
                if (target.containerId == menu.containerId && slot < target.slots.size()) {
                    target.setItem(slot, stack);
                }
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
                if (minecraft.player.containerMenu.containerId == menu.containerId) {
                    minecraft.player.containerMenu.setCarried(stack);
                }
            }
        };
    }

    public void sendContainerClick(int slot, int button, ClickType clickType) {
        serverPlayer.handleContainerClick(minecraft.player.containerMenu.containerId, slot, button, clickType);
    }

    public void sendContainerClose() {
        serverPlayer.closeContainer();
    }

    /**
     * The command runs on the server at once, on the calling thread, instead of being sent as a
     * packet as in Minecraft.
     */
    public void sendCommand(String command) {
        server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    public void sendPayload(Identifier id, RegistryFriendlyByteBuf buffer) {
        ServerPlayNetworking.receive(server, serverPlayer, id, buffer);
    }
}
