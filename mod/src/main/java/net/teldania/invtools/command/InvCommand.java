/*
 * Registers the `/inv` command tree and runs the server side of both commands and client GUI
 * packets for viewing and editing another player's inventory and trinkets, and for listing,
 * inspecting, teleporting to and restoring that player's backups. Command executors resolve the
 * "jugador" profile argument and hand off to shared helpers such as openInventory, openTrinkets,
 * openBackupList and openBackupContent, which handleGuiAction also calls, so commands and GUI
 * clicks take one path. Packet handlers move onto the server thread, then check permissions and
 * request fields themselves before dispatching on the action. Live views stay valid only while the
 * same player object and session revision remain current. Offline edits and restores follow a
 * fixed order: open or read, validate or preflight, write a backup of the current state, then
 * apply.
 */
package net.teldania.invtools.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.InvTools;
import net.teldania.invtools.backup.BackupEntry;
import net.teldania.invtools.backup.BackupId;
import net.teldania.invtools.backup.BackupRestorer;
import net.teldania.invtools.backup.BackupType;
import net.teldania.invtools.backup.BackupValidator;
import net.teldania.invtools.backup.BackupWriter;
import net.teldania.invtools.integration.ModCompat;
import net.teldania.invtools.integration.SophisticatedBackpacksCompat;
import net.teldania.invtools.integration.TrinketsCompat;
import net.teldania.invtools.inventory.MutableItemHandler;
import net.teldania.invtools.menu.BackpackMenu;
import net.teldania.invtools.menu.BackupBackpackMenu;
import net.teldania.invtools.menu.BackupInventoryMenu;
import net.teldania.invtools.menu.BackupItemHandlerMenu;
import net.teldania.invtools.menu.MenuData;
import net.teldania.invtools.menu.RemoteInventoryContainer;
import net.teldania.invtools.menu.RemoteInventoryMenu;
import net.teldania.invtools.menu.RemoteItemHandlerMenu;
import net.teldania.invtools.network.GuiAction;
import net.teldania.invtools.network.GuiActionPayload;
import net.teldania.invtools.network.OpenBackupContentPayload;
import net.teldania.invtools.network.OpenBackupListPayload;
import net.teldania.invtools.network.OpenMainGuiPayload;
import net.teldania.invtools.network.OpenPlayerListPayload;
import net.teldania.invtools.network.OpenRollbackCategoryPayload;
import net.teldania.invtools.network.RollbackActionPayload;
import net.teldania.invtools.network.RollbackRequestValidator;
import net.teldania.invtools.permission.PermissionUtil;
import net.teldania.invtools.player.OfflinePlayerData;
import net.teldania.invtools.player.PlayerLookup;
import net.teldania.invtools.player.PlayerSessionManager;
import net.teldania.invtools.util.BackpackFinder;
import net.teldania.invtools.util.InvToolsMessages;
import net.teldania.invtools.util.NbtFileUtil;

/** Command registration plus the shared helpers backing commands and GUI actions. */
public class InvCommand {
	/**
	 * Translation key sent when a source without a player entity, such as the console, runs a
	 * subcommand that must open a menu or send a packet to the sender.
	 */
	private static final String MSG_PLAYER_ONLY = "command.invtools.common.player_only";

	/**
	 * Translation key shared by every path where readBackup returns null, and by rollback actions
	 * whose category or target name cannot be resolved.
	 */
	private static final String MSG_BACKUP_NOT_FOUND = "error.invtools.backup.not_found";
	/**
	 * The mod's display name is the single argument of the translated message, for example
	 * "Trinkets" or "Sophisticated Backpacks".
	 */
	private static Component modNotInstalled(String modName) {
		return InvToolsMessages.translatable("command.invtools.integration.not_installed", modName);
	}

	/** Wraps a command body with a permission check, replying without exception when denied. */
	private static Command<CommandSourceStack> withPermission(String node, Command<CommandSourceStack> executor) {
		// Returning 0 is Brigadier's failure result, so a denied sender gets a failure message and
		// no CommandSyntaxException, and the wrapped executor never runs.
		return ctx -> {
			if (!PermissionUtil.hasPermission(ctx.getSource(), node)) {
				ctx.getSource().sendFailure(InvToolsMessages.translatable(MSG_NO_PERMISSION));
				return 0;
			}
			return executor.run(ctx);
		};
	}

	/**
	 * It is a compile-time String constant, so it can be declared after withPermission, which
	 * reads it inside a lambda.
	 */
	private static final String MSG_NO_PERMISSION = "command.invtools.common.no_permission";

	/** Registers the command tree when the server hands us a dispatcher. */
	public static void registerEvents() {
		// The registry access and environment arguments are ignored, so every dispatcher the
		// callback passes in receives the same tree.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
	}

	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Tree: `inv gui [jugador]`, `inv see <jugador>`, `inv trinkets <jugador>` and `inv
		// rollback <jugador> [category [backup]]`. Each executable node is wrapped in
		// withPermission, and both forms of gui share the "invtools.gui" node.
		dispatcher.register(Commands.literal("inv")
				.then(Commands.literal("gui")
						.executes(withPermission("invtools.gui", InvCommand::guiPlayerListExecutor))
						.then(Commands.argument("jugador", GameProfileArgument.gameProfile())
								.executes(withPermission("invtools.gui", InvCommand::guiExecutor))))
				.then(Commands.literal("see")
						.then(Commands.argument("jugador", GameProfileArgument.gameProfile())
								.executes(withPermission("invtools.see", InvCommand::seeExecutor))))
				.then(Commands.literal("trinkets")
						.then(Commands.argument("jugador", GameProfileArgument.gameProfile())
								.executes(withPermission("invtools.trinkets", InvCommand::trinketsExecutor))))
				.then(Commands.literal("rollback")
						.then(Commands.argument("jugador", GameProfileArgument.gameProfile())
								.executes(withPermission("invtools.rollback", InvCommand::rollbackCategoriesExecutor))
								.then(categoryNode("death", BackupType.DEATH))
								.then(categoryNode("entry", BackupType.ENTRY))
								.then(categoryNode("exit", BackupType.EXIT))
								.then(categoryNode("changeworld", BackupType.CHANGE_WORLD))
								.then(categoryNode("prerestore", BackupType.PRE_RESTORE)))));
	}

	/**
	 * Builds one rollback category: the bare literal lists that type's backups, and adding a
	 * single-word backup argument opens that backup. The id is only syntax-checked here; whether
	 * it fits the type is decided later by BackupId.isValidFor inside readBackup.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> categoryNode(String literal, BackupType type) {
		return Commands.literal(literal)
				.executes(withPermission("invtools.rollback", c -> rollbackListExecutor(c, type)))
				.then(Commands.argument("backup", StringArgumentType.word())
						.suggests((c, b) -> suggestBackups(c, b, type))
						.executes(withPermission("invtools.rollback", c -> openBackupExecutor(c, type))));
	}

	/**
	 * Opens no server menu. It only tells the client to show the main GUI for the target, and
	 * passes the Trinkets-loaded flag so the client knows whether to offer trinkets.
	 */
	private static int guiExecutor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		if (!(source.getEntity() instanceof ServerPlayer viewer)) {
			source.sendFailure(InvToolsMessages.translatable(MSG_PLAYER_ONLY));
			return 0;
		}
		// A profile argument can resolve to several profiles, but only the first one the iterator
		// returns is used.
		NameAndId target = GameProfileArgument.getGameProfiles(ctx, "jugador").iterator().next();
		ServerPlayNetworking.send(viewer, new OpenMainGuiPayload(target.name(), ModCompat.TRINKETS_LOADED));
		return 1;
	}

	/**
	 * Names are sorted by String natural order, which is case-sensitive, so "Zed" comes before
	 * "alex". Only players online at this moment appear.
	 */
	private static int guiPlayerListExecutor(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		if (!(source.getEntity() instanceof ServerPlayer viewer)) {
			source.sendFailure(InvToolsMessages.translatable(MSG_PLAYER_ONLY));
			return 0;
		}
		List<String> names = source.getServer().getPlayerList().getPlayers().stream()
				.map(player -> player.getGameProfile().name())
				.sorted()
				.toList();
		ServerPlayNetworking.send(viewer, new OpenPlayerListPayload(names));
		return 1;
	}

	private static int seeExecutor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		if (!(source.getEntity() instanceof ServerPlayer viewer)) {
			source.sendFailure(InvToolsMessages.translatable(MSG_PLAYER_ONLY));
			return 0;
		}
		// Same target resolution as guiExecutor. The real work is in openInventory, which
		// handleGuiAction also reaches.
		NameAndId target = GameProfileArgument.getGameProfiles(ctx, "jugador").iterator().next();
		return openInventory(source, viewer, target);
	}

	/**
	 * Chooses between a live view for an online target and an offline view backed by the saved
	 * player file. Both open a RemoteInventoryMenu. The live one gets no save callback, because
	 * edits land directly in the target's Inventory. The offline one gets saveOffline plus a
	 * session validity check. Returns 1 when a menu is opened and 0 after any reported failure.
	 */
	private static int openInventory(CommandSourceStack source, ServerPlayer viewer, NameAndId target) {
		MinecraftServer server = source.getServer();
		ServerPlayer online = PlayerLookup.findOnline(server, target).orElse(null);
		if (online != null) {
			// The revision is captured once, at open time. The menu's validity check later
			// compares it with the current revision, so a session change for this player after
			// opening makes the live view invalid.
			long onlineRevision = PlayerSessionManager.revision(target.id());
			// Live view straight onto the target's Inventory: no copy, changes apply in real time.
			viewer.openMenu(new SimpleMenuProvider(
					(containerId, inv, player) -> new RemoteInventoryMenu(containerId, inv, online.getInventory(),
							null,
							() -> isSameOnlinePlayer(server, target.id(), online, onlineRevision)),
					Component.translatable("command.invtools.inventory.title", target.name())));
			return 1;
		}

		// Offline edits go through a session that is checked before every write back.
		PlayerSessionManager.OfflineSession offlineSession;
		try {
			// An empty result means the player is already held by another edit and is reported as
			// edit_conflict. An IOException is reported as never_joined.
			Optional<PlayerSessionManager.OfflineSession> sessionOpt =
					PlayerSessionManager.openOffline(server, target.id());
			if (sessionOpt.isEmpty()) {
				source.sendFailure(InvToolsMessages.translatable("error.invtools.player.edit_conflict"));
				return 0;
			}
			offlineSession = sessionOpt.get();
		} catch (IOException e) {
			source.sendFailure(InvToolsMessages.translatable("error.invtools.player.never_joined"));
			return 0;
		}

		// The data file is read only after the session is obtained. For that reason a failed read
		// must close the session before returning.
		CompoundTag root;
		try {
			root = OfflinePlayerData.read(server, target.id());
		} catch (IOException e) {
			// Closes the session opened above, so it is not left held after a failed read.
			PlayerSessionManager.close(offlineSession);
			source.sendFailure(InvToolsMessages.translatable("error.invtools.player.data_read"));
			return 0;
		}
		RemoteInventoryContainer offlineContainer = new RemoteInventoryContainer();
		// getListOrEmpty yields an empty list when the "Inventory" key is missing, so the
		// container loads empty instead of failing.
		offlineContainer.loadFromNbt(root.getListOrEmpty("Inventory"), server.registryAccess());
		// Writes the edited container back into the root loaded above and commits it.
		Runnable saveOffline = () -> {
			// The session is checked before anything is written. If it is no longer valid, it is
			// closed and concurrent_change is reported, and the file is left untouched.
			if (!PlayerSessionManager.isValid(offlineSession)) {
				PlayerSessionManager.close(offlineSession);
				source.sendFailure(InvToolsMessages.translatable("error.invtools.player.concurrent_change"));
				return;
			}
			// Only the "Inventory" key of the root read earlier is replaced, so every other key in
			// the player data is committed exactly as it was read.
			root.put("Inventory", offlineContainer.saveToNbt(server.registryAccess()));
			try {
				if (!PlayerSessionManager.commit(offlineSession, root)) {
					source.sendFailure(InvToolsMessages.translatable("error.invtools.player.session_invalid"));
				}
			} catch (IOException e) {
				// A commit that throws closes the session, logs the error and reports save_failed. A
				// commit that returns false reports session_invalid and leaves the session open.
				PlayerSessionManager.close(offlineSession);
				InvTools.LOGGER.error("Could not save the offline inventory of {}", target.name(), e);
				source.sendFailure(InvToolsMessages.translatable("error.invtools.player.save_failed"));
			}
		};
		// When saveOffline runs is decided by RemoteInventoryMenu. The supplier passed beside it
		// lets the menu test whether the session is still valid.
		viewer.openMenu(new SimpleMenuProvider(
				(containerId, inv, player) -> new RemoteInventoryMenu(containerId, inv, offlineContainer,
						saveOffline, () -> PlayerSessionManager.isValid(offlineSession)),
				Component.translatable("command.invtools.inventory.title", target.name())));
		return 1;
	}

	private static int trinketsExecutor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		// The Trinkets check comes before the player check, so the console also gets the
		// not-installed message when the mod is absent.
		if (!ModCompat.TRINKETS_LOADED) {
			ctx.getSource().sendFailure(modNotInstalled("Trinkets"));
			return 0;
		}
		CommandSourceStack source = ctx.getSource();
		if (!(source.getEntity() instanceof ServerPlayer viewer)) {
			source.sendFailure(InvToolsMessages.translatable(MSG_PLAYER_ONLY));
			return 0;
		}
		NameAndId target = GameProfileArgument.getGameProfiles(ctx, "jugador").iterator().next();
		return openTrinkets(source, viewer, target);
	}

	/**
	 * Works only for online targets, because it edits the live equipped handler. TRINKETS_LOADED
	 * is checked again because handleGuiAction calls this method directly, without
	 * trinketsExecutor.
	 */
	private static int openTrinkets(CommandSourceStack source, ServerPlayer viewer, NameAndId target) {
		if (!ModCompat.TRINKETS_LOADED) {
			source.sendFailure(modNotInstalled("Trinkets"));
			return 0;
		}
		ServerPlayer onTarget = PlayerLookup.findOnline(source.getServer(), target).orElse(null);
		if (onTarget == null) {
			source.sendFailure(InvToolsMessages.translatable("error.invtools.trinkets.player_offline"));
			return 0;
		}
		// An empty Optional means the compat layer gave no trinket inventory for this player,
		// which is reported as inventory_unavailable.
		Optional<TrinketsCompat.Inventory> invOpt = TrinketsCompat.getInventory(onTarget);
		if (invOpt.isEmpty()) {
			source.sendFailure(InvToolsMessages.translatable("error.invtools.trinkets.inventory_unavailable"));
			return 0;
		}
		MutableItemHandler equipped = invOpt.get().equipped();
		long onlineRevision = PlayerSessionManager.revision(target.id());
		// The slot count is sent as opening data, so the client can build a menu with the same
		// number of slots as the handler. The save callback is null because the handler is live,
		// and validity uses the same identity and revision test as the live inventory view.
		openSizeMenu(viewer, Component.translatable("command.invtools.trinkets.title", target.name()), equipped.getSlots(),
				(id, inv) -> new RemoteItemHandlerMenu(id, inv, equipped, null,
						() -> isSameOnlinePlayer(source.getServer(), target.id(), onTarget, onlineRevision)));
		return 1;
	}

	private static int listBackpacksExecutor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ctx.getSource().sendFailure(modNotInstalled("Sophisticated Backpacks"));
		return 0;
	}

	private static int listBackpacks(CommandSourceStack source, NameAndId target) {
		source.sendFailure(modNotInstalled("Sophisticated Backpacks"));
		return 0;
	}

	private static int openBackpackExecutor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ctx.getSource().sendFailure(modNotInstalled("Sophisticated Backpacks"));
		return 0;
	}

	private static int openBackpack(CommandSourceStack source, ServerPlayer viewer, NameAndId target, int index) {
		source.sendFailure(modNotInstalled("Sophisticated Backpacks"));
		return 0;
	}

	private static void openBackpackMenu(ServerPlayer viewer, ItemStack backpackStack, NameAndId target, Runnable onRepoChange, BooleanSupplier validitySource) {
		SophisticatedBackpacksCompat.Handlers handlers = SophisticatedBackpacksCompat.getRepositoryHandlers(backpackStack);
		MutableItemHandler storageHandler = handlers.storage();
		MutableItemHandler upgradeHandler = handlers.upgrades();
		openDualSizeMenu(viewer, Component.translatable("command.invtools.backpack.title", target.name()),
				storageHandler.getSlots(), upgradeHandler.getSlots(),
				(id, inv) -> new BackpackMenu(id, inv, storageHandler, upgradeHandler, onRepoChange, validitySource));
	}

	/**
	 * Compares by reference, so the check fails when the UUID is no longer online and also when
	 * the server now holds a different ServerPlayer instance for it, for example after a
	 * reconnect.
	 */
	private static boolean isSameOnlinePlayer(MinecraftServer server, UUID uuid, ServerPlayer expected) {
		return server.getPlayerList().getPlayer(uuid) == expected;
	}

	/**
	 * Both conditions must hold: the same player object must still be online, and the session
	 * revision taken at open time must still be current.
	 */
	private static boolean isSameOnlinePlayer(MinecraftServer server, UUID uuid,
			ServerPlayer expected, long expectedRevision) {
		return isSameOnlinePlayer(server, uuid, expected)
				&& PlayerSessionManager.isCurrent(uuid, expectedRevision);
	}

	private static CompletableFuture<Suggestions> suggestBackups(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder, BackupType type) {
		// Suggestions do not pass through withPermission, so the rollback permission is checked here too.
		if (!PermissionUtil.hasPermission(ctx.getSource(), "invtools.rollback")) {
			return builder.buildFuture();
		}
		try {
			NameAndId target = GameProfileArgument.getGameProfiles(ctx, "jugador").iterator().next();
			// Backups are listed for the type of the category node this argument belongs to, and
			// suggestions follow the order that listBackups returns.
			List<BackupEntry> backups = BackupWriter.listBackups(ctx.getSource().getServer(), target.id(), type);
			// The viewer's client language only picks the date format shown next to each backup id.
			String language = ctx.getSource().getEntity() instanceof ServerPlayer viewer
					? viewer.clientInformation().language() : "en_us";
			// Minecraft language codes use an underscore, for example "es_es", so it is swapped
			// for a hyphen to form a BCP 47 tag such as "es-es".
			Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
			// Any "es_" language gets day-first dates and every other language gets month-first.
			// For example, 5 March at 14:07:09 shows as "05/03/2025 14:07:09" for "es_es" and
			// "03/05/2025 14:07:09" for "en_us".
			String pattern = language.startsWith("es_") ? "dd/MM/yyyy HH:mm:ss" : "MM/dd/yyyy HH:mm:ss";
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(
					pattern, locale);
			for (BackupEntry backup : backups) {
				// The timestamp is read as epoch milliseconds and shown in the server's default
				// time zone, not the viewer's.
				String dateLabel = formatter.format(Instant.ofEpochMilli(backup.timestamp())
						.atZone(ZoneId.systemDefault()));
				// The backup id is the text that gets inserted, and the date label is shown only
				// as the suggestion's tooltip.
				builder.suggest(backup.id(), Component.literal(dateLabel));
			}
		} catch (CommandSyntaxException ignored) {
			// Suggestions stay empty when the player argument is invalid.
		}
		return builder.buildFuture();
	}

	private static CompletableFuture<Suggestions> suggestBackpackIndices(CommandContext<CommandSourceStack> ctx,
			SuggestionsBuilder builder) {
		return builder.buildFuture();
	}

	private static List<ItemStack> resolveBackpacks(MinecraftServer server, NameAndId target) {
		ServerPlayer online = PlayerLookup.findOnline(server, target).orElse(null);
		if (online != null) {
			List<ItemStack> found = BackpackFinder.findInContainer(online.getInventory());
			BackpackFinder.appendFromTrinkets(found, online);
			return found;
		}
		CompoundTag root;
		try {
			root = OfflinePlayerData.read(server, target.id());
		} catch (IOException e) {
			return List.of();
		}
		RemoteInventoryContainer offlineContainer = new RemoteInventoryContainer();
		offlineContainer.loadFromNbt(root.getListOrEmpty("Inventory"), server.registryAccess());
		return BackpackFinder.findInContainer(offlineContainer);
	}

	/**
	 * Only sends the packet that opens the category picker on the client. Which backups exist is
	 * not looked up until a category is chosen.
	 */
	private static int rollbackCategoriesExecutor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		if (!(source.getEntity() instanceof ServerPlayer viewer)) {
			source.sendFailure(InvToolsMessages.translatable(MSG_PLAYER_ONLY));
			return 0;
		}
		NameAndId target = GameProfileArgument.getGameProfiles(ctx, "jugador").iterator().next();
		ServerPlayNetworking.send(viewer, new OpenRollbackCategoryPayload(target.name()));
		return 1;
	}

	private static int rollbackListExecutor(CommandContext<CommandSourceStack> ctx, BackupType type) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		if (!(source.getEntity() instanceof ServerPlayer viewer)) {
			source.sendFailure(InvToolsMessages.translatable(MSG_PLAYER_ONLY));
			return 0;
		}
		NameAndId target = GameProfileArgument.getGameProfiles(ctx, "jugador").iterator().next();
		return openBackupList(source, viewer, target, type);
	}

	/**
	 * Each BackupEntry is reduced to its id and timestamp for the packet, kept in listBackups
	 * order. The category travels as type.folderName(), which handleGuiAction turns back into a
	 * type with BackupType.fromFolderName.
	 */
	private static int openBackupList(CommandSourceStack source, ServerPlayer viewer, NameAndId target, BackupType type) {
		List<OpenBackupListPayload.Entry> backups = BackupWriter.listBackups(source.getServer(), target.id(), type)
				.stream()
				.map(entry -> new OpenBackupListPayload.Entry(entry.id(), entry.timestamp()))
				.toList();
		ServerPlayNetworking.send(viewer,
				new OpenBackupListPayload(target.name(), type.folderName(), backups));
		return 1;
	}

	private static int openBackupExecutor(CommandContext<CommandSourceStack> ctx, BackupType type) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		if (!(source.getEntity() instanceof ServerPlayer viewer)) {
			source.sendFailure(InvToolsMessages.translatable(MSG_PLAYER_ONLY));
			return 0;
		}
		NameAndId target = GameProfileArgument.getGameProfiles(ctx, "jugador").iterator().next();
		// This is the raw word typed or picked from the suggestions. openBackupContent passes it
		// to readBackup, which rejects ids that are not valid for this type.
		String backupId = StringArgumentType.getString(ctx, "backup");
		return openBackupContent(source, viewer, target, type, backupId);
	}

	/**
	 * The client is told about a backup only after validateAll accepts the whole file, so the
	 * content screen never opens on a backup that fails validation. A missing "Timestamp" key is
	 * passed as 0.
	 */
	private static int openBackupContent(CommandSourceStack source, ServerPlayer viewer, NameAndId target,
			BackupType type, String backupId) {
		CompoundTag root = readBackup(source.getServer(), target.id(), type, backupId);
		if (root == null) {
			source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
			return 0;
		}
		Component validationError = BackupValidator.validateAll(root, source.getServer().registryAccess(),
				root.getLongOr("Timestamp", 0L));
		if (validationError != null) {
			source.sendFailure(InvToolsMessages.of(validationError));
			return 0;
		}
		// Presence flags only: the packet says whether trinkets exist but carries none of their
		// contents.
		boolean hasTrinkets = root.contains("Trinkets");
		boolean hasLocation = root.contains("Dimension");
		// When "Dimension" exists, any missing coordinate key defaults to 0.0. Without it the
		// packet carries false, an empty dimension and zero coordinates, and the boolean is what
		// marks the location as absent.
		OpenBackupContentPayload.Location location = hasLocation
				? new OpenBackupContentPayload.Location(true,
						root.getStringOr("Dimension", ""),
						root.getDoubleOr("X", 0.0),
						root.getDoubleOr("Y", 0.0),
						root.getDoubleOr("Z", 0.0))
				: new OpenBackupContentPayload.Location(false, "", 0.0, 0.0, 0.0);
		ServerPlayNetworking.send(viewer, new OpenBackupContentPayload(target.name(), type.folderName(), backupId,
				root.getLongOr("Timestamp", 0L),
				new OpenBackupContentPayload.Flags(hasTrinkets),
				location));
		return 1;
	}

	/** Executes one GUI action after checking the requesting player's permission and the request fields. */
	public static void handleGuiAction(GuiActionPayload payload, ServerPlayNetworking.Context context) {
		// Payload handlers can run off the main thread, so the whole body is queued with
		// server.execute before it touches players, files or menus.
		context.server().execute(() -> {
			ServerPlayer viewer = context.player();
			CommandSourceStack source = viewer.createCommandSourceStack();
			String permission = guiActionPermission(payload.action());
			// A null permission comes from GuiAction.INVALID, so an invalid action is answered
			// with the no-permission message, not request_invalid.
			if (permission == null || !PermissionUtil.hasPermission(source, permission)) {
				source.sendFailure(InvToolsMessages.translatable(MSG_NO_PERMISSION));
				return;
			}
			// Bounds on client-supplied fields: the name must be non-blank and at most 64
			// characters, the category at most 24 characters, and the index non-negative. For
			// example, "" or a 65-character name is rejected before any lookup.
			if (payload.targetName().isBlank() || payload.targetName().length() > 64
					|| payload.category().length() > 24
					|| payload.index() < 0) {
				source.sendFailure(InvToolsMessages.translatable("error.invtools.rollback.request_invalid"));
				return;
			}
			// The name is resolved through the server's name-to-id cache, not the online list.
			// Offline players the cache knows are found, and unknown names are reported as
			// never_joined.
			Optional<NameAndId> targetProfile = source.getServer().services().nameToIdCache()
					.get(payload.targetName());
			if (targetProfile.isEmpty()) {
				source.sendFailure(InvToolsMessages.translatable("error.invtools.player.never_joined"));
				return;
			}
			NameAndId target = targetProfile.get();
			// fromFolderName may return null. Only the backup list and backup content actions need
			// a type, so only those branches check for it.
			BackupType type = BackupType.fromFolderName(payload.category());
			switch (payload.action()) {
				case OPEN_MAIN -> ServerPlayNetworking.send(viewer,
						new OpenMainGuiPayload(target.name(), ModCompat.TRINKETS_LOADED));
				case VIEW_INVENTORY -> openInventory(source, viewer, target);
				case VIEW_TRINKETS -> openTrinkets(source, viewer, target);
				case OPEN_ROLLBACK_CATEGORIES -> ServerPlayNetworking.send(viewer,
						new OpenRollbackCategoryPayload(target.name()));
				case OPEN_BACKUP_LIST -> {
					if (type == null) {
						source.sendFailure(InvToolsMessages.translatable("error.invtools.rollback.request_invalid"));
					} else {
						openBackupList(source, viewer, target, type);
					}
				}
				case OPEN_BACKUP_CONTENT -> {
					// The id is checked against the type here before any file path is built, and
					// readBackup checks it again.
					if (type == null || !BackupId.isValidFor(payload.backupId(), type)) {
						source.sendFailure(InvToolsMessages.translatable("error.invtools.rollback.request_invalid"));
					} else {
						openBackupContent(source, viewer, target, type, payload.backupId());
					}
				}
				case INVALID -> source.sendFailure(InvToolsMessages.translatable("error.invtools.rollback.request_invalid"));
			}
		});
	}

	/**
	 * Maps each GUI action to the permission node of the matching command, so a GUI click needs
	 * the same node as typing the command. The three rollback screens share "invtools.rollback".
	 */
	private static String guiActionPermission(GuiAction action) {
		return switch (action) {
			case OPEN_MAIN -> "invtools.gui";
			case VIEW_INVENTORY -> "invtools.see";
			case VIEW_TRINKETS -> "invtools.trinkets";
			case OPEN_ROLLBACK_CATEGORIES, OPEN_BACKUP_LIST, OPEN_BACKUP_CONTENT -> "invtools.rollback";
			case INVALID -> null;
		};
	}

	/** Executes one rollback action against a validated backup, without trusting the client for authorization. */
	public static void handleRollbackAction(RollbackActionPayload payload, ServerPlayNetworking.Context context) {
		// Every rollback action, including teleport and read-only views, needs the single
		// "invtools.rollback" node, and it is checked on the server for each packet.
		context.server().execute(() -> {
			ServerPlayer viewer = context.player();
			CommandSourceStack source = viewer.createCommandSourceStack();
			if (!PermissionUtil.hasPermission(source, "invtools.rollback")) {
				source.sendFailure(InvToolsMessages.translatable(MSG_NO_PERMISSION));
				return;
			}
			// The validator returns a ready failure component, or null when the payload fields are
			// acceptable.
			Component requestError = RollbackRequestValidator.validate(payload);
			if (requestError != null) {
				source.sendFailure(InvToolsMessages.of(requestError));
				return;
			}
			BackupType type = BackupType.fromFolderName(payload.category());
			Optional<NameAndId> targetProfile = source.getServer().services().nameToIdCache()
					.get(payload.targetName());
			// An unknown category and an unknown player name both give the same not-found message.
			if (type == null || targetProfile.isEmpty()) {
				source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
				return;
			}
			NameAndId target = targetProfile.get();
			String backupId = payload.backupId();
			switch (payload.action()) {
				case TELEPORT -> teleportToBackup(source, viewer, target, type, backupId);
				case VIEW_INVENTORY -> viewBackupInventory(source, viewer, target, type, backupId);
				case VIEW_TRINKETS -> viewBackupTrinkets(source, viewer, target, type, backupId);
				case RESTORE_INVENTORY -> restoreInventory(source, target, type, backupId);
				case RESTORE_TRINKETS -> restoreTrinkets(source, target, type, backupId);
				case RESTORE_EXPERIENCE -> restoreExperience(source, target, type, backupId);
				case RESTORE_SELECTION -> restoreSelection(source, target, type, backupId, payload.index());
				case RESTORE_ALL -> restoreAll(source, target, type, backupId);
				case INVALID -> source.sendFailure(InvToolsMessages.translatable("error.invtools.rollback.request_invalid"));
			}
		});
	}

	/**
	 * readBackup returns null for an invalid id, a missing file or a failed read.
	 * TeleportValidator then checks the stored location against the backup's own timestamp and
	 * resolves the level and coordinates. The viewer, not the backup's owner, is moved.
	 */
	private static void teleportToBackup(CommandSourceStack source, ServerPlayer viewer, NameAndId target,
			BackupType type, String backupId) {
		CompoundTag root = readBackup(source.getServer(), target.id(), type, backupId);
		if (root == null) {
			source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
			return;
		}
		TeleportValidator.Result destination = TeleportValidator.validate(source.getServer(), root,
				root.getLongOr("Timestamp", 0L));
		if (!destination.valid()) {
			source.sendFailure(InvToolsMessages.of(destination.error()));
			return;
		}
		// An empty relative-movement set makes all coordinates absolute, and the viewer's current
		// yaw and pitch are kept.
		viewer.teleportTo(destination.level(), destination.x(), destination.y(), destination.z(),
				Set.of(), viewer.getYRot(), viewer.getXRot(), false);
	}

	private static void viewBackupInventory(CommandSourceStack source, ServerPlayer viewer, NameAndId target,
			BackupType type, String backupId) {
		// Only the inventory part is validated here, so a backup with faulty trinket data can
		// still be viewed as an inventory.
		CompoundTag root = readBackup(source.getServer(), target.id(), type, backupId);
		if (root == null) {
			source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
			return;
		}
		Component validationError = BackupValidator.validateInventory(root, source.getServer().registryAccess(),
				root.getLongOr("Timestamp", 0L));
		if (validationError != null) {
			source.sendFailure(InvToolsMessages.of(validationError));
			return;
		}

		// Rebuild the backed-up inventory in a container detached from any live player.
		RemoteInventoryContainer container = new RemoteInventoryContainer();
		// As in openInventory, a missing "Inventory" key produces an empty container.
		container.loadFromNbt(root.getListOrEmpty("Inventory"), source.getServer().registryAccess());
		// The cleanup is handed to the menu and runs right away if opening fails.
		Runnable cleanup = seedScratchBackpackContents(root, BackpackFinder.findInContainer(container));
		// The cleanup runs here only when openMenu throws, and the exception is then rethrown
		// unchanged.
		try {
			viewer.openMenu(new SimpleMenuProvider(
					(id, inv, player) -> new BackupInventoryMenu(id, inv, container, cleanup),
					Component.translatable("command.invtools.backup.inventory_title", target.name())));
		} catch (RuntimeException e) {
			cleanup.run();
			throw e;
		}
	}

	private static void viewBackupTrinkets(CommandSourceStack source, ServerPlayer viewer, NameAndId target,
			BackupType type, String backupId) {
		// Checked first, so nothing is read from disk when the Trinkets mod is absent.
		if (!ModCompat.TRINKETS_LOADED) {
			source.sendFailure(modNotInstalled("Trinkets"));
			return;
		}
		CompoundTag root = readBackup(source.getServer(), target.id(), type, backupId);
		// A missing or unreadable backup and a backup without a "Trinkets" key are both reported
		// as trinkets_missing.
		if (root == null || !root.contains("Trinkets")) {
			source.sendFailure(InvToolsMessages.translatable("error.invtools.backup.trinkets_missing"));
			return;
		}
		Component validationError = BackupValidator.validateTrinkets(root, source.getServer().registryAccess(),
				root.getLongOr("Timestamp", 0L));
		if (validationError != null) {
			source.sendFailure(InvToolsMessages.of(validationError));
			return;
		}
		// The handler is built from the backup's "Trinkets" compound after validateTrinkets
		// accepts it, so the menu shows the saved trinkets, not the target's current ones.
		MutableItemHandler equipped = TrinketsCompat.handlerFrom(root.getCompoundOrEmpty("Trinkets"),
				source.getServer().registryAccess());
		List<ItemStack> accessoryStacks = new ArrayList<>();
		// Gathers every slot's stack in slot order, from 0 to getSlots() - 1, as the list given to
		// the cleanup builder below.
		for (int i = 0; i < equipped.getSlots(); i++) {
			accessoryStacks.add(equipped.getStackInSlot(i));
		}
		// The cleanup is handed to the menu and runs right away if opening fails.
		Runnable cleanup = seedScratchBackpackContents(root, accessoryStacks);
		try {
			openSizeMenu(viewer, Component.translatable("command.invtools.backup.trinkets_title", target.name()),
					equipped.getSlots(),
					(id, inv) -> new BackupItemHandlerMenu(id, inv, equipped, cleanup));
		} catch (RuntimeException e) {
			cleanup.run();
			throw e;
		}
	}

	private static void listBackupBackpacks(CommandSourceStack source, ServerPlayer viewer, NameAndId target,
			BackupType type, String backupId) {
		source.sendFailure(modNotInstalled("Sophisticated Backpacks"));
	}

	private static void openBackupBackpack(CommandSourceStack source, ServerPlayer viewer, NameAndId target,
			BackupType type, String backupId, int index) {
		source.sendFailure(modNotInstalled("Sophisticated Backpacks"));
	}

	private static List<ItemStack> resolveBackupBackpacks(MinecraftServer server, ServerLevel level, CompoundTag root) {
		RemoteInventoryContainer container = new RemoteInventoryContainer();
		container.loadFromNbt(root.getListOrEmpty("Inventory"), server.registryAccess());
		return BackpackFinder.findInContainer(container);
	}

	private static UUID spawnScratchBackpackCopy(CompoundTag savedContents, String key) {
		UUID scratchUuid = UUID.randomUUID();
		SophisticatedBackpacksCompat.setContents(scratchUuid, savedContents.getCompoundOrEmpty(key).copy());
		return scratchUuid;
	}

	private static Runnable seedScratchBackpackContents(CompoundTag backupRoot, List<ItemStack> stacks) {
		return () -> {};
	}

	/** Validates everything a backup backpack view will read before opening containers.
	 * @param server Server instance
	 * @param root Backup NBT
	 * @param savedAt Backup timestamp
	 * @return Appropriate feedback component if invalid, else null */
	private static Component validateBackupBackpackView(MinecraftServer server, CompoundTag root, long savedAt) {
		Component inventoryError = BackupValidator.validateInventory(root, server.registryAccess(), savedAt);
		if (inventoryError != null) {
			return inventoryError;
		}
		if (root.contains("Trinkets")) {
			Component trinketsError = BackupValidator.validateTrinkets(root, server.registryAccess(), savedAt);
			if (trinketsError != null) {
				return trinketsError;
			}
		}
		return BackupValidator.validateBackpackContents(root);
	}

	/**
	 * Order: read, preflight, back up the current state, restore. A preflight failure therefore
	 * writes nothing, not even the backup of the current state.
	 */
	private static void restoreInventory(CommandSourceStack source, NameAndId target, BackupType type, String backupId) {
		MinecraftServer server = source.getServer();
		CompoundTag root = readBackup(server, target.id(), type, backupId);
		if (root == null) {
			source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
			return;
		}

		// Check the restore before taking a safety backup of the current state.
		long timestamp = root.getLongOr("Timestamp", 0L);
		Component preflightError = BackupRestorer.preflight(server, target.id(), root,
				BackupRestorer.Scope.INVENTORY, timestamp);
		if (preflightError != null) {
			source.sendFailure(InvToolsMessages.of(preflightError));
			return;
		}
		// If the current state cannot be backed up, the restore is abandoned before any change.
		// The failure message is already sent inside createSafetyBackup.
		if (!createSafetyBackup(source, target)) {
			return;
		}
		Component error = BackupRestorer.restoreInventory(server, target.id(), root, timestamp);
		if (error != null) {
			source.sendFailure(InvToolsMessages.of(error));
			return;
		}
		// The trailing true asks the command source to broadcast the success message to admins as
		// well as the sender.
		source.sendSuccess(() -> InvToolsMessages.translatable("notification.invtools.restore.inventory_success",
				InvToolsMessages.highlighted(target.name())), true);
	}

	/**
	 * Same sequence as restoreInventory, with the TRINKETS scope for both the preflight and the
	 * restore call.
	 */
	private static void restoreTrinkets(CommandSourceStack source, NameAndId target, BackupType type, String backupId) {
		MinecraftServer server = source.getServer();
		CompoundTag root = readBackup(server, target.id(), type, backupId);
		if (root == null) {
			source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
			return;
		}
		long timestamp = root.getLongOr("Timestamp", 0L);
		Component preflightError = BackupRestorer.preflight(server, target.id(), root,
				BackupRestorer.Scope.TRINKETS, timestamp);
		if (preflightError != null) {
			source.sendFailure(InvToolsMessages.of(preflightError));
			return;
		}
		if (!createSafetyBackup(source, target)) {
			return;
		}
		Component error = BackupRestorer.restoreTrinkets(server, target.id(), root, timestamp);
		if (error != null) {
			source.sendFailure(InvToolsMessages.of(error));
			return;
		}
		source.sendSuccess(() -> InvToolsMessages.translatable("notification.invtools.restore.trinkets_success",
				InvToolsMessages.highlighted(target.name())), true);
	}

	/**
	 * Same sequence as restoreInventory, with the EXPERIENCE scope for both the preflight and the
	 * restore call.
	 */
	private static void restoreExperience(CommandSourceStack source, NameAndId target, BackupType type, String backupId) {
		MinecraftServer server = source.getServer();
		CompoundTag root = readBackup(server, target.id(), type, backupId);
		if (root == null) {
			source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
			return;
		}
		long timestamp = root.getLongOr("Timestamp", 0L);
		Component preflightError = BackupRestorer.preflight(server, target.id(), root,
				BackupRestorer.Scope.EXPERIENCE, timestamp);
		if (preflightError != null) {
			source.sendFailure(InvToolsMessages.of(preflightError));
			return;
		}
		if (!createSafetyBackup(source, target)) {
			return;
		}
		Component error = BackupRestorer.restoreExperience(server, target.id(), root, timestamp);
		if (error != null) {
			source.sendFailure(InvToolsMessages.of(error));
			return;
		}
		source.sendSuccess(() -> InvToolsMessages.translatable("notification.invtools.restore.experience_success",
				InvToolsMessages.highlighted(target.name())), true);
	}

	/**
	 * Restores only the selection given by the client index, which handleGuiAction never reaches
	 * but handleRollbackAction passes through. Unlike the other restores, the backup of the
	 * current state is written asynchronously.
	 */
	private static void restoreSelection(CommandSourceStack source, NameAndId target, BackupType type,
			String backupId, int selection) {
		MinecraftServer server = source.getServer();
		CompoundTag root = readBackup(server, target.id(), type, backupId);
		if (root == null) {
			source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
			return;
		}

		long timestamp = root.getLongOr("Timestamp", 0L);
		Component preflightError = BackupRestorer.preflightSelection(server, target.id(), root, selection, timestamp);
		if (preflightError != null) {
			source.sendFailure(InvToolsMessages.of(preflightError));
			return;
		}

		// The completion callback may run on another thread, so the restore is queued back onto
		// the server thread. restorePreflightedSelection then applies the selection that
		// preflightSelection already accepted, without another preflight.
		BackupWriter.captureSafetyAsync(server, target.id()).whenComplete((saved, failure) -> server.execute(() -> {
			// An exception and a result that is not Boolean.TRUE, including null or false, both
			// count as a failed backup, and nothing is restored.
			if (failure != null || !Boolean.TRUE.equals(saved)) {
				source.sendFailure(InvToolsMessages.translatable("error.invtools.restore.safety_backup"));
				return;
			}
			Component error = BackupRestorer.restorePreflightedSelection(server, target.id(), root, selection);
			if (error != null) {
				source.sendFailure(InvToolsMessages.of(error));
				return;
			}
			source.sendSuccess(() -> InvToolsMessages.translatable("notification.invtools.restore.selection_success",
					InvToolsMessages.highlighted(target.name())), true);
		}));
	}

	/**
	 * Same sequence as restoreInventory with the ALL scope. One backup of the current state covers
	 * the whole restore.
	 */
	private static void restoreAll(CommandSourceStack source, NameAndId target, BackupType type, String backupId) {
		MinecraftServer server = source.getServer();
		CompoundTag root = readBackup(server, target.id(), type, backupId);
		if (root == null) {
			source.sendFailure(InvToolsMessages.translatable(MSG_BACKUP_NOT_FOUND));
			return;
		}
		long timestamp = root.getLongOr("Timestamp", 0L);
		Component preflightError = BackupRestorer.preflight(server, target.id(), root,
				BackupRestorer.Scope.ALL, timestamp);
		if (preflightError != null) {
			source.sendFailure(InvToolsMessages.of(preflightError));
			return;
		}
		if (!createSafetyBackup(source, target)) {
			return;
		}
		Component error = BackupRestorer.restoreAll(server, target.id(), root, timestamp);
		if (error != null) {
			source.sendFailure(InvToolsMessages.of(error));
			return;
		}
		source.sendSuccess(() -> InvToolsMessages.translatable("notification.invtools.restore.all_success",
				InvToolsMessages.highlighted(target.name())), true);
	}

	/**
	 * Synchronous: captureSafety must return true before the caller may restore. On false the
	 * sender is told, and the caller only has to return.
	 */
	private static boolean createSafetyBackup(CommandSourceStack source, NameAndId target) {
		if (BackupWriter.captureSafety(source.getServer(), target.id())) {
			return true;
		}
		source.sendFailure(InvToolsMessages.translatable("error.invtools.restore.safety_backup"));
		return false;
	}

	/** Creator that builds a container menu once its container id is known. */
	@FunctionalInterface
	private interface MenuCreator {
		AbstractContainerMenu create(int containerId, Inventory inv);
	}

	/** Opens a menu whose only opening data is the handler size for the client container. */
	private static void openSizeMenu(ServerPlayer viewer, Component title, int slots, MenuCreator creator) {
		// Fabric sends the value of getScreenOpeningData to the client with the open-screen
		// packet, so the client learns the slot count before it builds its copy of the menu.
		viewer.openMenu(new ExtendedMenuProvider<MenuData.Size>() {
			@Override
			public MenuData.Size getScreenOpeningData(ServerPlayer player) {
				return new MenuData.Size(slots);
			}

			@Override
			public Component getDisplayName() {
				return title;
			}

			@Override
			public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
				return creator.create(containerId, inv);
			}
		});
	}

	/** Opens a menu whose opening data carries two handler sizes for the client container. */
	private static void openDualSizeMenu(ServerPlayer viewer, Component title, int storageSlots, int upgradeSlots,
			MenuCreator creator) {
		// Works like openSizeMenu, but the opening data carries two counts, storage slots and then
		// upgrade slots, so the client can lay out both sections.
		viewer.openMenu(new ExtendedMenuProvider<MenuData.DualSize>() {
			@Override
			public MenuData.DualSize getScreenOpeningData(ServerPlayer player) {
				return new MenuData.DualSize(storageSlots, upgradeSlots);
			}

			@Override
			public Component getDisplayName() {
				return title;
			}

			@Override
			public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
				return creator.create(containerId, inv);
			}
		});
	}

	/**
	 * Returns null in three cases: the id is not valid for the type, the file does not exist, or
	 * reading fails (logged with the path). The id is validated before BackupWriter builds the
	 * path, so only ids accepted for this type ever reach the file system. The file is read as
	 * compressed NBT.
	 */
	private static CompoundTag readBackup(MinecraftServer server, UUID uuid, BackupType type, String backupId) {
		if (!BackupId.isValidFor(backupId, type)) {
			return null;
		}
		Path file = BackupWriter.backupFile(server, uuid, type, backupId);
		if (!Files.exists(file)) {
			return null;
		}
		try {
			return NbtFileUtil.readCompressed(file);
		} catch (IOException e) {
			InvTools.LOGGER.error("Could not read backup {}", file, e);
			return null;
		}
	}

	private static void removeScratchContents(List<UUID> scratchUuids) {
		for (UUID uuid : scratchUuids) {
			SophisticatedBackpacksCompat.removeContents(uuid);
		}
	}

	private static AbstractContainerMenu createBackupBackpackMenu(MutableItemHandler storageHandler,
			MutableItemHandler upgradeHandler, UUID scratchUuid, int containerId, Inventory inv) {
		return new BackupBackpackMenu(containerId, inv, storageHandler, upgradeHandler,
				() -> SophisticatedBackpacksCompat.removeContents(scratchUuid));
	}

	private static String listBackupBackpacksHoverName(ItemStack stack) {
		return stack.getHoverName().getString();
	}

	private static boolean isBackpackSessionValid(PlayerSessionManager.OfflineSession session) {
		return PlayerSessionManager.isValid(session);
	}

	private static void commitBackpackEdit(
			PlayerSessionManager.OfflineSession session,
			UUID scratchUuid,
			CommandSourceStack source,
			Optional<UUID> originalUuid,
			ItemStack originalStack,
			CompoundTag root,
			RemoteInventoryContainer offlineInventory,
			MinecraftServer server,
			CompoundTag previousContents,
			NameAndId target) {
		if (!PlayerSessionManager.isValid(session)) {
			SophisticatedBackpacksCompat.removeContents(scratchUuid);
			PlayerSessionManager.close(session);
			source.sendFailure(InvToolsMessages.translatable("error.invtools.player.session_invalid"));
			return;
		}

		CompoundTag edited = SophisticatedBackpacksCompat.getContents(scratchUuid).copy();
		try {
			if (originalUuid.isPresent()) {
				SophisticatedBackpacksCompat.setContents(originalUuid.get(), edited);
			} else {
				SophisticatedBackpacksCompat.setRepositoryContentsUuid(originalStack, scratchUuid);
				root.put("Inventory", offlineInventory.saveToNbt(server.registryAccess()));
			}
			if (!PlayerSessionManager.commit(session, root)) {
				throw new IOException("The offline session is no longer valid");
			}
			if (originalUuid.isPresent()) {
				SophisticatedBackpacksCompat.removeContents(scratchUuid);
			}
		} catch (IOException | RuntimeException e) {
			if (originalUuid.isPresent()) {
				SophisticatedBackpacksCompat.setContents(originalUuid.get(), previousContents);
			} else {
				SophisticatedBackpacksCompat.removeRepositoryContentsUuid(originalStack);
			}
			SophisticatedBackpacksCompat.removeContents(scratchUuid);
			PlayerSessionManager.close(session);
			InvTools.LOGGER.error("Could not save the offline backpack of {}", target.name(), e);
			source.sendFailure(InvToolsMessages.translatable("error.invtools.backpack.save_failed"));
		}
	}

	private static CompoundTag copyBackpackContents(UUID uuid) {
		return SophisticatedBackpacksCompat.getContents(uuid).copy();
	}

	private static boolean isOnlineSessionCurrent(
			MinecraftServer server,
			NameAndId target,
			ServerPlayer online,
			long revision) {
		return isSameOnlinePlayer(server, target.id(), online, revision);
	}

	private static Component backpackListEntry(int index, ItemStack stack, NameAndId target) {
		return InvToolsMessages.translatable("message.invtools.backpack.list_entry",
				index, stack.getHoverName(), InvToolsMessages.highlighted(target.name()), index);
	}

	private static Component backpackListHeader(NameAndId target) {
		return InvToolsMessages.translatable("message.invtools.backpack.list_header",
				InvToolsMessages.highlighted(target.name()));
	}

	private static Component backpackNoneMessage() {
		return InvToolsMessages.translatable("message.invtools.backpack.none");
	}

	private static String listBackpacksHoverName(ItemStack stack) {
		return stack.getHoverName().getString();
	}
}
