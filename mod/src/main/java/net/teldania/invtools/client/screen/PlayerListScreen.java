/*
 * Shows a searchable, paged list of player names, and clicking a name sends a GuiActionPayload
 * with OPEN_MAIN for that name through requestNavigation. Each edit to the search box updates
 * query and sets filterDirty, and the next tick rebuilds the widgets so that buildContent lays out
 * the filtered rows again. buildContent stores the y coordinates and head positions that
 * renderContent reads afterwards, so drawing relies on a prior build. A dropdown of suggestions
 * under the focused search box is drawn by renderSuggestions and driven by keyPressed and
 * mouseClicked, which use the same row geometry.
 */
package net.teldania.invtools.client.screen;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.GuiAction;
import net.teldania.invtools.network.GuiActionPayload;

public class PlayerListScreen extends InvToolsScreen {
	/**
	 * Rows shown per page, also used as the divisor in the page arithmetic.
	 */
	private static final int PAGE_SIZE = 5;
	private static final int MAX_SUGGESTIONS = 5;
	private static final int CONTROL_WIDTH = 190;
	private static final int CLOSE_WIDTH = 150;
	private static final int BUTTON_HEIGHT = 20;
	private static final int ROW_SPACING = 28;
	private static final int LINE_HEIGHT = 10;
	private static final int TITLE_GAP = 6;
	private static final int FIELD_GAP = 10;
	private static final int SECTION_GAP = 18;
	private static final int DIVIDER_GAP = 14;
	private static final int EXAMPLE_HEIGHT = 8;
	private static final int PLAYERS_BOTTOM_GAP = 12;
	private static final float EXAMPLE_SCALE = 0.8F;
	private static final int SUGGESTION_ROW_HEIGHT = 18;
	private static final int HEAD_SIZE = 16;
	/**
	 * Kept as passed in; filteredNames returns this same list when the query is blank.
	 */
	private final List<String> playerNames;
	/**
	 * Name and head position for each name button on the current page, filled by buildContent and
	 * read by renderContent to draw faces.
	 */
	private final List<PlayerRow> playerRows = new ArrayList<>();
	/**
	 * Zero-based page index, clamped to totalPages() - 1 in rowsInPage and buildContent so a
	 * shrinking filter cannot leave it past the end.
	 */
	private int page;
	/**
	 * These y fields are written by buildContent and only read in renderContent.
	 */
	private int emptyMessageY;
	private int searchTitleY;
	private int searchSubtitleY;
	private int searchExampleY;
	private int firstDividerY;
	private int playersTitleY;
	private int playersSubtitleY;
	private int paginationY;
	private String query = "";
	/**
	 * Set by the search responder and cleared in tick, so one edit causes one deferred rebuild.
	 */
	private boolean filterDirty;
	/**
	 * Hides the dropdown after a suggestion is accepted or dismissed, until the text is edited
	 * again.
	 */
	private boolean suggestionsSuppressed;
	/**
	 * Index into the current suggestions, reset to 0 whenever the query changes.
	 */
	private int selectedSuggestion;
	private EditBox searchBox;

	public PlayerListScreen(List<String> playerNames) {
		super(styledTitle("gui.invtools.player_list.title"));
		this.playerNames = playerNames;
		this.panelWidth = 270;
	}

	/**
	 * Ceiling division with a floor of 1: 12 matches give ceil(12 / 5) = 3 pages, and 0 matches
	 * give 1 page so page 0 stays valid.
	 */
	private int totalPages() {
		return Math.max(1, (int) Math.ceil(filteredNames().size() / (double) PAGE_SIZE));
	}

	/**
	 * Case-insensitive substring match on the untrimmed query, using Locale.ROOT for the
	 * lowercasing.
	 */
	private List<String> filteredNames() {
		if (query.isBlank()) {
			return playerNames;
		}
		String normalized = query.toLowerCase(Locale.ROOT);
		return playerNames.stream()
				.filter(name -> name.toLowerCase(Locale.ROOT).contains(normalized))
				.toList();
	}

	private List<String> suggestions() {
		// Unlike filteredNames, suggestions use the trimmed query, so surrounding spaces do not
		// change the matches.
		String normalized = query.trim().toLowerCase(Locale.ROOT);
		if (normalized.isEmpty() || suggestionsSuppressed) {
			return List.of();
		}
		// Names starting with the query come first, then alphabetical order
		List<String> matches = playerNames.stream()
				.filter(name -> name.toLowerCase(Locale.ROOT).contains(normalized))
				.sorted(Comparator
						.<String>comparingInt(name -> name.toLowerCase(Locale.ROOT).startsWith(normalized) ? 0 : 1)
						.thenComparing(String.CASE_INSENSITIVE_ORDER))
				.limit(MAX_SUGGESTIONS).toList();
		// A lone match that equals the typed text, ignoring case, yields no suggestions, so the
		// dropdown never offers what is already entered.
		return matches.size() == 1 && matches.getFirst().equalsIgnoreCase(query.trim()) ? List.of() : matches;
	}

	/**
	 * Also clamps page as a side effect; an empty list counts as one row so the panel keeps room
	 * for the empty message.
	 */
	private int rowsInPage() {
		List<String> filtered = filteredNames();
		page = Math.min(page, totalPages() - 1);
		if (filtered.isEmpty()) {
			return 1;
		}
		// For example, 12 matches on page 2 give min(5, 12 - 10) = 2 rows.
		return Math.min(PAGE_SIZE, filtered.size() - page * PAGE_SIZE);
	}

	@Override
	protected int computePanelHeight() {
		// Room for the pagination row is reserved only when there is more than one page.
		int paginationRow = totalPages() > 1 ? ROW_SPACING : 0;
		// LINE_HEIGHT + TITLE_GAP equals the 16-pixel title-to-subtitle step used in buildContent.
		// This sum must track the y advances there, or the close button drifts against the panel
		// bottom.
		int searchBlock = LINE_HEIGHT + TITLE_GAP + LINE_HEIGHT + FIELD_GAP + BUTTON_HEIGHT + 5
				+ EXAMPLE_HEIGHT + DIVIDER_GAP;
		int playersIntro = LINE_HEIGHT + TITLE_GAP + LINE_HEIGHT * 2 + SECTION_GAP;
		return 24 + 16 + searchBlock + DIVIDER_GAP + playersIntro + rowsInPage() * ROW_SPACING
				+ paginationRow + PLAYERS_BOTTOM_GAP + BUTTON_HEIGHT + SECTION_GAP + LINE_HEIGHT;
	}

	@Override
	protected void buildContent() {
		// Cleared on every build so that rows from a previous page or filter are not drawn again.
		playerRows.clear();
		int centerX = left + panelWidth / 2;
		int totalPages = totalPages();
		// Clamped again because the filter may have shrunk since the last build.
		page = Math.min(page, totalPages - 1);

		int y = contentTop();
		this.searchTitleY = y;
		y += 16;
		this.searchSubtitleY = y;

		y += LINE_HEIGHT + FIELD_GAP;
		this.searchBox = new EditBox(font, centerX - CONTROL_WIDTH / 2, y, CONTROL_WIDTH, BUTTON_HEIGHT,
				Component.translatable("gui.invtools.player_list.search"));
		searchBox.setHint(Component.translatable("gui.invtools.player_list.search_hint"));
		// Restores the text across rebuilds; the responder is set afterwards, so this restore does
		// not mark the filter dirty.
		searchBox.setValue(query);
		searchBox.setResponder(value -> {
			// The equality check ignores callbacks whose value is unchanged, so only real edits
			// reset paging and suggestion state.
			if (!value.equals(query)) {
				query = value;
				page = 0;
				selectedSuggestion = 0;
				suggestionsSuppressed = false;
				filterDirty = true;
			}
		});
		addRenderableWidget(searchBox);
		setInitialFocus(searchBox);

		y += BUTTON_HEIGHT + 5;
		this.searchExampleY = y;
		y += EXAMPLE_HEIGHT + DIVIDER_GAP;
		this.firstDividerY = y;

		y += DIVIDER_GAP;
		this.playersTitleY = y;
		y += 16;
		this.playersSubtitleY = y;

		y += LINE_HEIGHT * 2 + SECTION_GAP;
		List<String> filtered = filteredNames();
		if (filtered.isEmpty()) {
			// With no matches, one row of space is reserved and the message sits one line below
			// its top.
			this.emptyMessageY = y + LINE_HEIGHT;
			y += ROW_SPACING;
		} else {
			// For example, page 1 covers indices 5 to 9, and endIndex cuts this short on the last
			// page.
			int startIndex = page * PAGE_SIZE;
			int endIndex = Math.min(startIndex + PAGE_SIZE, filtered.size());
			for (int i = startIndex; i < endIndex; i++) {
				String name = filtered.get(i);
				int x = centerX - CONTROL_WIDTH / 2;
				addRenderableWidget(PanelButton.of(x, y, CONTROL_WIDTH,
						BUTTON_HEIGHT, Component.literal(name),
						button -> requestNavigation(() -> ClientPlayNetworking.send(new GuiActionPayload(name, GuiAction.OPEN_MAIN)))));
				// The face is drawn 2 pixels inside the button's top-left corner.
				playerRows.add(new PlayerRow(name, x + 2, y + 2));
				y += ROW_SPACING;
			}
		}

		if (totalPages > 1) {
			this.paginationY = y;
			int navWidth = 66;
			PanelButton previous = PanelButton.secondary(centerX - CONTROL_WIDTH / 2, y,
					navWidth, BUTTON_HEIGHT,
					Component.translatable("gui.invtools.navigation.previous"), button -> {
						page--;
						rebuildWidgets();
					});
			// The buttons are disabled at either end, so page-- and page++ keep the index in
			// range.
			previous.active = page > 0;
			addRenderableWidget(previous);
			PanelButton next = PanelButton.secondary(centerX + CONTROL_WIDTH / 2 - navWidth, y,
					navWidth, BUTTON_HEIGHT,
					Component.translatable("gui.invtools.navigation.next"), button -> {
						page++;
						rebuildWidgets();
					});
			next.active = page < totalPages - 1;
			addRenderableWidget(next);
			y += ROW_SPACING;
		}
		y += PLAYERS_BOTTOM_GAP;
		addRenderableWidget(PanelButton.action(centerX - CLOSE_WIDTH / 2, y, CLOSE_WIDTH, BUTTON_HEIGHT,
				Component.translatable("gui.invtools.common.close"),
				button -> closeCompletely()));
	}

	@Override
	public void tick() {
		super.tick();
		if (filterDirty) {
			filterDirty = false;
			rebuildWidgets();
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only button 0 is handled here, with coordinates mapped through virtualMouseX and
		// virtualMouseY; the dropdown is hit-tested before super so clicks on it do not reach
		// widgets underneath.
		if (event.button() == 0
				&& acceptClickedSuggestion(virtualMouseX(event.x()), virtualMouseY(event.y()))) {
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		int keyCode = event.key();
		// Keys are intercepted only while suggestions are visible; otherwise they go to super
		// unchanged.
		List<String> suggestions = visibleSuggestions();
		if (!suggestions.isEmpty()) {
			// Code 81 moves the selection forward and code 82 moves it back, clamped to the list
			// bounds.
			if (keyCode == 81) {
				selectedSuggestion = Math.min(selectedSuggestion + 1, suggestions.size() - 1);
				return true;
			}
			if (keyCode == 82) {
				selectedSuggestion = Math.max(selectedSuggestion - 1, 0);
				return true;
			}
			if (keyCode == 43 || keyCode == 40 || keyCode == 88) {
				// The min guards against a selection index left over from a longer list.
				acceptSuggestion(suggestions.get(Math.min(selectedSuggestion, suggestions.size() - 1)));
				return true;
			}
			if (keyCode == 41) {
				// Code 41 hides the dropdown without changing the text.
				suggestionsSuppressed = true;
				return true;
			}
		}
		return super.keyPressed(event);
	}

	private List<String> visibleSuggestions() {
		// Suggestions are visible only when the search box exists and has focus.
		return searchBox == null || !searchBox.isFocused() ? List.of() : suggestions();
	}

	private boolean acceptClickedSuggestion(double mouseX, double mouseY) {
		List<String> suggestions = visibleSuggestions();
		if (suggestions.isEmpty()) {
			return false;
		}
		int x = searchBox.getX();
		// The dropdown starts 2 pixels below the search box, the same top used in
		// renderSuggestions.
		int top = searchBox.getY() + searchBox.getHeight() + 2;
		if (mouseX < x || mouseX >= x + searchBox.getWidth() || mouseY < top) {
			return false;
		}
		// For example, a click 20 pixels below top gives (int) (20 / 18) = row 1.
		int index = (int) ((mouseY - top) / SUGGESTION_ROW_HEIGHT);
		if (index < 0 || index >= suggestions.size()) {
			return false;
		}
		acceptSuggestion(suggestions.get(index));
		return true;
	}

	private void acceptSuggestion(String name) {
		// setValue fires the responder, which clears suppression and marks the filter dirty, so
		// suppressed must be set again afterwards.
		searchBox.setValue(name);
		searchBox.moveCursorToEnd(false);
		suggestionsSuppressed = true;
		selectedSuggestion = 0;
	}

	@Override
	protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int centerX = left + panelWidth / 2;
		graphics.centeredText(font, sectionTitle("gui.invtools.player_list.search_title"),
				centerX, searchTitleY, COLOR_TEXT);
		graphics.centeredText(font, Component.translatable("gui.invtools.player_list.search_subtitle"),
				centerX, searchSubtitleY, COLOR_SUBTEXT);
		// The example line is drawn at 0.8 scale with its origin at the search box's left edge;
		// pushMatrix and popMatrix keep the transform from affecting later drawing.
		graphics.pose().pushMatrix();
		graphics.pose().translate(centerX - CONTROL_WIDTH / 2, searchExampleY);
		graphics.pose().scale(EXAMPLE_SCALE, EXAMPLE_SCALE);
		graphics.text(font, Component.translatable("gui.invtools.player_list.search_example"), 0, 0, COLOR_SUBTEXT, false);
		graphics.pose().popMatrix();
		drawDivider(graphics, firstDividerY);
		graphics.centeredText(font, sectionTitle("gui.invtools.player_list.players_title"),
				centerX, playersTitleY, COLOR_TEXT);
		graphics.centeredText(font, Component.translatable("gui.invtools.player_list.subtitle_first"),
				centerX, playersSubtitleY, COLOR_SUBTEXT);
		graphics.centeredText(font, Component.translatable("gui.invtools.player_list.subtitle_second"),
				centerX, playersSubtitleY + LINE_HEIGHT, COLOR_SUBTEXT);
		for (PlayerRow row : playerRows) {
			PlayerFaceExtractor.extractRenderState(graphics, skinFor(row.name()), row.x(), row.y(), HEAD_SIZE);
		}
		if (filteredNames().isEmpty()) {
			// A blank query means there are no names at all, while a non-blank one means nothing
			// matched.
			graphics.centeredText(font, Component.translatable(query.isBlank()
					? "gui.invtools.player_list.empty" : "gui.invtools.player_list.no_results"),
					centerX, emptyMessageY, COLOR_TEXT);
		}
		if (totalPages() > 1) {
			// The page number is shown one-based.
			graphics.centeredText(font, Component.translatable("gui.invtools.navigation.page", page + 1, totalPages()),
					centerX, paginationY + 6, COLOR_SUBTEXT);
		}
		renderSuggestions(graphics, mouseX, mouseY);
	}

	private void renderSuggestions(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		List<String> suggestions = visibleSuggestions();
		if (suggestions.isEmpty()) {
			return;
		}
		int x = searchBox.getX();
		int top = searchBox.getY() + searchBox.getHeight() + 2;
		graphics.nextStratum();
		for (int i = 0; i < suggestions.size(); i++) {
			int rowY = top + i * SUGGESTION_ROW_HEIGHT;
			boolean hovered = mouseX >= x && mouseX < x + searchBox.getWidth()
					&& mouseY >= rowY && mouseY < rowY + SUGGESTION_ROW_HEIGHT;
			// Keyboard selection and mouse hover share one highlight fill.
			boolean selected = i == selectedSuggestion;
			graphics.fill(x, rowY, x + searchBox.getWidth(), rowY + SUGGESTION_ROW_HEIGHT,
					hovered || selected ? 0xFF294E6A : 0xFF151A20);
			PlayerFaceExtractor.extractRenderState(graphics, skinFor(suggestions.get(i)), x + 1, rowY + 1, HEAD_SIZE);
			// Text starts 21 pixels in, past the 16-pixel head drawn at x + 1.
			graphics.text(font, suggestions.get(i), x + 21, rowY + 5, COLOR_TEXT, false);
		}
		graphics.outline(x, top, searchBox.getWidth(), suggestions.size() * SUGGESTION_ROW_HEIGHT, COLOR_BORDER);
	}

	/**
	 * Looks for an online player whose profile name matches case-insensitively and uses that skin;
	 * otherwise it falls back to a default skin.
	 */
	private static PlayerSkin skinFor(String playerName) {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		if (connection != null) {
			for (PlayerInfo info : connection.getOnlinePlayers()) {
				if (info.getProfile().name().equalsIgnoreCase(playerName)) {
					return info.getSkin();
				}
			}
		}
		// nameUUIDFromBytes gives a name-based version 3 UUID, so the same name always maps to the
		// same default skin.
		UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
		return DefaultPlayerSkin.get(new GameProfile(offlineUuid, playerName));
	}

	private record PlayerRow(String name, int x, int y) {
	}
}
