/*
 * Lets the user choose which parts of a backup to restore, held as a bitmask in selection that
 * starts at 0. Each option tab flips its bit and rebuilds the widgets, which redraws the check
 * marks and recomputes whether the continue button is active using RestoreSelection.isValid.
 * Continue opens ConfirmRestoreScreen with this screen as parent, the RESTORE_SELECTION action,
 * the mask, and a warning naming the chosen sections.
 */
package net.teldania.invtools.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.teldania.invtools.client.widget.InvToolsScreen;
import net.teldania.invtools.client.widget.PanelButton;
import net.teldania.invtools.network.RestoreSelection;
import net.teldania.invtools.network.RollbackAction;

public class RestoreSelectionScreen extends InvToolsScreen {
	private static final int BUTTON_WIDTH = 220;
	private static final int BUTTON_HEIGHT = 20;
	private static final int ROW_SPACING = 28;
	private static final int LINE_HEIGHT = 10;
	private static final int TITLE_GAP = 6;
	private static final int INTRO_GAP = 18;

	private final Screen parent;
	private final String targetName;
	private final String category;
	private final String backupId;
	/**
	 * A bitmask of chosen sections, where 0b001 and 0b100 are the bits this screen toggles.
	 */
	private int selection;
	private int sectionTitleY;
	private int sectionSubtitleY;

	public RestoreSelectionScreen(Screen parent, String targetName, String category, String backupId) {
		super(styledTitle("gui.invtools.restore_selection.title"));
		this.parent = parent;
		this.targetName = targetName;
		this.category = category;
		this.backupId = backupId;
		this.panelWidth = 280;
		setParent(parent);
	}

	/**
	 * Matches the two addOption calls in buildContent and feeds the panel height.
	 */
	private int optionCount() {
		return 2;
	}

	@Override
	protected int computePanelHeight() {
		int introduction = LINE_HEIGHT + TITLE_GAP + LINE_HEIGHT * 2 + INTRO_GAP;
		// Each term mirrors a y advance in buildContent, ending with the continue button and a
		// bottom margin.
		return 24 + 16 + introduction + optionCount() * ROW_SPACING + INTRO_GAP + BUTTON_HEIGHT + INTRO_GAP + LINE_HEIGHT;
	}

	@Override
	protected void buildContent() {
		int centerX = left + panelWidth / 2;
		int y = contentTop();
		this.sectionTitleY = y;
		y += 16;
		this.sectionSubtitleY = y;

		y += LINE_HEIGHT * 2 + INTRO_GAP;
		y = addOption(centerX, y, 0b001, "gui.invtools.backup.player_inventory");
		y = addOption(centerX, y, 0b100, "gui.invtools.backup.experience");
		y += INTRO_GAP;

		PanelButton restore = PanelButton.danger(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT,
				Component.translatable("gui.invtools.restore_selection.continue"),
				button -> openConfirmation());
		// Continue stays disabled until the mask passes RestoreSelection.isValid, and it is
		// re-evaluated on every rebuild.
		restore.active = RestoreSelection.isValid(selection);
		addRenderableWidget(restore);
	}

	/**
	 * Adds one toggle tab for a section bit and returns the y position for the next row.
	 */
	private int addOption(int centerX, int y, int section, String labelKey) {
		boolean selected = RestoreSelection.contains(selection, section);
		Component marker = Component.literal(selected ? "☑ " : "☐ ")
				.append(Component.translatable(labelKey));
		addRenderableWidget(PanelButton.tab(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT,
				marker, button -> {
					// XOR flips only this bit: 0b001 ^ 0b100 gives 0b101, and a second click on
					// the same tab gives 0b001 again.
					selection ^= section;
					rebuildWidgets();
				}, selected));
		return y + ROW_SPACING;
	}

	private void openConfirmation() {
		// Validity is checked again here, so the confirmation never opens with an invalid mask.
		if (!RestoreSelection.isValid(selection)) {
			return;
		}
		// This screen is passed as the confirmation's parent, together with the mask and the
		// listed section names.
		minecraft.gui.setScreen(new ConfirmRestoreScreen(this,
				Component.translatable("gui.invtools.confirm.selection_warning",
						targetName, selectedSectionsText()),
				targetName, category, backupId, RollbackAction.RESTORE_SELECTION, selection));
	}

	/**
	 * Labels always appear in the fixed order inventory then experience, joined with ", ".
	 */
	private String selectedSectionsText() {
		List<String> labels = new ArrayList<>();
		addSelectedLabel(labels, 0b001, "gui.invtools.backup.player_inventory");
		addSelectedLabel(labels, 0b100, "gui.invtools.backup.experience");
		return String.join(", ", labels);
	}

	private void addSelectedLabel(List<String> labels, int section, String key) {
		if (RestoreSelection.contains(selection, section)) {
			// Each label is resolved to a plain string so it can be inserted as an argument of the
			// warning text.
			labels.add(Component.translatable(key).getString());
		}
	}

	@Override
	protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int centerX = left + panelWidth / 2;
		graphics.centeredText(font, sectionTitle("gui.invtools.restore_selection.section_title"),
				centerX, sectionTitleY, 0xFFFFFFFF);
		graphics.centeredText(font, Component.translatable("gui.invtools.restore_selection.subtitle_first"),
				centerX, sectionSubtitleY, 0xFFAAAAAA);
		graphics.centeredText(font, Component.translatable("gui.invtools.restore_selection.subtitle_second"),
				centerX, sectionSubtitleY + LINE_HEIGHT, 0xFFAAAAAA);
	}
}
