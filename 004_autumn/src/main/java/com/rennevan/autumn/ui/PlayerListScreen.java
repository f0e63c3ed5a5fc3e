/*
 * Lists a match's players from a server reply separated by "#" and opens the chosen player's
 * details. onMessage stores the entries and clears the pager and selection. The next getImage
 * builds a Layout pager from the entry count and repaints the visible window into an off-screen
 * image. handleKey moves selectedIndex and the pager and marks the screen dirty. Painting the
 * selected row stores its id in the static selectedPlayerId, which FIRE and the open command send
 * with LiveMatchesScreen.matchId. Holding a key schedules a repeat timer that key release cancels.
 */
package com.rennevan.autumn.ui;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.Layout;
import com.rennevan.autumn.data.RefreshTask;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;
import com.rennevan.autumn.net.StatReporter;

public class PlayerListScreen extends GraphScreenBase implements Listener {

	private int textX;
	/**
	 * Entries whose "%" fields hold a numeric player id at index 0 and a display name at index 1.
	 */
	private ItemList playerData = null;
	private int selectedIndex;
	private Layout pager;
	private Timer scrollTimer;
	private boolean timerActive = false;
	private RefreshTask scrollTask;
	private Image selectorIcon = null;
	private int rowHeight = UiResources.textMeasure.getLineHeight() + 3;
	private Image buffer = null;
	private int lastKey = 0;
	private boolean dirty;
	private int textY;
	private int contentWidth;
	private int contentHeight;
	public RequestThread dialog;
	/**
	 * Static; set while the selected row is painted, so it follows selectedIndex only after a
	 * redraw.
	 */
	public static int selectedPlayerId;

	public PlayerListScreen() {
		this.pager = null;
		this.playerData = null;
		this.lastKey = 0;
		this.timerActive = false;
		this.scrollTask = null;
		this.scrollTimer = null;
		this.dirty = true;
		this.dialog = null;

		// Highlight image for the selected row, tiled to 15 px narrower than the canvas.
		selectorIcon = UiResources.createTiledImage(UiResources.gameCanvas.getWidth() - 15,
				UiResources.getMenuBg0());
		selectedIndex = 0;
		this.textX = getBodyHeight();

		this.textY = 0;

	}

	/**
	 * Only the image is dropped; player data and pager are kept, so a repaint shows the same list.
	 */
	protected void releaseResources() {

		buffer = null;
		dirty = true;
		Runtime.getRuntime().gc();
		System.gc();
	}

	protected void handleCommand(MenuEntry s) {
		if (s == UiResources.backCmd) {

			selectedIndex = 0;

			releaseResources();
			// Back flags the live score screen for redraw with its menu enabled, requests its data
			// for the current match, then shows it.
			UiResources.getLiveScoreScreen().needsRedraw = true;
			UiResources.getLiveScoreScreen().menuEnabled = true;
			StatReporter.sendMiAndLong(UiResources.getLiveScoreScreen(),
					LiveMatchesScreen.matchId, 3000);
			UiResources.gameCanvas.showScreen(UiResources.getLiveScoreScreen(), 0,
					UiResources.getLogoBackground().getHeight());
		} else if (s == UiResources.openCmd) {
			StatReporter.sendPidMiRes(UiResources.getPlayerDetailScreen(),
					this.selectedPlayerId, LiveMatchesScreen.matchId);

		}

	}

	public void onMessage(String message) {

		UiResources.settings.stop();
		this.dirty = true;
		ItemList info = TextUtil.split(message, "#", false);
		this.setPlayerData(info);
		// Nulling the pager makes getImage build one for the new entry count; the selection
		// returns to the top.
		this.pager = null;
		this.selectedIndex = 0;
		UiResources.getPlayerListScreen().setDisplay(UiResources.gameCanvas);
		UiResources.gameCanvas.showScreen(UiResources.getPlayerListScreen(), 0,
				UiResources.getLogoBackground().getHeight());

	}

	private void drawPlayers(Graphics graphics) {

		TextUtil.drawText("",
				textX
						+ (contentWidth - UiResources.textBold
								.measureWidth("Pakistan")) / 2, textY,
				graphics);

		// Rows start one bold line height plus 1 px below textY.
		int rowY = textY + UiResources.textBold.getLineHeight() + 1;
		BitmapFont.current = UiResources.textMeasure;

		for (int index = this.pager.step; index < this.pager.position; index++) {
			ItemList info = TextUtil.split(playerData.get(index).toString(),
					"%", false);
			BitmapFont.current.setRow(1);
			/* Indicate selected player */

			if (index == selectedIndex) {
				BitmapFont.current.setRow(0);
				// Integer.parseInt throws NumberFormatException if field 0 is not a decimal
				// number.
				this.selectedPlayerId = Integer.parseInt(info.get(0).toString());
				// Selector drawn 3 px above the row's text.
				graphics.drawImage(selectorIcon, textX + 2, rowY -3, 0);
			}

			TextUtil.drawText(info.get(1).toString(), textX + 5, rowY,
					graphics);

			// Rows end up rowHeight + 1 apart.
			rowY += rowHeight;

			
				rowY++;
		}
		// Progress bar appears only when pager.multiPage is set.
		if (this.pager.multiPage) {
			UiResources.drawProgressBar(graphics, contentWidth - 4, 0,
					this.pager.viewSize, this.pager.stepSize, this.pager.offset,
					0xe6e6fa, UiResources.getPixelRgb(95, 10));

		}

	}

	public ItemList splitPlayerLine(String playerInfo) {
		ItemList split = TextUtil.split(playerInfo, "-", false);

		return split;
	}

	public int getAreaHeight() {

		return getDisplay().getHeight()
				- UiResources.getLogoBackground().getHeight()
				- UiResources.getCommandBar().getHeight();

	}

	protected String getTitle() {
		return "Player Profiles";
	}

	public int getAreaWidth() {
		return getDisplay().getWidth();
	}

	protected void handleKey(int key) {

		// Keys are ignored while a dialog or the info holder is visible; lastKey is recorded only
		// when a key is accepted.
		if (!UiResources.gameCanvas.dialogOpen
				&& !UiResources.getInfoHolder().visible) {

			lastKey = key;

			// Timer and task are created on demand and nulled on key release, so each
			// press-and-hold gets a fresh pair.
			if (this.scrollTask == null) {
				this.scrollTask = new RefreshTask(this);
				this.scrollTimer = new Timer();
			}
			switch (getDisplay().getGameAction(key)) {
			case GameCanvas.UP:

				if (selectedIndex > 0) {
					selectedIndex--;

					// Moving above the first visible index scrolls the window back.
					if (selectedIndex < pager.step) {
						pager.previous();
					}

					this.dirty = true;
					getDisplay().refresh();

				}

				break;
			case GameCanvas.DOWN:
				if (selectedIndex < pager.totalCount - 1) {
					selectedIndex++;
					// The window advances only once selectedIndex reaches pager.position, the
					// first index past the visible rows.
					if (selectedIndex >= pager.position - 1
							&& pager.multiPage == true) {

						if (selectedIndex >= pager.position) {
							pager.advance();
						}
					}

					this.dirty = true;
					getDisplay().refresh();

				}
				break;

			case GameCanvas.FIRE:

				// Requests details for the player last painted as selected, in the current match.
				StatReporter.sendPidMiRes(UiResources.getPlayerDetailScreen(),selectedPlayerId, LiveMatchesScreen.matchId);

				break;
			}
		}

	}

	protected void onKeyReleased(int key) {

		// A cancelled java.util.Timer cannot be reused, so timer and task are dropped for
		// handleKey to recreate.
		if (timerActive && scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
			scrollTask = null;

			timerActive = false;
		}

	}

	protected void onKeyRepeated(int key) {
		if (!timerActive && scrollTimer != null) {
			// Repeats begin after 200 ms and then fire every 100 ms; timerActive keeps the task
			// from being scheduled twice.
			scrollTimer.schedule(scrollTask, 200, 100);
			timerActive = true;
		}

	}

	protected void paintOverlay(Graphics graphics) {

	}

	protected Image getImage() {

		if (dirty) {
			dirty = false;
			if (buffer == null) {
				buffer = Image.createImage(this.getAreaWidth(),
						this.getAreaHeight());

			}

			this.contentWidth = this.getAreaWidth();
			this.contentHeight = this.getAreaHeight();

			// Rows per page are (contentHeight - 5) / rowHeight; e.g. a height of 200 and a
			// rowHeight of 15 give 195 / 15 = 13.
			if (pager == null) {

				pager = new Layout(playerData.size(), contentHeight,
						(contentHeight - 5) / rowHeight);
			}

			Graphics graphics = buffer.getGraphics();
			graphics.setColor(UiResources.getBackgroundColor());
			graphics.fillRect(0, 0, contentWidth, contentHeight);
			drawPlayers(graphics);

		}

		return buffer;

	}

	public void onShown() {
		// Replays the last key so the selection and pager are applied again when the screen
		// reappears.
		handleKey(lastKey);
	}

	public void goBack() {
		if (UiResources.getInfoHolder().visible) {
			UiResources.gameCanvas.setCommands(null, UiResources.cancelCmd,
					true);

		} else {
			UiResources.gameCanvas.setCommands(UiResources.openCmd,
					UiResources.backCmd, true);
		}
	}

	public void setPlayerData(ItemList info) {
		this.playerData = info;

	}

	public void onEvent(RequestThread dialog) {
		this.dialog = dialog;
	}

	public void onPointerReleased(int key) {

	}

}
