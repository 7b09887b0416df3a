// Example host: does what the Fabric loader and Minecraft do to run the mod, and no more. It calls the
// mods' main then client entrypoints from fabric.mod.json, starts an integrated server on a world
// folder with the optional mods given, and drives it from lines typed on standard input.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.brigadier.suggestion.Suggestion;

import eu.pb4.trinkets.api.TrinketAttachment;
import eu.pb4.trinkets.api.TrinketsApi;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.util.Tristate;
import net.luckperms.standin.LuckPermsStandIn;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ExampleHost {
    private final MinecraftServer server;

    private ExampleHost(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        // JOML (the GUI pose) would otherwise warn about sun.misc.Unsafe on new JDKs.
        System.setProperty("joml.nounsafe", "true");
        Path world = Path.of("run/world");
        List<String> mods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--mods") && i + 1 < args.length) {
                mods.addAll(List.of(args[++i].split(",")));
            } else {
                world = Path.of(args[i]);
            }
        }
        FabricLoader loader = FabricLoader.getInstance();
        loader.addOptionalMods(mods);
        if (mods.contains("luckperms")) {
            LuckPermsStandIn.install();
        }
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        System.out.println("Server started on " + world.toAbsolutePath().normalize() + " with mods " + loader.getModIds());
        ExampleHost host = new ExampleHost(server);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = input.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            try {
                host.run(line.stripLeading());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // A real Minecraft server ticks on its own, about 20 times a second; this host
            // advances the world by one tick after each line, plus those asked for by tick N.
            if (server.isRunning()) {
                server.tick();
            }
        }
        if (server.isRunning()) {
            server.stop();
        }
    }

    private void run(String line) throws Exception {
        String[] words = line.split(" +");
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            command(player(line.substring(0, colon)), line.substring(colon + 2));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                // Joining needs only a name here; a real server adds a player only after a client
                // connects and logs in.
                ServerPlayer player = server.getPlayerList().placeNewPlayer(words[1]);
                if (words.length > 2 && words[2].equals("op")) {
                    server.getPlayerList().op(player.getUUID());
                }
            }
            case "leave" -> server.getPlayerList().remove(player(words[1]));
            case "die" -> player(words[1]).die(new DamageSource("generic"));
            case "travel" -> {
                ServerPlayer player = player(words[1]);
                ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[2])));
                if (level == null) {
                    throw new IllegalArgumentException("No dimension " + words[2]);
                }
                player.teleportTo(level, Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        Double.parseDouble(words[5]), Set.of(), player.getYRot(), player.getXRot(), false);
            }
            // Unlike vanilla /give, which adds to the inventory, this overwrites the numbered
            // inventory slot with the new stack, discarding whatever was there.
            case "give" -> player(words[1]).getInventory().setItem(Integer.parseInt(words[2]),
                    stack(words[3], words.length > 4 ? Integer.parseInt(words[4]) : 1));
            case "xp" -> {
                ServerPlayer player = player(words[1]);
                player.experienceLevel = Integer.parseInt(words[2]);
                player.experienceProgress = Float.parseFloat(words[3]);
                player.totalExperience = Integer.parseInt(words[4]);
            }
            case "trinket" -> {
                TrinketAttachment attachment = TrinketsApi.getAttachment(player(words[1]));
                if (attachment == null || !attachment.getInventories().containsKey(words[2])) {
                    throw new IllegalArgumentException("No trinket group " + words[2]);
                }
                attachment.getInventories().get(words[2]).setItem(Integer.parseInt(words[3]), stack(words[4], 1));
            }
            case "perm" -> LuckPermsStandIn.setPermission(player(words[1]).getUUID(), words[2],
                    words[3].equals("unset") ? Tristate.UNDEFINED : Tristate.of(Boolean.parseBoolean(words[3])));
            case "tab" -> suggest(player(words[1].replace(":", "")), line.substring(line.indexOf(": ") + 2));
            case "slot" -> {
                if (!(Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen<?> screen)) {
                    throw new IllegalStateException("No container screen is open");
                }
                screen.clickSlot(Integer.parseInt(words[1]), 0, words.length > 2 && words[2].equals("shift"));
            }
            case "click" -> click(line.substring(6).strip());
            case "type" -> Minecraft.getInstance().gui.type(line.substring(5));
            case "key" -> Minecraft.getInstance().gui.key(Integer.parseInt(words[1]));
            case "close" -> {
                if (Minecraft.getInstance().gui.screen() != null) {
                    Minecraft.getInstance().gui.screen().onClose();
                }
            }
            case "show" -> show();
            case "inv" -> printPlayer(words[1]);
            case "tick" -> {
                // A server tick lasts 50 ms; the line itself ends with one more tick.
                for (int i = 1; i < (words.length > 1 ? Integer.parseInt(words[1]) : 1); i++) {
                    Thread.sleep(50);
                    server.tick();
                }
                Thread.sleep(50);
            }
            case "stop" -> server.stop();
            default -> System.out.println("! unknown line: " + line);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static ItemStack stack(String id, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        return new ItemStack(item, count);
    }

    /** The local client's player types through its connection; other players' commands reach the server directly. */
    private void command(ServerPlayer player, String command) {
        if (player.isLocalClient()) {
            Minecraft.getInstance().getConnection().sendCommand(command);
        } else {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        }
    }

    private void suggest(ServerPlayer player, String partial) {
        CommandSourceStack source = player.createCommandSourceStack();
        String line = partial.startsWith("/") ? partial.substring(1) : partial;
        var dispatcher = server.getCommands().getDispatcher();
        for (Suggestion suggestion : dispatcher.getCompletionSuggestions(dispatcher.parse(line, source)).join().getList()) {
            System.out.println("  " + suggestion.getText()
                    + (suggestion.getTooltip() == null ? "" : "  (" + suggestion.getTooltip().getString() + ")"));
        }
    }

    /** click X Y [right] clicks at a position of the window; anything else clicks the button or text with that label. */
    private static void click(String target) {
        String[] words = target.split(" ");
        boolean clicked;
        if (words.length >= 2 && words[0].matches("-?\\d+") && words[1].matches("-?\\d+")) {
            clicked = Minecraft.getInstance().gui.click(Integer.parseInt(words[0]), Integer.parseInt(words[1]),
                    words.length > 2 && words[2].equals("right") ? 1 : 0, false);
        } else {
            clicked = Minecraft.getInstance().gui.click(target, 0);
        }
        if (!clicked) {
            System.out.println("  (nothing took the click)");
        }
    }

    /** Prints the local client's screen as drawn: title, texts, buttons, and a container's items. */
    private static void show() {
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen == null) {
            System.out.println("(no screen)");
            return;
        }
        System.out.println("screen \"" + screen.getTitle().getString() + "\"");
        for (GuiGraphicsExtractor.Element element : Minecraft.getInstance().gui.extract(-1, -1).elements()) {
            switch (element.kind()) {
                case TEXT -> System.out.println("  text \"" + element.text() + "\" at " + element.x() + "," + element.y());
                case WIDGET -> System.out.println("  [" + element.text() + "] at " + element.centerX() + "," + element.centerY()
                        + (element.active() ? "" : " (inactive)"));
                case TOOLTIP -> System.out.println("  tooltip \"" + element.text() + "\"");
                default -> {
                }
            }
        }
        if (screen instanceof AbstractContainerScreen<?> container) {
            for (Slot slot : container.getMenu().slots) {
                if (slot.hasItem()) {
                    System.out.println("  slot " + slot.index + ": " + slot.getItem());
                }
            }
        }
    }

    /** Online players as the server holds them; offline ones from their saved player file. */
    private void printPlayer(String name) throws IOException {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        CompoundTag data = new CompoundTag();
        if (online != null) {
            online.save(data);
        } else {
            UUID id = server.services().nameToIdCache().get(name).map(NameAndId::id)
                    .orElseThrow(() -> new IllegalArgumentException(name + " never joined"));
            data = server.getPlayerList().load(id);
            if (data == null) {
                throw new IllegalArgumentException(name + " has no player file");
            }
        }
        System.out.println(name + (online != null ? " (online)" : " (offline)") + ": xp level " + data.getIntOr("XpLevel", 0)
                + ", progress " + data.getFloatOr("XpP", 0f) + ", total " + data.getIntOr("XpTotal", 0)
                + ", at " + data.getStringOr("Dimension", "?") + " " + data.get("Pos"));
        data.getListOrEmpty("Inventory").forEach(item -> System.out.println("  " + item));
    }
}
